/*
 * Reads one boolean from the service into arr[0]: kind 0 reads isReady, kind 1 isActive and any
 * other kind isEnabled. The caller supplies an array of at least one element and reads arr[0]
 * after the task has run, so a task run on another thread can hand its result back.
 */
package app.messaging;

import dk.galbemex.backend.TeamTalkService;

import java.util.regex.Pattern;

public final class ServiceFlagTask implements Runnable
{
    /** Selects which flag this task computes. */
    public final int kind;
    /** Target object for this task. */
    public final TeamTalkService service;
    /** Shared result array written by the task. */
    public final boolean[] flags;

    public ServiceFlagTask(TeamTalkService svc, boolean[] arr, int i) {
        kind = i;
        service = svc;
        flags = arr;
    }

    @Override
    public final void run() {
        int i = kind;
        boolean[] arr = flags;
        TeamTalkService obj = service;
        switch (i) {
        case 0: {
            Pattern pattern = TeamTalkService.PATTERN;
            arr[0] = obj.isReady();
            return;
        }
        case 1: {
            Pattern pattern = TeamTalkService.PATTERN;
            arr[0] = obj.isActive();
            return;
        }
        default: {
            Pattern pattern = TeamTalkService.PATTERN;
            arr[0] = obj.isEnabled();
        }
        }
    }
}
