/*
 * Content provider that answers search-suggestion queries over the bundled Bible database; insert,
 * update, delete and getType do nothing. Each query opens its own database and runs a text search
 * on the URI's last path segment. It copies the hits into an in-memory cursor with the standard
 * suggestion id, text and intent-data columns, then closes the database.
 */
package com.talriria.bibliques;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.net.Uri;

import app.storage.BibleDatabase;
import app.verses.Logger;

import java.io.IOException;

public class Suggestion extends ContentProvider {
    private BibleDatabase database;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        Logger.debug("com.talriria.bibliques$Suggestion", "oncreate");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A new database helper is created and opened on every query, replacing the field, and is
        // closed once the results are built.
        database = new BibleDatabase(getContext());
        try {
            database.prepareDatabase();
        } catch (IOException e) {
            // A failure to prepare the database file becomes an Error rather than an empty result.
            throw new Error("Unable to create database");
        }
        try {
            database.openDatabase();
            Logger.debug("com.talriria.bibliques$Suggestion", "uri: " + uri);
            // The search text is the last path segment of the query URI.
            String query = uri.getLastPathSegment();
            try {
                String[] columns = {"_id", "suggest_text_1", "suggest_intent_data"};
                MatrixCursor cursor = new MatrixCursor(columns);
                // One row per matching verse; its intent data is the verse link that
                // MasterActivity opens.
                Cursor verses = database.searchText(query);
                while (verses.moveToNext()) {
                    String chapter = database.getTitleById(verses.getInt(verses.getColumnIndexOrThrow("chapter_id")));
                    // Only the chapter title is URI-encoded; the chapter_num and position values
                    // are appended exactly as read.
                    String link = "bibliques://verse?chapter=" + Uri.encode(chapter)
                            + "&chapter_num=" + verses.getString(verses.getColumnIndexOrThrow("chapter_num"))
                            + "&positions=" + verses.getString(verses.getColumnIndexOrThrow("position"));
                    // The row id is the row count before adding, so ids run 0, 1, 2 in result
                    // order.
                    cursor.addRow(new Object[]{cursor.getCount(), verses.getString(verses.getColumnIndexOrThrow("text")), link});
                }
                verses.close();
                return cursor;
            } catch (Exception e) {
                Logger.error("com.talriria.bibliques$Suggestion", "query", e);
                return null;
            } finally {
                database.close();
            }
        } catch (SQLException e) {
            throw e;
        }
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
