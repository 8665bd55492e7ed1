package app.tasks2;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Choreographer;
import android.view.accessibility.AccessibilityManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import dk.galbemex.TeamTalkBase;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.AppPermission;
import dk.galbemex.data.UpdateManager;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.PreferencesActivity;
import dk.galbemex.gui.ServerListActivity;
import dk.galbemex.gui.UserAccountEditorActivity;
import dk.galbemex.utils.TranslationCache;
import dk.galbemex.utils.TranslationModelStorageManager;

import accessibility.AccessibilityHolder;
import physics.SpringState;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import app.core.DispatchHolder;

import app.util.FontFileReader;
import app.util.FontMetadataReader;
import app.util.TraceUtil;
import app.util.TypefaceBuilder;

import collections.SimpleMap;

import fontfetch.FontInfo;
import fontprovider.FontProviderHelper;

import recreate.ActivityRestarter;
import recreate.RestartCallbacks;

import work.PendingRunnable;

import tracing.TraceState;

import typeface.TypefaceFactory;

import testing.mrido1.gui.R;

import app.messaging.ReconnectCountdown;
import app.messaging.ServerSession;
import app.messaging.ServiceHolder;
import app.messaging.ServiceRequest;

import spring.DurationScaleListener;
import spring.DurationScaleObserver;
import spring.FrameScheduler;
import spring.SpringAnimation;
import spring.SpringForce;

import transition.SeekController;
import transition.TransitionCallback;
import transition.TransitionListener;
import transition.TransitionNode;
import transition.TransitionSet;

import app.relay.FrameCallbackRunner;

import emoji.LoadCallback;

import sidesheet.SideSheetTask;

import drag.SideSheetDragHelper;

import app.listeners.AccessibilityDelegate;
import app.listeners.ChannelListFragment;

/**
 * Runs one of many small tasks chosen by type on the object in target. Each case casts target to
 * its own class, so a type paired with a target of another class throws ClassCastException when
 * run.
 */
public final class TaskRunnable implements Runnable {
    public final int type;
    public final Object target;

