package app.lang;

/** Stand-in for kotlin.jvm.internal.Ref.ObjectRef: one mutable slot shared by several listeners. */
public final class ConfigHolder {
    public Object value;
}
