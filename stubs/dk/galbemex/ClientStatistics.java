package dk.galbemex;

/** Stand-in for the client SDK's traffic counters (StatusUpdateTimer shows them). */
public class ClientStatistics {
    public long nUdpBytesSent;
    public long nUdpBytesRecv;
    /** In-process, so no delay: 0. */
    public int nUdpPingTimeMs;
}
