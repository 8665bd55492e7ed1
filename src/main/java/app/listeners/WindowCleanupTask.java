/*
 * Runnable whose kind 0 performs one translation pass for the activity held by ViewTranslator, and
 * whose other kinds only call scheduleRefresh. A pass clears refreshPending. Then, if the
 * translator is active and its activity is still alive, it translates the activity's window and
 * forgets dialogs that are no longer showing. It translates each tracked dialog owned by that
 * activity and each registered menu, and finally the activity title.
 */
package app.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.view.Menu;
import android.view.View;

import dk.galbemex.gui.MainActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class WindowCleanupTask implements Runnable {
    public final int kind;
    public final ViewTranslator manager;

    public WindowCleanupTask(ViewTranslator manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        int i = this.kind;
        ViewTranslator viewTranslator = this.manager;
        switch (i) {
            case 0:
                // Cleared first, even when the pass then does nothing because the translator is
                // inactive or the activity is gone.
                viewTranslator.refreshPending = false;
                if (viewTranslator.active) {
                    WeakHashMap dialogDecorViews = viewTranslator.dialogDecorViews;
                    Activity activity = (Activity) viewTranslator.activityRef.get();
                    if (viewTranslator.active && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    viewTranslator.translateView(activity.getWindow().getDecorView());
                        // The keys are copied before the loop because removing from the
                        // WeakHashMap while iterating its key set would throw
                        // ConcurrentModificationException.
                        ArrayList arrayList = new ArrayList(dialogDecorViews.keySet());
                        int size = arrayList.size();
                        int i2 = 0;
                        while (i2 < size) {
                            Dialog dialog = (Dialog) arrayList.get(i2);
                            i2++;
                            if (!dialog.isShowing()) {
                                WeakReference weakReference = (WeakReference) dialogDecorViews.remove(dialog);
                                View view = weakReference == null ? null : (View) weakReference.get();
                                // Removing a listener from a dead ViewTreeObserver throws
                                // IllegalStateException, hence the isAlive check.
                                if (view != null && view.getViewTreeObserver().isAlive()) {
                                    view.getViewTreeObserver().removeOnGlobalLayoutListener(viewTranslator);
                                }
                            }
                        }
                        ArrayList arrayList2 = new ArrayList(ViewTranslator.translatedDialogs.keySet());
                        int size2 = arrayList2.size();
                        int i3 = 0;
                        while (i3 < size2) {
                            Dialog dialog2 = (Dialog) arrayList2.get(i3);
                            i3++;
                            Activity ownerActivity = dialog2.getOwnerActivity();
                            // A dialog with no owner activity is matched by the activity found
                            // from its context.
                            if (ownerActivity == null) {
                                ownerActivity = ViewTranslator.findActivity(dialog2.getContext());
                            }
                            if (ownerActivity == activity) {
                    viewTranslator.translateDialog(dialog2);
                            }
                        }
                        // Menus are copied too, so translating one cannot disturb iteration over
                        // viewTranslator.menus.
                        ArrayList arrayList3 = new ArrayList(viewTranslator.menus);
                        int size3 = arrayList3.size();
                        int i4 = 0;
                        while (i4 < size3) {
                            Menu menu = (Menu) arrayList3.get(i4);
                            i4++;
                    viewTranslator.translateMenu(menu);
                        }
                        // A MainActivity with titleOverridden set keeps its own title. Any other
                        // activity gets its title translated and applied through UiResultConsumer
                        // kind 2, which calls setTitle.
                        if (!(activity instanceof MainActivity) || !((MainActivity) activity).titleOverridden) {
                    viewTranslator.translateProperty(activity, "title", new ValueSupplier(2, activity), new UiResultConsumer(2, activity));
                }
                    }
                }
                break;
            default:
                viewTranslator.scheduleRefresh();
                break;
        }
    }
}
