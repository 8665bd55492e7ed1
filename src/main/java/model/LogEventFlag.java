package model;

/** A server log event: its bit in ServerProperties.uServerLogEvents and the string that names it. */
public final class LogEventFlag {
    public final int flag;
    public final int labelRes;

    public LogEventFlag(int flag, int labelRes) {
        this.flag = flag;
        this.labelRes = labelRes;
    }
}
