/*
 * Background job that picks the day's verse, records it and, when allowed, notifies the user about
 * it. It stores the index first and then has VerseOfTheDay.from read it back, so both must use the
 * same preference file and key.
 */
package com.talriria.bibliques.worker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.talriria.bibliques.R;
import com.talriria.bibliques.activities.MasterActivity;

import java.util.Calendar;

import app.notifications.NotificationHelper;
import app.verses.BibleVerses;
import daily.VerseOfTheDay;

/**
 * Picks the day's verse, stores its index as "dailyVerse" in "MyPrefs" and, unless
 * "notificationsPref" is off, posts it on the verses channel. Tapping the notification opens
 * MasterActivity with the verse as the extras "titl" and "messag".
 */
public class DailyVersesWorker extends Worker {

    public DailyVersesWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // One verse a day, taken in turn from the list by the day of the year.
        int dailyVerse = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % BibleVerses.references.length;
        // With 30 references, day 45 gives index 15; DAY_OF_YEAR starts at 1, so index 0 comes
        // only on days that are multiples of the list length.
        SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // commit writes before returning, and the index is stored even when notifications are off,
        // so the app still has the day's verse.
        prefs.edit().putInt("dailyVerse", dailyVerse).commit();
        if (!prefs.getBoolean("notificationsPref", true)) {
            return Result.success();
        }
        // Reads back the index stored above.
        VerseOfTheDay verse = VerseOfTheDay.from(context);
        Intent intent = new Intent(context, MasterActivity.class);
        intent.putExtra("titl", verse.getReference());
        intent.putExtra("messag", verse.getText());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The fixed id 1 makes each day's notification replace the previous one.
        new NotificationHelper(context).notify(1, context.getString(R.string.VERSES_CHANNEL_ID),
                verse.getReference(), verse.getText(), intent);
        return Result.success();
    }
}
