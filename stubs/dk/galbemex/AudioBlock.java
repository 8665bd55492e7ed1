package dk.galbemex;

/** Stand-in for the client SDK's block of decoded audio; a user's inserted voice, else silence. */
public class AudioBlock {
    /** 16-bit little-endian PCM. */
    public byte[] lpRawAudio;
    public int nSamples;
    public int nSampleRate;
    public int nChannels;
}
