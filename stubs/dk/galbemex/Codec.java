package dk.galbemex;

/**
 * Stand-in for the client SDK's audio codec numbers (Channel.audiocodec.nCodec). The code writes 0 (no
 * audio) as a plain number and shows none for these three, so they are the stand-in's own.
 */
public final class Codec {
    public static final int SPEEX_CODEC = 1;
    public static final int SPEEX_VBR_CODEC = 2;
    public static final int OPUS_CODEC = 3;

    private Codec() {
    }
}
