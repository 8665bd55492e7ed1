/*
 * Tracks every activity of the application through its lifecycle callbacks to keep process-wide
 * state on TeamTalkApplication and UpdateManager in step: the current activity reference, a count
 * of resumed activities, and a delayed background task. When a resume finds the count at zero, the
 * app is treated as entering the foreground and runs the heartbeat and update checks. When pauses
 * bring the count back to zero, the background task is posted after 700 ms, and a later resume
 * cancels it. Each resumed activity also gets a ViewTranslator from activityStates, which is
 * attached on resume, detached on pause and dropped on destroy. Each create, resume, pause and
 * destroy leaves a crash-report breadcrumb.
 */
package app.listeners;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.core.DispatchHolder;

import dk.galbemex.data.CrashReportManager;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.FeedbackUtils;
import dk.galbemex.data.NetworkTask;
import dk.galbemex.data.UpdateManager;
import dk.galbemex.data.ValueMapper;
import dk.galbemex.gui.TeamTalkApplication;
import dk.galbemex.utils.DynamicTranslationManager;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public final TeamTalkApplication app;
    /**
     * Maps each activity to its ViewTranslator. The weak keys let an entry go once its activity is
     * collected, and onActivityDestroyed also removes it explicitly.
     */
    public final WeakHashMap activityStates;

    public ActivityLifecycleTracker(TeamTalkApplication teamTalkApplication, WeakHashMap weakHashMap) {
        this.app = teamTalkApplication;
        this.activityStates = weakHashMap;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // Set on creation as well as on resume, so the activity is reachable as current before its
        // first resume.
        TeamTalkApplication.currentActivity = new WeakReference(activity);
        CrashReportManager.leaveBreadcrumb("UI", activity.getClass().getSimpleName().concat(" created"));
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Clears the global reference only if it still points at this activity, so a newer
        // activity that was created or resumed in the meantime stays current.
        if (TeamTalkApplication.currentActivity != null && TeamTalkApplication.currentActivity.get() == activity) {
            TeamTalkApplication.currentActivity = null;
        }
        CrashReportManager.leaveBreadcrumb("UI", activity.getClass().getSimpleName().concat(" destroyed"));
        // Unlike on pause, the entry is removed here, so the map no longer holds the translator
        // once its activity ends.
        ViewTranslator viewTranslator = (ViewTranslator) this.activityStates.remove(activity);
        if (viewTranslator != null) {
            viewTranslator.detach();
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        Activity activity2;
        // UpdateManager.cache holds a weak reference to the last resumed activity. Clearing it
        // when that activity pauses keeps later readers of the cache, such as the foreground check
        // in onActivityResumed, from using an activity that is no longer in front.
        WeakReference weakReference = (WeakReference) UpdateManager.getInstance().cache;
        if (weakReference != null) {
            activity2 = (Activity) weakReference.get();
        } else {
            activity2 = null;
        }
        if (activity2 == activity) {
            WeakReference weakReference2 = (WeakReference) UpdateManager.getInstance().cache;
            if (weakReference2 != null) {
                weakReference2.clear();
            }
        }
        // Floored at zero so an extra pause cannot push the count negative. A negative count would
        // keep the resumedCount == 0 test in onActivityResumed from firing.
        int i = TeamTalkApplication.resumedCount;
        if (i > 0) {
            TeamTalkApplication.resumedCount = i - 1;
        }
        // Any pending background task is cancelled first, so at most one is queued, and it is
        // re-posted only when no activity remains resumed. Android pauses the old activity before
        // resuming the next one, so moving between two screens posts the task and the new resume
        // cancels it within 700 ms. Only a real move to the background lets it run.
        TeamTalkApplication.handler.removeCallbacks(TeamTalkApplication.backgroundTask);
        if (TeamTalkApplication.resumedCount <= 0) {
            TeamTalkApplication.handler.postDelayed(TeamTalkApplication.backgroundTask, 700);
        }
        CrashReportManager.leaveBreadcrumb("UI", activity.getClass().getSimpleName().concat(" paused"));
        // The translator is detached but stays in activityStates, so computeIfAbsent reuses the
        // same instance on the next resume.
        ViewTranslator viewTranslator = (ViewTranslator) this.activityStates.get(activity);
        if (viewTranslator != null) {
            viewTranslator.detach();
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        TeamTalkApplication.currentActivity = new WeakReference(activity);
        // Cancels a background task posted by a recent pause, whatever the count is.
        TeamTalkApplication.handler.removeCallbacks(TeamTalkApplication.backgroundTask);
        // A count of zero means no activity was resumed before this one, so this resume brings the
        // app to the foreground.
        if (TeamTalkApplication.resumedCount == 0) {
            TeamTalkApplication teamTalkApplication = this.app;
            ExecutorService executorService = FeedbackUtils.executor;
            // A heartbeat is sent only when at least 600000 ms (10 minutes) have passed since the
            // stored last_heartbeat_time. A missing value reads as 0, so a first run qualifies.
            if (System.currentTimeMillis() - teamTalkApplication.getSharedPreferences("tt_feedback_prefs", 0).getLong("last_heartbeat_time", 0) >= 600000) {
                FeedbackUtils.sendHeartbeatIfDue(teamTalkApplication, null, null);
            }
            UpdateManager updateManager = UpdateManager.getInstance();
            Context applicationContext = this.app.getApplicationContext();
            long lastCheckTime = applicationContext.getSharedPreferences("tt_update_prefs", 0).getLong("last_check_time", 0L);
            long currentTimeMillis = System.currentTimeMillis();
            // The cache may already have been cleared by onActivityPaused. In that case
            // cachedActivity is null and only the timed network check below can run.
            WeakReference cachedRef = (WeakReference) updateManager.cache;
            Activity cachedActivity;
            if (cachedRef != null) {
                cachedActivity = (Activity) cachedRef.get();
            } else {
                cachedActivity = null;
            }
            if (cachedActivity != null && !cachedActivity.isFinishing()) {
                updateManager.checkForUpdate(cachedActivity);
            }
            // Check again when the interval has passed or the clock went backwards
            if (currentTimeMillis - lastCheckTime >= 900000L || currentTimeMillis < lastCheckTime) {
                ((ExecutorService) updateManager.executor).execute(new NetworkTask(updateManager, applicationContext, null, 1));
            }
            CrashReportManager.leaveBreadcrumb("Lifecycle", "Application entered foreground");
        }
        // Incremented after the foreground block so that the zero test above sees the count from
        // before this resume.
        TeamTalkApplication.resumedCount++;
        TeamTalkApplication.inForeground = true;
        // The profile id is refreshed from each resumed activity's intent, so the most recently
        // resumed activity decides it.
        TeamTalkApplication.profileId = ClientPrefs.getProfileIdFromIntent(activity, activity.getIntent());
        UpdateManager instance = UpdateManager.getInstance();
        // The cache now points at this activity, which is what onActivityPaused compares against.
        instance.cache = new WeakReference(activity);
        instance.checkForUpdate(activity);
        CrashReportManager.leaveBreadcrumb("UI", activity.getClass().getSimpleName().concat(" resumed"));
        // computeIfAbsent creates the translator through ValueMapper(6) only the first time this
        // activity is seen; later resumes reuse the stored one.
        ViewTranslator viewTranslator = (ViewTranslator) this.activityStates.computeIfAbsent(activity, new ValueMapper(6));
        DynamicTranslationManager dynamicTranslationManager = viewTranslator.translationManager;
        WeakReference weakReference = viewTranslator.activityRef;
        Activity activity3 = (Activity) weakReference.get();
        // The active flag keeps a translator from attaching twice. An activity that is gone,
        // finishing or destroyed is not attached.
        if (!viewTranslator.active && activity3 != null && !activity3.isFinishing() && !activity3.isDestroyed()) {
            viewTranslator.active = true;
            // The translator is also registered in the static activityTranslators map, keyed by
            // the activity.
            ViewTranslator.activityTranslators.put(activity3, viewTranslator);
            dynamicTranslationManager.reloadPreferences();
            dynamicTranslationManager.addStateListener(viewTranslator.stateListener);
            ViewTreeObserver viewTreeObserver = activity3.getWindow().getDecorView().getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // Removing the layout listener before adding it keeps it registered once even if
                // an earlier attach left it in place.
                viewTreeObserver.removeOnGlobalLayoutListener(viewTranslator);
                viewTreeObserver.addOnGlobalLayoutListener(viewTranslator);
                viewTreeObserver.addOnWindowFocusChangeListener(viewTranslator);
            }
            // Fragment lifecycle callbacks are registered recursively (true), and only for a
            // FragmentActivity. One DispatchHolder is created lazily per translator and reused on
            // later attaches.
            if (activity3 instanceof FragmentActivity) {
                FragmentActivity fragmentActivity = (FragmentActivity) activity3;
                if (viewTranslator.fragmentCallback == null) {
                    viewTranslator.fragmentCallback = new DispatchHolder(22, viewTranslator);
                }
                FragmentManager supportFragmentManager = fragmentActivity.getSupportFragmentManager();
                DispatchHolder fragmentCallback = viewTranslator.fragmentCallback;
                supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentCallback, true);
            }
            // The refresh is scheduled only on the attach path, after all listeners are in place.
            viewTranslator.scheduleRefresh();
        }
    }

    /**
     * Save-state, start and stop callbacks are left empty; all tracking keys off create, resume,
     * pause and destroy.
     */
    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }
}
