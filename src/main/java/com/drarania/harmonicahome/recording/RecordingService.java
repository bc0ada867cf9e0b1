/*
 * Starts or ends a practice recording held by the PracticeRecording singleton. A start request
 * first builds an ongoing notification. That notification's single action sends a "stop" intent
 * back to this service. The service then moves itself into the foreground and hands
 * PracticeRecording.startCapture either a MediaProjection or null. The MediaProjection is made
 * from the consent intent and result code in the extras, and null is used when screen capture is
 * off. Any exception during setup goes to PracticeRecording.fail, and the service then stops
 * itself. A capture is ended in two places: the stop action ends it as FINISHED, and onDestroy
 * ends it as FAILED if it is still running.
 */
package com.drarania.harmonicahome.recording;

import app.media.ParcelHelper;

import app.recording.PracticeRecording;
import app.recording.StopAction;

import compat.IntentExtras;
import compat.NotificationChannels;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;


public final class RecordingService extends Service {
    /**
     * Returning null means the service can only be started, never bound.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Handles destruction by the system or by stopSelf. If getHasCapture still reports a running
     * capture, that capture is ended and marked FAILED.
     */
    public void onDestroy() {
        PracticeRecording practiceRecording = PracticeRecording.INSTANCE;
        if (PracticeRecording.getHasCapture()) {
            practiceRecording.stop(true, StopAction.FAILED);
        }
        super.onDestroy();
    }

