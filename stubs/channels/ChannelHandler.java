package channels;

/** Stand-in for the handler type TaskUtils.getChannelHandler names; no code calls it. */
public interface ChannelHandler {
}
