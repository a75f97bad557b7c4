package w1;

import t6.h_2;

/**
 * Stand-in for media3's RtspClient.MessageListener: m1.w_2 case 13 handles each message received
 * for its client p; what a DESCRIBE reply (c) and a PAUSE reply (d) lead to is the player's part.
 */
public abstract class m_2 {
    public Object p;

    public abstract void c(h_2 describeResponse);

    public abstract void d();
}
