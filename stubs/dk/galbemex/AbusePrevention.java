package dk.galbemex;

/** Stand-in for the client SDK's command limit of an account (kept as state, not enforced). */
public class AbusePrevention {
    public int nCommandsLimit;
    public int nCommandsIntervalMSec;
}
