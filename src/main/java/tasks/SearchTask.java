/*
 * Runs a text search off the main thread and shows the results: doInBackground prepares the
 * database, walks the cursor from searchText and builds one string per matching verse;
 * onPostExecute, on the main thread, puts them in the list view and hides the progress view by id.
 * The activity must still hold both views when the search ends.
 */
package tasks;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;

import app.storage.BibleDatabase;

/**
 * Searches the verses in the background, then fills the list with the matches as
 * "Book chapter:verse text" and hides the progress bar.
 */
public class SearchTask extends AsyncTask<Void, Void, ArrayList<String>> {
    private final Activity activity;
    private final String query;
    private final int listId;
    private final int progressId;

    public SearchTask(Activity activity, String query, int option, int listId, int progressId) {
        this.activity = activity;
        this.query = query;
        this.listId = listId;
        this.progressId = progressId;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... params) {
        ArrayList<String> verses = new ArrayList<String>();
        BibleDatabase database = new BibleDatabase(activity);
        try {
            database.prepareDatabase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
        Cursor cursor = database.searchText(query);
        while (cursor.moveToNext()) {
            // Example: chapter_id 8600, chapter_num 1 and position 3 give "Colossians 1:3 " plus
            // the text; an id that getTitleById does not know gives an empty title, so the row
            // starts with a space.
            verses.add(database.getTitleById(cursor.getInt(cursor.getColumnIndexOrThrow("chapter_id")))
                    + " " + cursor.getString(cursor.getColumnIndexOrThrow("chapter_num"))
                    + ":" + cursor.getString(cursor.getColumnIndexOrThrow("position"))
                    + " " + cursor.getString(cursor.getColumnIndexOrThrow("text")));
        }
        // The cursor is closed before the database that produced it.
        cursor.close();
        database.close();
        return verses;
    }

    @Override
    protected void onPostExecute(ArrayList<String> verses) {
        ListView list = activity.findViewById(listId);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, verses));
        activity.findViewById(progressId).setVisibility(View.GONE);
    }
}
