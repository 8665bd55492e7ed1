package dk.galbemex;

/**
 * Stand-in for the client SDK's state bits that getFlags() returns.
 * From the code: 0x2000 connecting and 0x8000 logged in (StatusUpdateTimer, ReconnectTask,
 * ServiceAction, DispatchHolder); 0x4000 connected follows from TaskRunnable, which tests
 * 0x2000 | 0x4000 (24576) for "a connection exists". The rest are the stand-in's own.
 */
public final class ClientFlag {
    public static final int VOICE_TRANSMIT = 0x0010;
    public static final int VOICE_ACTIVATION = 0x0020;
    public static final int STREAM_MEDIAFILE = 0x0040;
    public static final int RECORD_MUXED = 0x0080;
    public static final int SNDOUTPUT_MUTE = 0x0200;
    public static final int CONNECTING = 0x2000;
    public static final int CONNECTED = 0x4000;
    public static final int AUTHORIZED = 0x8000;

    private ClientFlag() {
    }
}
