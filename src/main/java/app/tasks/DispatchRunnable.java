package app.tasks;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.EditTextPreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import dialogs.MessageDialogBuilder;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ServerEntry;
import dk.galbemex.data.FeedbackUtils;
import dk.galbemex.data.UpdateManager;
import dk.galbemex.gui.ServerListActivity;
import dk.galbemex.gui.TicketDetailActivity;

import ui.ChannelInfo;

import auth.AuthClient;
import auth.Session;

import logging.DebugLogger;

import menu.MenuBuilder;

import widget.TouchView;

import compat.AccessibilityHelper;

import util.InputDeviceOption;

import app.listeners.ServerListRunnable;

import sync.CompletionCallback;
import sync.Runner;

import actions.TaskAction;

import queue.TaskQueue;

import store.TaskStore;

import events.EventDispatcher;
import events.Envelope;
import events.Task;

import checks.Preconditions;

import sheet.SideSheetTask;

import drag.SideSheetDragHelper;

import fade.FadeController;

import autoscroll.EdgeScroller;
import autoscroll.ScrollAnimation;

import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;

/**
 * Shared Runnable whose taskId picks the branch; target must be the type that branch casts to, or
 * run() throws ClassCastException.
 */
public final class DispatchRunnable implements Runnable {
    public final int taskId;
    public final Object target;

    public DispatchRunnable(int taskId, Object target) {
        this.taskId = taskId;
        this.target = target;
    }

