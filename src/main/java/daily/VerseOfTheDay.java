/*
 * Loads the day's verse on demand: reads the stored index, prepares and opens the verse database,
 * looks up the reference at that index and closes the database, keeping only the reference and
 * text.
 */
package daily;

import android.content.Context;

import java.io.IOException;

import app.storage.BibleDatabase;
import app.verses.BibleVerses;

/**
 * The verse of the day: BibleVerses.references at the index stored as "dailyVerse" in "MyPrefs"
 * (1 when none is stored), read from the verse database.
 */
public class VerseOfTheDay {
    private final String reference;
    private final String text;

    private VerseOfTheDay(String reference, String text) {
        this.reference = reference;
        this.text = text;
    }

    public static VerseOfTheDay from(Context context) {
        int dailyVerse = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getInt("dailyVerse", 1);
        BibleDatabase database = new BibleDatabase(context);
        try {
            database.prepareDatabase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        database.openDatabase();
        // The index must lie within BibleVerses.references; the lookup returns the formatted
        // reference first and the verse text second, as "John 3:16" for "John_3_16".
        String[] verse = database.getVerseWithReference(BibleVerses.references[dailyVerse]);
        database.close();
        return new VerseOfTheDay(verse[0], verse[1]);
    }

    public String getReference() {
        return reference;
    }

    public String getText() {
        return text;
    }
}
