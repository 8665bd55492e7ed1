package dk.galbemex;

/**
 * Stand-in for the client SDK's channel type bits (Channel.uChannelType). The code tests them only
 * by name, so the values are the stand-in's own. A channel without CHANNEL_PERMANENT is removed
 * by the stand-in server when its last user leaves.
 */
public final class ChannelType {
    public static final int CHANNEL_PERMANENT = 0x01;
    public static final int CHANNEL_SOLO_TRANSMIT = 0x02;
    public static final int CHANNEL_CLASSROOM = 0x04;
    public static final int CHANNEL_OPERATOR_RECVONLY = 0x08;
    public static final int CHANNEL_NO_VOICEACTIVATION = 0x10;
    public static final int CHANNEL_NO_RECORDING = 0x20;
    public static final int CHANNEL_HIDDEN = 0x40;

    private ChannelType() {
    }
}
