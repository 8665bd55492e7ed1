package dk.galbemex;

/**
 * Stand-in for the client SDK's state of a media file being streamed. nStatus (the stand-in's own
 * values): 0 failed, 1 started, 2 playing, 3 finished, 4 stopped.
 */
public class MediaFileInfo {
    public int nStatus;
    public String szFileName = "";
    public int uDurationMSec;
    public int uElapsedMSec;
}
