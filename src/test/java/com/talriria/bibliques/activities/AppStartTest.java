/*
 * Starts the app through the package manager's launcher intent under Robolectric and checks what
 * one cold start leaves behind: the bundled database with its highlights table, the VERSES
 * notification channel, one enqueued daily-verse request timed for the next 07:00, and a home
 * screen with five tabs, the default verse and a banner. The static launch and openTab helpers are
 * reused by the other test classes. Both drain the main looper after acting, so callers can read
 * views and fragments straight away.
 */
package com.talriria.bibliques.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talriria.bibliques.R;
import com.talriria.bibliques.worker.DailyVersesWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;

/**
 * Starts the app as the launcher does and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starts the activity that the manifest marks as launcher, through the launcher's intent. */
    public static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launcher intent, so the test follows whichever
        // activity is declared as launcher. It is narrowed to Activity so buildActivity accepts
        // it.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and visible in order. The idle afterwards runs work the
        // activity posted to the main thread during those steps.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens a tab through the bottom navigation and returns its fragment. */
    public static Fragment openTab(Activity activity, int id) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(id);
        // Selecting the item only posts the fragment transaction, and idling commits it before the
        // lookup. The first child of the navigation host is taken as the tab on screen, so an
        // empty host throws IndexOutOfBoundsException.
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_master).getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void startShowsTheVerseOfTheDayAndSetsUpTheApp() throws Exception {
        MasterActivity activity = (MasterActivity) launch();
        Context app = RuntimeEnvironment.getApplication();

        File databaseFile = app.getDatabasePath("bible");
        SQLiteDatabase database = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Opening and closing a cursor over highlights proves only that the table exists; a
        // missing table makes rawQuery throw.
        database.rawQuery("SELECT * FROM highlights", null).close();
        database.close();

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("VERSES"));

        // workRequest on the activity identifies the exact request it enqueued.
        WorkInfo work = WorkManager.getInstance(app).getWorkInfoById(activity.workRequest.getId()).get();
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        assertTrue(work.getTags().contains(DailyVersesWorker.class.getName()));
        // Rebuilds the expected first run: 07:00:00 today, moved a day ahead if that time has
        // passed. At 08:30 this gives 07:00 tomorrow, 22.5 hours away. The initial delay must
        // match that gap within five seconds, which also covers the unreset milliseconds and the
        // time spent since launch.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 7);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        if (next.before(Calendar.getInstance())) {
            next.add(Calendar.HOUR_OF_DAY, 24);
        }
        long delay = activity.workRequest.getWorkSpec().initialDelay;
        assertTrue(Math.abs(next.getTimeInMillis() - System.currentTimeMillis() - delay) < 5000);

        BottomNavigationView navView = activity.findViewById(R.id.nav_view);
        assertEquals(5, navView.getMenu().size());
        assertEquals(R.id.navigation_home, Navigation.findNavController(activity, R.id.nav_host_fragment_activity_master)
                .getCurrentDestination().getId());
        // Philippians 4:6 is what the card shows when no dailyVerse preference is stored.
        assertEquals("Philippians 4:6", ((TextView) activity.findViewById(R.id.sub_text)).getText().toString());
        FrameLayout ads = activity.findViewById(R.id.ad_view_container);
        assertTrue(ads.getChildAt(0) instanceof AdView);

        // From here the test only prints the action bar title, each tab with a marker on the
        // checked one, and the three card texts; nothing is asserted.
        CharSequence title = ((AppCompatActivity) activity).getSupportActionBar().getTitle();
        System.out.println("Action bar: " + title);
        for (int i = 0; i < navView.getMenu().size(); i++) {
            System.out.println("Tab " + (i + 1) + ": " + navView.getMenu().getItem(i).getTitle()
                    + (navView.getMenu().getItem(i).isChecked() ? " (shown)" : ""));
        }
        for (int id : new int[]{R.id.primary_text, R.id.sub_text, R.id.supporting_text}) {
            System.out.println(((TextView) activity.findViewById(id)).getText());
        }
    }
}
