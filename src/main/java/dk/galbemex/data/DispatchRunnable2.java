/*
 * A Runnable that, when run, performs one of three actions chosen by kind, casting target to the
 * type that action needs.
 */
package dk.galbemex.data;

public final class DispatchRunnable2 implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kind 0 gives a listener, if one is set, a negative result with two nulls. Kinds 1 and 2
        // pass the target to CrashReportManager. Any other kind does nothing. A target of the
        // wrong type throws ClassCastException here.
        switch (kind) {
            case 0:
                UpdateCheckListener listener = (UpdateCheckListener) target;
                if (listener != null) {
                    listener.onUpdateCheckResult(false, null, null);
                }
                break;
            case 1:
                CrashReportManager.processReportIds((long[]) target);
                break;
            case 2:
                CrashReportManager.processPayload((CrashReportManager.CrashPayload) target);
                break;
        }
    }
}
