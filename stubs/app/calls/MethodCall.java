package app.calls;

/**
 * Stand-in for a shrunk lambda's capture of its outer instance (BooleanDispatchTask kind 1):
 * target is that instance.
 */
public class MethodCall {
    public Object target;
}
