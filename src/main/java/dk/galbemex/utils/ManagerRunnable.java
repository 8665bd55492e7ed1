/*
 * Runnable that forwards its stored task to DynamicTranslationManager. Kind 0 goes to
 * runClearCacheCompletion and any other kind to runNotifyStateListeners, in both cases with the
 * manager and task it was built with.
 */
package dk.galbemex.utils;

public final class ManagerRunnable implements Runnable {
    public final int kind;
    public final DynamicTranslationManager manager;
    public final Runnable task;

    public ManagerRunnable(DynamicTranslationManager manager, Runnable task, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.task = task;
    }

    public void run() {
        switch (this.kind) {
            case 0:
                DynamicTranslationManager.runClearCacheCompletion(this.manager, this.task);
                return;
            default:
                DynamicTranslationManager.runNotifyStateListeners(this.manager, this.task);
                return;
        }
    }
}
