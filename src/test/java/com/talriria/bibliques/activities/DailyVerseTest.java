/*
 * Exercises the verse of the day from end to end. The home card reads the stored index and font
 * size and shares the verse. The enqueued DailyVersesWorker stores today's index and posts a
 * notification that reopens MasterActivity on that verse. Repeated starts keep a single pending
 * request, and the POST_NOTIFICATIONS request or its rationale dialog appears only when needed.
 * The tests share the MyPrefs file and the launch helper from AppStartTest; Robolectric gives each
 * test a fresh application, so preferences written in one test do not reach the next.
 */
package com.talriria.bibliques.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.talriria.bibliques.R;
import com.talriria.bibliques.worker.DailyVersesWorker;

import app.verses.BibleVerses;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class DailyVerseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The first child of the navigation host is the fragment of the tab on screen. Its arguments
     * carry the title and message that the card shows.
     */
    private static Fragment shownTab(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_master).getChildFragmentManager().getFragments().get(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeCardShowsTheStoredVerseAtTheStoredSizeAndSharesIt() throws Exception {
        // commit writes the values synchronously, so they are stored before launch reads them. The
        // card then shows John 3:16, so index 4 holds that reference in this data.
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putInt("dailyVerse", 4).putInt("fontsize", 21).commit();
        Activity activity = AppStartTest.launch();

        assertEquals("Verse of the day", text(activity, R.id.primary_text));
        assertEquals("John 3:16", text(activity, R.id.sub_text));
        assertTrue(text(activity, R.id.supporting_text).startsWith("For God so loved the world"));
        // The stored fontsize of 21 must reach the verse text unchanged, within 0.01.
        assertEquals(21f, ((TextView) activity.findViewById(R.id.supporting_text)).getTextSize(), 0.01f);

        activity.findViewById(R.id.share_button).performClick();
        // The share button starts a chooser. The text sits in the wrapped intent under EXTRA_TEXT,
        // with the verse first and the store link last.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith("For God so loved the world"));
        assertTrue(shared.contains("John 3:16 (Bibliques)"));
        assertTrue(shared.endsWith("Get the Bibliques app: http://play.google.com/store/apps/details?id=com.talriria.bibliques"));
    }

    /** WorkManager reads the clock that the looper advances once its package is instrumented. */
    @Test
    @Config(instrumentedPackages = "androidx.work")
    public void enqueuedWorkerStoresTheDaysVerseAndItsNotificationOpensIt() throws Exception {
        // Granting the permission first keeps the launch from requesting it, so only the worker's
        // notification is under test.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MasterActivity activity = (MasterActivity) AppStartTest.launch();
        // Advancing the looper clock by a day and a minute passes the delay computed for the next
        // 07:00, which is at most a day, so the request becomes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(24).plusMinutes(1));
        WorkInfo.State state = null;
        // The worker finishes off the test thread, so the state is polled up to 200 times at 50 ms
        // intervals, about ten seconds. The main looper is idled each round so completion
        // callbacks are delivered.
        for (int i = 0; i < 200 && state != WorkInfo.State.SUCCEEDED; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            state = WorkManager.getInstance(app).getWorkInfoById(activity.workRequest.getId()).get().getState();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, state);

        // The expected index wraps the day of the year over the verse list. With 30 references,
        // day 45 would give index 15.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % BibleVerses.references.length;
        assertEquals(day, app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getInt("dailyVerse", -1));
        // Turns the stored key into a title: the first underscore becomes a space and the rest
        // become colons. For example, John_3_16 becomes John 3_16 and then John 3:16.
        String reference = BibleVerses.references[day].replaceFirst("_", " ").replace("_", ":");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("VERSES", notification.getChannelId());
        assertEquals(reference, notification.extras.getString(Notification.EXTRA_TITLE));
        String verse = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertFalse(verse.isEmpty());

        // The content PendingIntent's saved intent is started directly, as a tap would. This
        // checks that the reopened activity hands the notified reference and text to the shown
        // tab.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MasterActivity.class.getName(), tap.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(MasterActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reference, shownTab(opened).getArguments().getString("title"));
        assertEquals(verse, shownTab(opened).getArguments().getString("message"));
        assertEquals(reference, text(opened, R.id.sub_text));
    }

    @Test
    public void startingAgainKeepsOneDailyRequest() throws Exception {
        AppStartTest.launch();
        AppStartTest.launch();
        // Counts only ENQUEUED requests tagged Success. After two launches exactly one must
        // remain, so a second start must not add another pending request.
        long pending = WorkManager.getInstance(app).getWorkInfosByTag("Success").get().stream()
                .filter(work -> work.getState() == WorkInfo.State.ENQUEUED).count();
        assertEquals(1, pending);
    }

    @Test
    public void workerPostsNothingWhenNotificationsAreOff() {
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("notificationsPref", false).commit();
        // The worker is built by hand with empty input and a one-thread executor. doWork runs on
        // the test thread, without WorkManager.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, Executors.newSingleThreadExecutor(), null, null, null, null);
        ListenableWorker.Result result = new DailyVersesWorker(app, parameters).doWork();
        assertEquals(ListenableWorker.Result.success(), result);
        // With notifications switched off, the worker still stores a dailyVerse index and only
        // skips posting.
        assertTrue(app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).contains("dailyVerse"));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void notificationPermissionIsAskedOnlyWhenNotGranted() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity granted = AppStartTest.launch();
        // When the permission is already granted, no request is made and no dialog is shown.
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity asked = AppStartTest.launch();
        // When the permission is denied and no rationale is due, the system request is made
        // directly, still without the app's own dialog.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(asked).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void afterADenialTheDialogAsksAgainOrCancels() throws Exception {
        // Marking the rationale as due makes the launch show the app's own dialog instead of
        // requesting at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        Activity cancelled = AppStartTest.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog without requesting.
        assertNull(shadowOf(cancelled).getLastRequestedPermission());

        Activity retried = AppStartTest.launch();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnTryAgain).performClick();
        // Try again closes the dialog and then requests; the idle lets that request run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(retried).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void startWithOnlyOneExtraShowsTheDailyVerse() {
        // Only the titl extra is given, so the activity falls back to the daily verse, which is
        // Philippians 4:6 when no index is stored.
        Intent intent = new Intent(app, MasterActivity.class).putExtra("titl", "John 3:16");
        Activity activity = Robolectric.buildActivity(MasterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Philippians 4:6", shownTab(activity).getArguments().getString("title"));
        assertTrue(shownTab(activity).getArguments().getString("message").startsWith("Be careful for nothing"));
    }
}