    /**
     * Always selects branch 13; the session argument is not kept.
     */
    public DispatchRunnable(Session session, MessageDialogBuilder messageDialogBuilder) {
        taskId = 13;
        this.target = messageDialogBuilder;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                UpdateManager updateManager = (UpdateManager) this.target;
                TaskQueue taskQueue = (TaskQueue) updateManager.dialog;
                TaskAction taskAction = new TaskAction(2, updateManager);
                ((TaskStore) taskQueue).submit(taskAction);
                break;
            case 1:
                View endIconView = ((TextInputLayout) this.target).h.l;
                endIconView.performClick();
                endIconView.jumpDrawablesToCurrentState();
                break;
            case 2:
                // Only these two exact messages are swallowed; any other IllegalStateException or
                // NullPointerException still propagates to the caller.
                try {
                    ComponentActivity.access$001((ComponentActivity) this.target);
                    break;
                } catch (IllegalStateException e) {
                    if (!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) throw e;
                    break;
                } catch (NullPointerException e2) {
                    if (!TextUtils.equals(e2.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) throw e2;
                    break;
                }
            case 3:
                // Runs queued tasks until none is left; a failing task reschedules this runner and rethrows.
                while (true) {
                    EventDispatcher dispatcher = (EventDispatcher) this.target;
                    Envelope next;
                    // The lock is held only while taking the next envelope, not during dispatch,
                    // so other threads can enqueue while a task runs.
                    synchronized (dispatcher) {
                        next = dispatcher.next();
                    }
                    if (next != null) {
                        Task task = next.task;
                        Preconditions.checkNotNull(task);

                        EventDispatcher targetDispatcher = (EventDispatcher) this.target;
                        boolean isLoggable = EventDispatcher.logger.isLoggable(Level.FINE);
                        // -1 when fine logging is off; durations are only computed when isLoggable
                        // is true, so this value is never printed.
                        long nanoTime = isLoggable ? System.nanoTime() : -1L;

                        if (isLoggable) {
                            InputDeviceOption.log(next, task, "starting");
                        }

                        try {
                            EventDispatcher.dispatch(targetDispatcher, next);
                        } catch (Throwable th) {
                            try {
                                ((ThreadPoolExecutor) targetDispatcher.config.executor).execute(this);
                                throw th;
                            } finally {
                                // Logged in finally so the failure is recorded even if execute()
                                // itself throws.
                                if (isLoggable) {
                                    InputDeviceOption.log(next, task, "failed a run in ".concat(InputDeviceOption.formatDuration(System.nanoTime() - nanoTime)));
                                }
                            }
                        }

                        if (isLoggable) {
                            InputDeviceOption.log(next, task, "finished run in ".concat(InputDeviceOption.formatDuration(System.nanoTime() - nanoTime)));
                        }
                    } else {
                        // An empty queue ends the loop, and nothing in this branch re-posts the
                        // runner.
                        return;
                    }
                }
            case 4:
                ((com.google.mlkit.common.sdkinternal.model.b_2) this.target).zza();
                break;
            case 5:
                ((EditTextPreferenceDialogFragmentCompat) this.target).l();
                break;
            case 6:
                ViewGroup viewGroup = ((PreferenceFragmentCompat) this.target).h;
                viewGroup.focusableViewAvailable(viewGroup);
                break;
            case 7:
                SideSheetTask sideSheetTask = (SideSheetTask) this.target;
                sideSheetTask.pending = false;
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) sideSheetTask.sheet;
                SideSheetDragHelper sideSheetDragHelper = bottomSheetBehavior.O;
                // During a drag the sheet settles through the task; otherwise the state is applied
                // only when the behavior's N field equals 2.
                if (sideSheetDragHelper != null && sideSheetDragHelper.isDragging()) {
                    sideSheetTask.settleTo(sideSheetTask.state);
                } else if (bottomSheetBehavior.N == 2) {
                    bottomSheetBehavior.I(sideSheetTask.state);
                }
                break;
            case 8:
                ChannelInfo channelInfo = (ChannelInfo) this.target;
                Window.Callback window = channelInfo.callback;
                Menu panelMenu = channelInfo.getPanelMenu();

                // Only a MenuBuilder supports beginUpdate/endUpdate batching; other Menu types are
                // rebuilt without it.
                MenuBuilder menuBuilder = panelMenu instanceof MenuBuilder
                        ? (MenuBuilder) panelMenu : null;

                if (menuBuilder != null) {
                    menuBuilder.beginUpdate();
                }

                try {
                    panelMenu.clear();
                    // If the callback refuses to create or prepare panel 0, the menu is cleared
                    // again so no half-built items stay visible.
                    if (!window.onCreatePanelMenu(0, panelMenu)
                            || !window.onPreparePanel(0, null, panelMenu)) {
                        panelMenu.clear();
                    }
                } finally {
                    // In finally so batching is always closed, even when a callback throws.
                    if (menuBuilder != null) {
                        menuBuilder.endUpdate();
                    }
                }
                break;
            case 9:
                FadeController fadeController = (FadeController) this.target;
                ValueAnimator valueAnimator = fadeController.animator;
                int state = fadeController.state;
                // States 1 and 2 both start a fade-out, and state 1 also cancels the running
                // animation first; any other state leaves the animator untouched.
                if (state != 1) {
                    if (state != 2) break;
                } else {
                    valueAnimator.cancel();
                }
                fadeController.state = 3;
                // Fades from the current value, not from 1: at 0.5 it goes 0.5 to 0 over 500 ms.
                valueAnimator.setFloatValues((Float) valueAnimator.getAnimatedValue(), 0.0f);
                valueAnimator.setDuration(500);
                valueAnimator.start();
                break;
            case 10:
                ((StaggeredGridLayoutManager) this.target).B0();
                break;
            case 11:
                AuthClient authClient = (AuthClient) this.target;
                authClient.connect();
                break;
            case 12:
                AuthClient signedOutClient = (AuthClient) ((TaskAction) this.target).target;
                DebugLogger logger = signedOutClient.logger;
                StringBuilder sb = new StringBuilder();
                sb.append(logger.getClass().getName());
                sb.append(" disconnecting because it was signed out.");
                logger.log(sb.toString());
                break;
            case 13:
                // Always fails with a NullPointerException.
                throw null;
            case 14:
                TouchView touchView = (TouchView) this.target;
                touchView.pressedRunnable = null;
                touchView.drawableStateChanged();
                break;
            case 15:
                SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) this.target;
                // One-shot flag: the keyboard is requested once, then the flag is cleared so later
                // posts do nothing.
                if (searchAutoComplete.k) {
                    Context context = searchAutoComplete.getContext();
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
                    inputMethodManager.showSoftInput(searchAutoComplete, 0);
                    searchAutoComplete.k = false;
                }
                break;
            case 16:
                ((Toolbar) this.target).u();
                break;
            case 17:
                ViewPager viewPager = (ViewPager) this.target;
                // 0 is the idle scroll state.
                viewPager.setScrollState(0);
                viewPager.p();
                break;
            case 18:
                EdgeScroller edgeScroller = (EdgeScroller) this.target;
                TouchView scrollTarget = edgeScroller.touchView;
                ScrollAnimation scrollAnimation = edgeScroller.animation;
                // Runs once per animation frame and re-posts itself until the end time plus
                // duration has passed or canScroll() returns false.
                if (edgeScroller.running) {
                    if (edgeScroller.needsStart) {
                        edgeScroller.needsStart = false;
                        long startMillis = AnimationUtils.currentAnimationTimeMillis();
                        scrollAnimation.startTimeMillis = startMillis;
                        // -1 means no end time yet, so the time test below always passes until an
                        // end is set.
                        scrollAnimation.endTimeMillis = -1L;
                        scrollAnimation.lastTimeMillis = startMillis;
                        scrollAnimation.progressFactor = 0.5f;
                    }
                    if ((scrollAnimation.endTimeMillis <= 0 || AnimationUtils.currentAnimationTimeMillis() <= scrollAnimation.endTimeMillis + scrollAnimation.duration) && edgeScroller.canScroll()) {
                        if (edgeScroller.needsCancelEvent) {
                            edgeScroller.needsCancelEvent = false;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            // Action 3 is ACTION_CANCEL, sent once so the target sees its current
                            // gesture cancelled; the pooled event is recycled right after.
                            MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                            scrollTarget.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                        if (scrollAnimation.lastTimeMillis == 0) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long nowMillis = AnimationUtils.currentAnimationTimeMillis();
                        float interpolate = scrollAnimation.interpolate(nowMillis);
                        float f = interpolate;
                        // d = 4f - 4f², which is 0 at f = 0 and f = 1 and peaks at 1 when f = 0.5.
                        float d = (-4.0f * f * f) + (interpolate * 4.0f);
                        long elapsed = nowMillis - scrollAnimation.lastTimeMillis;
                        scrollAnimation.lastTimeMillis = nowMillis;
                        // Example: elapsed 16 ms, d = 1, scale 2 gives 32; the cast truncates
                        // toward zero, so very short frames can yield 0.
                        int delta = (int) (((float) elapsed) * d * scrollAnimation.scale);
                        edgeScroller.list.scrollListBy(delta);
                        WeakHashMap tags = AccessibilityHelper.tags;
                        scrollTarget.postOnAnimation(this);
                    } else {
                        edgeScroller.running = false;
                    }
                }
                break;
            case 19:
                SideSheetDragHelper dragHelper = (SideSheetDragHelper) this.target;
                dragHelper.setState(0);
                break;
            case 20:
                TeamTalkService service = (TeamTalkService) this.target;
                Context appContext = service.getApplicationContext();
                ServerEntry entry = service.currentServer;
                FeedbackUtils.sendHeartbeatIfDue(appContext, entry != null ? entry.nickname : null, null);
                // Re-posts itself every 600000 ms (ten minutes); with no current server the
                // nickname passed is null.
                service.handler.postDelayed(this, 600000L);
                break;
            case 21:
                try {
                    ((Runnable) this.target).run();
                } catch (Exception e) {
                    // Exceptions are logged and swallowed so the executing thread keeps running;
                    // Errors still propagate.
                    Log.e("TransportRuntime." + "Executor", "Background execution failure.", e);
                }
                break;
            case 22:
                ServerListActivity activity = (ServerListActivity) this.target;
                // Each run with polling active counts one poll: counts 1 to 20 start a fetch, and
                // count 21 resets the counter and stops polling. Any failed condition only resets
                // the counter.
                if (activity.polling && activity.serverList != null && activity.prefs.enabled) {
                    int i = ++activity.pollCount;
                    if (i > 20) {
                        activity.pollCount = 0;
                        activity.polling = false;
                    } else {
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(new ServerListRunnable(this, 0));
                    }
                } else {
                    activity.pollCount = 0;
                }
                break;
            case 23:
                TicketDetailActivity ticketActivity = (TicketDetailActivity) this.target;
                int defaultValue = TicketDetailActivity.DEFAULT_VALUE;
                ticketActivity.loadReplies(false);
                // Reloads replies every 8000 ms; nothing in this branch stops the repetition.
                ticketActivity.handler.postDelayed(this, 8000L);
                break;
            default:
                // Every taskId not listed above, including negative ones, ends up here.
                synchronized (((CompletionCallback) this.target).lock) {
                    ((Runner) ((CompletionCallback) this.target).runner).runPending();
                }
                break;
        }
    }
}
