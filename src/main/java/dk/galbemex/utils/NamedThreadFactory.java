/*
 * Thread factory in which kind picks the kind of thread made. Kind 0 defers to
 * TranslationCache.newWorkerThread, kinds 1 and 2 build named daemon threads, and any other value
 * builds the daemon thread named tt-dns-resolver.
 */
package dk.galbemex.utils;

import dk.galbemex.backend.TeamTalkService;

import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

public class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable r) {
        switch (this.kind) {
            case 0:
                return TranslationCache.newWorkerThread(r);

            case 1:
                Thread thread1 = new Thread(r, "TT-AudioRelease");
                // Priority 5 equals Thread.NORM_PRIORITY; daemon threads do not keep the runtime
                // from exiting.
                thread1.setPriority(5);
                thread1.setDaemon(true);
                return thread1;

            case 2:
                Thread thread2 = new Thread(r, "TTX-SecureMessaging");
                thread2.setDaemon(true);
                return thread2;

            default:
                Pattern pattern = TeamTalkService.PATTERN;
                Thread thread3 = new Thread(r, "tt-dns-resolver");
                thread3.setDaemon(true);
                return thread3;
        }
    }
}