    public TaskRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // Types 0 to 25 have their own cases. Any other value runs the default side-sheet branch.
        switch (type) {
            case 0:
                ((ClearTextDelegate) target).animateIcon(true);
                return;
            case 1: {
                CompletionCallback completionCallback = (CompletionCallback) target;
                // The popup state is read once, so the end icon and the stored flag always agree.
                boolean isPopupShowing = completionCallback.autoCompleteTextView.isPopupShowing();
                completionCallback.setEndIconChecked(isPopupShowing);
                completionCallback.popupShowing = isPopupShowing;
                return;
            }
            case 2:
                ((TextInputLayout) target).j.requestLayout();
                return;
            case 3:
                ((androidx.fragment.app.l0_2) target).invalidateMenu();
                return;
            case 4: {
                androidx.activity.l_2 executor = (androidx.activity.l_2) target;
                // Runs the stored runnable at most once: g is cleared only after run() returns, so
                // if it throws, g stays set.
                Runnable runnable = executor.g;
                if (runnable != null) {
                    runnable.run();
                    executor.g = null;
                    return;
                }
                return;
            }
            case 5:
                androidx.activity.n_2.a((androidx.activity.n_2) target);
                return;
            case 6: {
                // Loads the emoji font and reports the metadata, or the failure, to the pending callback.
                androidx.emoji2.text.u_2 loader = (androidx.emoji2.text.u_2) target;
                // Returns before fetching anything when no callback is registered, because there
                // would be nothing to report to.
                synchronized (loader.d) {
                    if (loader.h == null) {
                        return;
                    }
                }
                try {
                    FontInfo font = loader.c();
                    int result = font.resultCode;
                    if (result == 2) {
                        synchronized (loader.d) {
                        }
                    }
                    // Any non-zero result code becomes an exception, so it reaches onFailed
                    // through the same path as I/O errors.
                    if (result != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + result + ")");
                    }
                    Typeface typeface;
                    UpdateManager metadataRepo;
                    int traceLevel = TraceState.sdkLevel;
                    // Each beginSection is closed in a finally block, so the trace sections stay
                    // balanced even when building the typeface or reading the metadata throws.
                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                    try {
                        FontProviderHelper helper = loader.c;
                        Context context = loader.a;
                        helper.getClass();
                        FontInfo[] fonts = new FontInfo[]{font};
                        TypefaceBuilder builder = TypefaceFactory.impl;
                        TraceUtil.beginSection("TypefaceCompat.createFromFontInfo");
                        try {
                            typeface = TypefaceFactory.impl.createFromFontInfo(context, fonts, 0);
                        } finally {
                            Trace.endSection();
                        }
                        MappedByteBuffer buffer = FontFileReader.mapFont(loader.a, font.uri);
                        // A missing mapped buffer or typeface counts as a load failure, not a
                        // partial success.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        Trace.beginSection("EmojiCompat.MetadataRepo.create");
                        try {
                            metadataRepo = new UpdateManager(typeface, FontMetadataReader.readMetaTable(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock because it may have been cleared
                    // while loading ran outside the lock. Only a callback still set is told.
                    synchronized (loader.d) {
                        LoadCallback callback = loader.h;
                        if (callback != null) {
                            callback.onLoaded(metadataRepo);
                        }
                    }
                    // b() runs after both success and failure, and only after the callback has
                    // been told.
                    loader.b();
                    return;
                } catch (Throwable th) {
                    synchronized (loader.d) {
                        LoadCallback callback = loader.h;
                        if (callback != null) {
                            callback.onFailed(th);
                        }
                    }
                    loader.b();
                    return;
                }
            }
            case 7: {
                androidx.lifecycle.f0_2 owner = (androidx.lifecycle.f0_2) target;
                androidx.lifecycle.v_2 registry = owner.k;
                // ON_PAUSE is dispatched only when g is 0, and h_2 records that it was. ON_STOP
                // below then needs both f at 0 and a pause already dispatched, so stop never comes
                // before pause.
                if (owner.g == 0) {
                    owner.h_2 = true;
                    registry.e(androidx.lifecycle.m_2.ON_PAUSE);
                }
                if (owner.f == 0 && owner.h_2) {
                    registry.e(androidx.lifecycle.m_2.ON_STOP);
                    owner.i = true;
                    return;
                }
                return;
            }
            case 8: {
                Activity activity = (Activity) target;
                // A finishing activity is left alone.
                if (!activity.isFinishing()) {
                    Handler handler = ActivityRestarter.mainHandler;
                    Method relaunchMethod = ActivityRestarter.relaunchMethod;
                    int sdk = Build.VERSION.SDK_INT;
                    // From API 28, plain recreate() is used.
                    if (sdk >= 28) {
                        activity.recreate();
                        return;
                    }
                    // On API 26 and 27 this route needs relaunchMethod. On every level below 28 it
                    // also needs one of the stop methods. If any is missing, control drops to the
                    // plain recreate() at the end.
                    if ((sdk != 26 && sdk != 27 || relaunchMethod != null)
                            && (ActivityRestarter.stopMethod != null || ActivityRestarter.legacyStopMethod != null)) {
                        try {
                            Object token = ActivityRestarter.tokenField.get(activity);
                            // A null token or thread through reflection also falls back to plain
                            // recreate().
                            if (token != null) {
                                Object thread = ActivityRestarter.threadField.get(activity);
                                if (thread != null) {
                                    Application application = activity.getApplication();
                                    RestartCallbacks callbacks = new RestartCallbacks(activity);
                                    // The lifecycle callbacks are registered before the relaunch
                                    // starts.
                                    application.registerActivityLifecycleCallbacks(callbacks);
                                    handler.post(new PendingRunnable(callbacks, 6, token));
                                    boolean relaunch = sdk == 26 || sdk == 27;
                                    try {
                                        if (relaunch) {
                                            // The relaunch call takes nine arguments: the token,
                                            // then nulls, a zero and false flags, in this exact
                                            // order.
                                            Object[] objArr = new Object[9];
                                            objArr[0] = token;
                                            objArr[1] = null;
                                            objArr[2] = null;
                                            objArr[3] = Integer.valueOf(0);
                                            Boolean bool = Boolean.FALSE;
                                            objArr[4] = bool;
                                            objArr[5] = null;
                                            objArr[6] = null;
                                            objArr[7] = bool;
                                            objArr[8] = bool;
                                            relaunchMethod.invoke(thread, objArr);
                                        } else {
                                            activity.recreate();
                                        }
                                    } finally {
                                        // Posted in finally, so this follow-up task is queued even
                                        // when the relaunch throws.
                                        handler.post(new PendingRunnable(application, 7, callbacks));
                                    }
                                    return;
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                    activity.recreate();
                    return;
                }
                return;
            }
            case 9: {
                TeamTalkService teamTalkService = ((ServiceHolder) target).service;
                Pattern pattern = TeamTalkService.TEXT_PATTERN;
                teamTalkService.updateAudioFocus(false);
                // Both modes are read before the reset, so the mode that was active can be turned
                // back on afterwards.
                boolean transmitting = teamTalkService.isVoiceTransmitting();
                boolean voiceActivated = teamTalkService.isVoiceActivated();
                if (transmitting || voiceActivated) {
                    teamTalkService.resetVoiceTransmission();
                }
                teamTalkService.setAudioActive(false);
                teamTalkService.pendingRestart = null;
                // Transmission wins when both were on: only one mode is re-enabled.
                if (transmitting) {
                    teamTalkService.enableVoiceTransmission(true);
                    return;
                } else if (voiceActivated) {
                    teamTalkService.enableVoiceActivation(true);
                    return;
                } else {
                    return;
                }
            }
            case 10:
                TranslationCache.flushPendingWrites((TranslationCache) target);
                return;
            case 11:
                ((TranslationModelStorageManager.OnModelsActionListener) target).onComplete();
                return;
            case 12:
                TranslationModelStorageManager.forwardModelNotDownloaded((TranslationModelStorageManager.OnModelStatusListener) target);
                return;
            case 13:
                ((TranslationModelStorageManager.OnModelDownloadListener) target).onSuccess();
                return;
            case 14:
                MaterialButton.a((MaterialButton) target);
                return;
            case 15:
                ((CarouselLayoutManager) target).m0();
                return;
            case 16: {
                // Advances every running spring animation by one frame.
                FrameScheduler scheduler = (FrameScheduler) ((FrameScheduler) target).provider.scheduler;
                // uptimeMillis is the frame time stored on each animation. The second reading is
                // compared against delayed start times.
                long uptimeMillis = SystemClock.uptimeMillis();
                ArrayList arrayList = scheduler.animations;
                long uptimeMillis2 = SystemClock.uptimeMillis();
                for (int index = 0; index < arrayList.size(); index++) {
                    SpringAnimation springAnimation = (SpringAnimation) arrayList.get(index);
                    if (springAnimation != null) {
                        SimpleMap delayedStarts = scheduler.delayedStartTimes;
                        Long startTime = (Long) delayedStarts.get(springAnimation);
                        if (startTime != null) {
                            // An animation whose delayed start time has not yet passed is skipped
                            // this frame. Once it has passed, its entry is removed, so the check
                            // happens only once.
                            if (startTime >= uptimeMillis2) {
                                continue;
                            }
                            delayedStarts.remove(springAnimation);
                        }
                        long lastFrameTime = springAnimation.lastFrameTime;
                        // lastFrameTime 0 marks a first frame. The time is recorded and the
                        // current value pushed without stepping the spring.
                        if (lastFrameTime == 0L) {
                            springAnimation.lastFrameTime = uptimeMillis;
                            springAnimation.setPropertyValue(springAnimation.value);
                        } else {
                            springAnimation.lastFrameTime = uptimeMillis;
                            float durationScale = SpringAnimation.getScheduler().durationScale;
                            // Elapsed time is stretched by the duration scale. For example, 16 ms
                            // at scale 0.5 steps 32 ms. Scale 0 uses Integer.MAX_VALUE ms, so the
                            // spring reaches rest in a single step.
                            long deltaT = durationScale == 0.0F ? 2147483647L : (long) ((uptimeMillis - lastFrameTime) / durationScale);
                            boolean finished;
                            // An end request jumps straight to the final position, applying any
                            // pending target first, and finishes the animation.
                            if (springAnimation.endRequested) {
                                float pendingPosition = springAnimation.pendingFinalPosition;
                                if (pendingPosition != Float.MAX_VALUE) {
                                    springAnimation.spring.finalPosition = pendingPosition;
                                    springAnimation.pendingFinalPosition = Float.MAX_VALUE;
                                }
                                springAnimation.value = (float) springAnimation.spring.finalPosition;
                                springAnimation.velocity = 0.0F;
                                springAnimation.endRequested = false;
                                finished = true;
                            } else {
                                // Float.MAX_VALUE means no pending target. With one pending, the
                                // step is split: the first half moves toward the old target, the
                                // second toward the new one. For example, deltaT 33 gives two
                                // halves of 16, and the odd millisecond is dropped.
                                if (springAnimation.pendingFinalPosition != Float.MAX_VALUE) {
                                    SpringForce springForce = springAnimation.spring;
                                    float startValue = springAnimation.value;
                                    double startVelocity = springAnimation.velocity;
                                    long halfDelta = deltaT / 2L;
                                    SpringState state = springForce.updateValues(startValue, startVelocity, halfDelta);
                                    SpringForce springForce2 = springAnimation.spring;
                                    springForce2.finalPosition = springAnimation.pendingFinalPosition;
                                    springAnimation.pendingFinalPosition = Float.MAX_VALUE;
                                    SpringState state2 = springForce2.updateValues(state.value, state.velocity, halfDelta);
                                    springAnimation.value = state2.value;
                                    springAnimation.velocity = state2.velocity;
                                } else {
                                    SpringState state = springAnimation.spring.updateValues(springAnimation.value, springAnimation.velocity, deltaT);
                                    springAnimation.value = state.value;
                                    springAnimation.velocity = state.velocity;
                                }
                                // The value is clamped to the range before the rest test, so the
                                // test sees the clamped value.
                                springAnimation.value = Math.max(springAnimation.value, springAnimation.minValue);
                                springAnimation.value = Math.min(springAnimation.value, springAnimation.maxValue);
                                float clampedValue = springAnimation.value;
                                float currentVelocity = springAnimation.velocity;
                                SpringForce springForce3 = springAnimation.spring;
                                springForce3.getClass();
                                // The animation finishes only when both the speed and the distance
                                // to the final position are under their thresholds. It then snaps
                                // exactly to the final position.
                                if (!(Math.abs(currentVelocity) < springForce3.velocityThreshold)
                                        || !(Math.abs(clampedValue - (float) springForce3.finalPosition) < springForce3.valueThreshold)) {
                                    finished = false;
                                } else {
                                    springAnimation.value = (float) springAnimation.spring.finalPosition;
                                    springAnimation.velocity = 0.0F;
                                    finished = true;
                                }
                            }
                            // The value is clamped again because a snapped or end-requested final
                            // position may lie outside the range.
                            springAnimation.value = Math.min(springAnimation.value, springAnimation.maxValue);
                            springAnimation.value = Math.max(springAnimation.value, springAnimation.minValue);
                            springAnimation.setPropertyValue(springAnimation.value);
                            if (finished) {
                                ArrayList endListeners = springAnimation.endListeners;
                                springAnimation.running = false;
                                FrameScheduler ownScheduler = SpringAnimation.getScheduler();
                                ownScheduler.delayedStartTimes.remove(springAnimation);
                                ArrayList ownAnimations = ownScheduler.animations;
                                int indexOf = ownAnimations.indexOf(springAnimation);
                                if (indexOf >= 0) {
                                    // The slot is set to null rather than removed, which keeps the
                                    // indices of any loop over this list stable. listDirty asks
                                    // for compaction later.
                                    ownAnimations.set(indexOf, null);
                                    ownScheduler.listDirty = true;
                                }
                                // Resetting lastFrameTime makes a restarted animation treat its
                                // next frame as a first frame.
                                springAnimation.lastFrameTime = 0L;
                                springAnimation.startValueSet = false;
                                for (int i = 0; i < endListeners.size(); i++) {
                                    if (endListeners.get(i) != null) {
                                        TransitionListener transitionListener = (TransitionListener) endListeners.get(i);
                                        float progress = springAnimation.value;
                                        SeekController controller = transitionListener.controller;
                                        CollectionFactory notifyEnd = TransitionCallback.NOTIFY_END;
                                        TransitionSet transitionSet = controller.transitionSet;
                                        // A progress below 1 means the spring stopped short of the
                                        // end. The seek is forced to the total duration, and the
                                        // end is reported on the clone captured before
                                        // first.cloned was cleared.
                                        if (progress < 1.0F) {
                                            long totalDuration = transitionSet.totalDuration;
                                            TransitionNode first = transitionSet.getTransitionAt(0);
                                            TransitionNode cloned = first.cloned;
                                            first.cloned = null;
                                            transitionSet.setPlayTime(-1L, controller.currentPlayTime);
                                            transitionSet.setPlayTime(totalDuration, -1L);
                                            controller.currentPlayTime = totalDuration;
                                            androidx.fragment.app.m_2 pendingCallback = controller.pendingCallback;
                                            if (pendingCallback != null) {
                                                pendingCallback.run();
                                            }
                                            transitionSet.runningAnimators.clear();
                                            if (cloned != null) {
                                                cloned.notifyListeners(cloned, notifyEnd, true);
                                            }
                                        } else {
                                            transitionSet.notifyListeners(transitionSet, notifyEnd, false);
                                        }
                                    }
                                }
                                // Null listener slots are removed back to front, so each removal
                                // leaves the indices still to be visited unchanged.
                                for (int i = endListeners.size() - 1; i >= 0; i--) {
                                    if (endListeners.get(i) == null) {
                                        endListeners.remove(i);
                                    }
                                }
                            }
                        }
                    }
                }
                if (scheduler.listDirty) {
                    // The list is compacted back to front for the same index reason.
                    for (int index = arrayList.size() - 1; index >= 0; index--) {
                        if (arrayList.get(index) == null) {
                            arrayList.remove(index);
                        }
                    }
                    // On API 33 and up, the duration-scale listener is unregistered once no
                    // animation remains, and its handle is cleared.
                    if (arrayList.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                        DurationScaleObserver durationScaleObserver = scheduler.scaleObserver;
                        ValueAnimator.unregisterDurationScaleChangeListener((DurationScaleListener) durationScaleObserver.handle);
                        durationScaleObserver.handle = null;
                    }
                    scheduler.listDirty = false;
                }
                // The next frame is requested only while animations remain. Otherwise the frame
                // loop stops here.
                if (arrayList.size() > 0) {
                    DurationScaleObserver choreographerHolder = scheduler.choreographerHolder;
                    TaskRunnable frameTask = scheduler.frameTask;
                    ((Choreographer) choreographerHolder.handle).postFrameCallback(new FrameCallbackRunner(frameTask, 1));
                    return;
                }
                return;
            }
            case 17: {
                TeamTalkService teamTalkService2 = ((ServiceRequest) target).service;
                // While voice activation is on, this only turns it off. Otherwise it flips
                // transmission.
                if (teamTalkService2.isVoiceActivated()) {
                    teamTalkService2.enableVoiceActivation(false);
                    return;
                } else {
                    teamTalkService2.enableVoiceTransmission(!teamTalkService2.isVoiceTransmitting());
                    return;
                }
            }
            case 18:
                // Iterating a CopyOnWriteArrayList walks a snapshot: listeners added or removed
                // during a run cause no ConcurrentModificationException and are not seen in this
                // pass.
                for (Runnable run : (CopyOnWriteArrayList<Runnable>) ((ServerSession) ((DispatchHolder) target).payload).listeners) {
                    run.run();
                }
                return;
            case 19: {
                ReconnectCountdown reconnectCountdown = (ReconnectCountdown) target;
                ServerSession serverSession = reconnectCountdown.session;
                TeamTalkBase teamTalkBase = serverSession.client;
                TeamTalkService teamTalkService3 = serverSession.teamTalkService;
                // Without a client, nothing is updated and the stored states stay as they were.
                if (teamTalkBase != null) {
                    // When no bit of the mask is set, both states count as off, whatever the
                    // service reports.
                    boolean hasVoiceFlags = (teamTalkBase.getFlags() & 24576) != 0;
                    boolean transmitting = hasVoiceFlags && teamTalkService3.isVoiceTransmitting();
                    boolean voiceActivated = hasVoiceFlags && teamTalkService3.isVoiceActivated();
                    if (serverSession.encrypted || serverSession.recording) {
                        TeamTalkService.notifyStatus(teamTalkService3);
                    }
                    // Feedback goes to the main activity only when it exists and this session is
                    // the active server. Otherwise it goes through the service announcement.
                    boolean activeServer = teamTalkService3.mainActivity != null
                            && TextUtils.equals(serverSession.serverKey, teamTalkService3.activeServerKey);
                    // Only a change from the last stored state triggers feedback. The new state is
                    // stored afterwards, so each change fires once.
                    if (transmitting != reconnectCountdown.transmitting) {
                        if (activeServer) {
                            MainActivity mainActivity = teamTalkService3.mainActivity;
                            boolean silent = serverSession.silent;
                            SparseIntArray soundIds = mainActivity.soundIds;
                            mainActivity.setTransmitting(transmitting);
                            // silent suppresses sound and vibration, but the activity still shows
                            // the new state.
                            if (!silent) {
                                boolean vibrate = (Boolean) mainActivity.settings.get(Boolean.TRUE, "vibrate_checkbox")
                                        && AppPermission.VIBRATE.request(mainActivity, false);
                                if (transmitting) {
                                    mainActivity.transmitFeedback.trigger();
                                    mainActivity.playSound(soundIds.get(1));
                                    if (vibrate) {
                                        ((Vibrator) mainActivity.getSystemService("vibrator")).vibrate(50L);
                                    }
                                } else {
                                    mainActivity.playSound(soundIds.get(2));
                                    if (vibrate) {
                                        ((Vibrator) mainActivity.getSystemService("vibrator")).vibrate(new long[]{0L, 20L, 80L, 20L}, -1);
                                    }
                                }
                            }
                        } else {
                            String serverKey = serverSession.serverKey;
                            if (!serverSession.silent && teamTalkService3.shouldNotify(serverKey, false)) {
                                int soundId = transmitting ? R.raw.on : R.raw.off;
                                String[] array = new String[1];
                                if (transmitting) {
                                    array[0] = "on";
                                } else {
                                    array[0] = "off";
                                }
                                teamTalkService3.announceEvent(serverKey, "rx_tx_audio_icon", soundId, false, array);
                                // The vibration setting defaults to on when it was never stored.
                                if (teamTalkService3.getServerPreferences(serverKey).getBoolean("vibrate_checkbox", true)) {
                                    Vibrator vibrator = (Vibrator) teamTalkService3.getSystemService("vibrator");
                                    if (vibrator != null && vibrator.hasVibrator()) {
                                        if (transmitting) {
                                            vibrator.vibrate(VibrationEffect.createOneShot(50L, -1));
                                        } else {
                                            vibrator.vibrate(VibrationEffect.createWaveform(new long[]{0L, 20L, 80L, 20L}, -1));
                                        }
                                    }
                                }
                            }
                        }
                        reconnectCountdown.transmitting = transmitting;
                    }
                    if (voiceActivated != reconnectCountdown.voiceActivated) {
                        // The voice-activation state is stored even when no activity is updated,
                        // so a later change is still detected.
                        if (activeServer) {
                            teamTalkService3.mainActivity.setVoiceActivated(voiceActivated);
                        }
                        reconnectCountdown.voiceActivated = voiceActivated;
                    }
                }
                return;
            }
            case 20:
                ((AccessibilityDelegate) target).suppressEvents = false;
                return;
            case 21:
                ((AccessibilityManager) target).interrupt();
                return;
            case 22:
                ((ChannelListFragment) target).notifyDataSetChanged();
                return;
            case 23:
                PreferencesActivity.SoundSystemPreferenceFragment.refreshMicrophoneSharingSummary((PreferencesActivity.SoundSystemPreferenceFragment) target);
                return;
            case 24: {
                AccessibilityHolder accessibilityHolder = (AccessibilityHolder) target;
                int selectedPosition = ServerListActivity.selectedPosition;
                // Action 64 requests accessibility focus, and event 32768 reports that the view
                // gained it.
                accessibilityHolder.view.performAccessibilityAction(64, null);
                accessibilityHolder.view.sendAccessibilityEvent(32768);
                return;
            }
            case 25:
                UserAccountEditorActivity.showAccountFromCallback((UserAccountEditorActivity) target);
                return;
            default: {
                SideSheetTask sideSheetTask = (SideSheetTask) target;
                // posted is cleared first, so settleTo can schedule this task again while settling
                // continues.
                sideSheetTask.posted = false;
                SideSheetBehavior behavior = (SideSheetBehavior) sideSheetTask.behavior;
                SideSheetDragHelper dragHelper = behavior.i;
                if (dragHelper != null && dragHelper.continueSettling()) {
                    sideSheetTask.settleTo(sideSheetTask.targetState);
                    return;
                }
                if (behavior.h == 2) {
                    behavior.w(sideSheetTask.targetState);
                    return;
                }
                return;
            }
        }
    }
}
