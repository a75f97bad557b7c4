package reply;

/** Flutter's BasicMessageChannel.Reply under another name: respond sends the reply. */
public interface MethodCall {
    void respond(Object reply);
}