    /**
     * Every path returns 2. Errors are never thrown out of this method; they go to
     * PracticeRecording.fail, followed by stopSelf.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        // The stop action comes from the notification button built below. It finishes the running
        // capture and starts nothing new.
        if (Intrinsics.areEqual(intent == null ? null : intent.getAction(), "stop")) {
            PracticeRecording.INSTANCE.stop(true, StopAction.FINISHED);
            return 2;
        }
        try {
            // Only one capture may run at a time. A second start request is dropped; the running
            // capture keeps the service.
            if (PracticeRecording.getHasCapture()) {
                return 2;
            }
            // A null intent or a missing extra defaults to screen capture. Screen capture then
            // needs a consent intent further down and fails without one.
            final boolean screenCapture = intent == null ? true : intent.getBooleanExtra("screenCapture", true);
            final NotificationManager notificationManager = (NotificationManager) getSystemService(NotificationManager.class);
            // Notification channels exist only from API 26. The channel has to be registered
            // before the builder below names the "recording" channel.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannels.prepare();
                notificationManager.createNotificationChannel(NotificationChannels.channel());
            }
            Intent stopIntent = new Intent(this, RecordingService.class).setAction("stop");
            // The fixed request code and the fixed intent give the same stop PendingIntent on
            // every start, so the button always reaches the stop branch above.
            final PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, 201326592);
            final ArrayList<NotificationCompat.Action> actions = new ArrayList<>();
            final ArrayList<Object> persons = new ArrayList<>();
            final ArrayList<NotificationCompat.Action> invisibleActions = new ArrayList<>();
            // This Notification is never posted. It only carries default field values that the
            // builder copies below.
            final Notification notification = new Notification();
            notification.when = System.currentTimeMillis();
            notification.audioStreamType = -1;
            ArrayList<String> people = new ArrayList<>();
            notification.icon = 2131165338;
            // Setting bit 2 here makes setOngoing receive true below, so the recording
            // notification cannot be swiped away while the capture runs.
            notification.flags |= 2;
            // This is the only visible action, and it fires the stop PendingIntent built above.
            actions.add(new NotificationCompat.Action((IconCompat) null, "\u7ed3\u675f", stopPendingIntent));
            new ArrayList<>();
            final Bundle bundle = new Bundle();
            if (Build.VERSION.SDK_INT >= 26) {
                builder = new Notification.Builder(this, "recording");
            } else {
                builder = new Notification.Builder(this);
            }
            // Copies each template field into the builder and sets the title and text shown while
            // recording. Flags holds only bit 2, so the checks for 8, 16 and 128 are false:
            // alert-once, auto-cancel and full-screen stay off, while ongoing is on.
            builder.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel).setContent(notification.contentView).setTicker(notification.tickerText, null).setVibrate(notification.vibrate).setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS).setOngoing((notification.flags & 2) != 0).setOnlyAlertOnce((notification.flags & 8) != 0).setAutoCancel((notification.flags & 16) != 0).setDefaults(notification.defaults).setContentTitle("口琴之家正在录制演奏").setContentText("点击结束可保留已录制的内容").setContentInfo(null).setContentIntent(null).setDeleteIntent(notification.deleteIntent).setFullScreenIntent((PendingIntent) null, (notification.flags & 128) != 0).setNumber(0).setProgress(0, 0, false);
            builder.setLargeIcon((Icon) null);
            builder.setSubText((CharSequence) null).setUsesChronometer(false).setPriority(0);
            // Converts each compat action into a platform action. Every setting is both set on the
            // action builder and mirrored into extras under the support-library keys. Setters that
            // need a newer API run only when the running platform reaches that level.
            for (NotificationCompat.Action action : actions) {
                IconCompat icon = action.getIconCompat();
                Notification.Action.Builder actionBuilder = new Notification.Action.Builder(icon != null ? icon.toIcon(null) : null, action.getTitle(), action.getActionIntent());
                Bundle extras = action.getExtras();
                Bundle actionExtras = extras != null ? new Bundle(extras) : new Bundle();
                boolean allowGeneratedReplies = action.getAllowGeneratedReplies();
                actionExtras.putBoolean("android.support.allowGeneratedReplies", allowGeneratedReplies);
                int actionSdkInt = Build.VERSION.SDK_INT;
                actionBuilder.setAllowGeneratedReplies(allowGeneratedReplies);
                actionExtras.putInt("android.support.action.semanticAction", 0);
                if (actionSdkInt >= 28) {
                    actionBuilder.setSemanticAction(0);
                }
                if (actionSdkInt >= 29) {
                    actionBuilder.setContextual(false);
                }
                if (actionSdkInt >= 31) {
                    actionBuilder.setAuthenticationRequired(false);
                }
                actionExtras.putBoolean("android.support.action.showsUserInterface", action.getShowsUserInterface());
                actionBuilder.addExtras(actionExtras);
                builder.addAction(actionBuilder.build());
            }
            int builderSdkInt = Build.VERSION.SDK_INT;
            builder.setShowWhen(true);
            builder.setLocalOnly(false);
            builder.setGroup(null);
            builder.setSortKey(null);
            builder.setGroupSummary(false);
            builder.setCategory(null);
            builder.setColor(0);
            builder.setVisibility(0);
            builder.setPublicVersion(null);
            builder.setSound(notification.sound, notification.audioAttributes);
            if (builderSdkInt < 28) {
                ArrayList<Object> resolvedPeople = new ArrayList<>(persons.size());
                Iterator<Object> personIterator = persons.iterator();
                if (personIterator.hasNext()) {
                    ParcelHelper.checkElement(personIterator.next());
                    throw null;
                }
                int size = resolvedPeople.size() + people.size();
                androidx.collection.ArraySet combinedPeople = new androidx.collection.ArraySet(size);
                combinedPeople.addAll(resolvedPeople);
                combinedPeople.addAll(people);
                people = new ArrayList(combinedPeople);
            }
            if (!people.isEmpty()) {
                Iterator<String> peopleIterator = people.iterator();
                while (peopleIterator.hasNext()) {
                    builder.addPerson((String) peopleIterator.next());
                }
            }
            Bundle builderExtras = null;
            if (invisibleActions.size() > 0) {
                Bundle newExtras = new Bundle();
                Bundle carExtensions = newExtras.getBundle("android.car.EXTENSIONS");
                if (carExtensions == null) {
                    carExtensions = new Bundle();
                }
                Bundle carExtensionsCopy = new Bundle(carExtensions);
                Bundle invisibleActionsBundle = new Bundle();
                for (int index = 0; index < invisibleActions.size(); index++) {
                    String key = Integer.toString(index);
                    NotificationCompat.Action invisibleAction = invisibleActions.get(index);
                    Bundle actionBundle = new Bundle();
                    IconCompat actionIcon = invisibleAction.getIconCompat();
                    actionBundle.putInt("icon", actionIcon == null ? 0 : actionIcon.getResId());
                    actionBundle.putCharSequence("title", invisibleAction.getTitle());
                    actionBundle.putParcelable("actionIntent", invisibleAction.getActionIntent());
                    Bundle invisibleExtras = invisibleAction.getExtras();
                    Bundle invisibleExtrasCopy = invisibleExtras != null ? new Bundle(invisibleExtras) : new Bundle();
                    invisibleExtrasCopy.putBoolean("android.support.allowGeneratedReplies", invisibleAction.getAllowGeneratedReplies());
                    actionBundle.putBundle("extras", invisibleExtrasCopy);
                    actionBundle.putParcelableArray("remoteInputs", (Parcelable[]) null);
                    actionBundle.putBoolean("showsUserInterface", invisibleAction.getShowsUserInterface());
                    actionBundle.putInt("semanticAction", 0);
                    invisibleActionsBundle.putBundle(key, actionBundle);
                }
                carExtensions.putBundle("invisible_actions", invisibleActionsBundle);
                carExtensionsCopy.putBundle("invisible_actions", invisibleActionsBundle);
                newExtras.putBundle("android.car.EXTENSIONS", carExtensions);
                bundle.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
                builderExtras = newExtras;
            }
            int extrasSdkInt = Build.VERSION.SDK_INT;
            builder.setExtras(builderExtras);
            builder.setRemoteInputHistory((CharSequence[]) null);
            if (extrasSdkInt >= 26) {
                builder.setBadgeIconType(0);
                builder.setSettingsText(null);
                builder.setShortcutId(null);
                builder.setTimeoutAfter(0L);
                builder.setGroupAlertBehavior(0);
                // The channel id is a non-empty literal, so this check always passes. On API 26
                // and above, the builder's sound, defaults, lights and vibration are always
                // cleared, leaving alerts to the channel.
                if (!TextUtils.isEmpty("recording")) {
                    builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
                }
            }
            if (extrasSdkInt >= 28) {
                Iterator<Object> personIterator = persons.iterator();
                if (personIterator.hasNext()) {
                    ParcelHelper.checkElement(personIterator.next());
                    throw null;
                }
            }
            if (extrasSdkInt >= 29) {
                builder.setAllowSystemGeneratedContextualActions(true);
                builder.setBubbleMetadata(null);
            }
            // The notification has to exist before startForeground, and startForeground runs
            // before any capture is attempted.
            Notification foregroundNotification = builder.build();
            Intrinsics.checkNotNullExpressionValue(foregroundNotification, "build(...)");
            try {
                Intent consent = null;
                int foregroundSdkInt = Build.VERSION.SDK_INT;
                // Computes the foreground service type. On API 30 and above, bit 128 is always set
                // and 32 is added for screen capture: 160 with it, 128 without. On API 29 the type
                // is 32 or 0. Below 29 the value is ignored, because the two-argument
                // startForeground is used.
                int captureType = 32;
                int serviceType;
                if (foregroundSdkInt >= 30) {
                    if (!screenCapture) {
                        captureType = 0;
                    }
                    serviceType = 128 | captureType;
                } else {
                    if (foregroundSdkInt < 29 || !screenCapture) {
                        captureType = 0;
                    }
                    serviceType = captureType;
                }
                if (foregroundSdkInt >= 29) {
                    // The foreground promotion happens before the consent is read and before
                    // getMediaProjection is called, so the projection is only requested once the
                    // service is already in the foreground.
                    startForeground(2801, foregroundNotification, serviceType);
                } else {
                    startForeground(2801, foregroundNotification);
                }
                // From API 33 the consent is looked up through IntentExtras.getConsent. Earlier
                // versions use the untyped getParcelableExtra and discard anything that is not an
                // Intent, including null.
                if (foregroundSdkInt >= 33) {
                    consent = intent == null ? null : (Intent) IntentExtras.getConsent(intent);
                } else {
                    if (intent != null) {
                        consent = (Intent) intent.getParcelableExtra("consent");
                    }
                    if (!(consent instanceof Intent)) {
                        consent = null;
                    }
                }
                // Without screen capture no consent is needed, and startCapture receives a null
                // projection.
                if (!screenCapture) {
                    PracticeRecording.INSTANCE.startCapture(this, null);
                    return 2;
                } else if (consent == null) {
                    throw new IllegalStateException("录屏授权已失效，请重新开始");
                } else {
                    // A missing result extra becomes 0 and is passed along with the consent
                    // intent. A null projection is turned into an exception so that it reaches the
                    // catch below.
                    MediaProjection mediaProjection = ((MediaProjectionManager) getSystemService(MediaProjectionManager.class)).getMediaProjection(intent == null ? 0 : intent.getIntExtra("result", 0), consent);
                    if (mediaProjection != null) {
                        PracticeRecording.INSTANCE.startCapture(this, mediaProjection);
                        return 2;
                    }
                    throw new IllegalStateException("录屏授权已取消");
                }
            } catch (Throwable th) {
                PracticeRecording.INSTANCE.fail(th);
                stopSelf();
                return 2;
            }
        } catch (Throwable th2) {
            PracticeRecording.INSTANCE.fail(th2);
            stopSelf();
            return 2;
        }
    }
}
