package layout;

/** Stand-in for the attributes a view reads from its layout XML (TaskUtils.parseAttributes). */
public final class ViewAttributes {
    public int mode;
    public int axis;
    public boolean privacyFilterEnabled;
    public boolean emailContainsAt;
}
