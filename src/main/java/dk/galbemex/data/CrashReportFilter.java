/*
 * A file-name filter whose test is chosen by the kind given at construction: accept hands the file
 * and name to one of two CrashReportManager checks.
 */
package dk.galbemex.data;

import java.io.File;
import java.io.FilenameFilter;

public final class CrashReportFilter implements FilenameFilter {
    public final int kind;

    public CrashReportFilter(int i) {
        this.kind = i;
    }

    @Override
    public final boolean accept(File file, String str) {
        // Kind 0 uses the log-file check, and every other value, negatives included, falls through
        // to the report-file check.
        switch (this.kind) {
            case 0:
                return CrashReportManager.matchesLogFile(file, str);
            default:
                return CrashReportManager.matchesReportFile(file, str);
        }
    }
}
