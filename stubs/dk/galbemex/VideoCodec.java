package dk.galbemex;

/** Stand-in for the client SDK's video codec choice; 0 = no video (ClickRouter sets it so). */
public class VideoCodec {
    public int nCodec;
}
