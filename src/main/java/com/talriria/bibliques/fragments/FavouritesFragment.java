/*
 * Lists the saved bookmarks from the favourites database. onCreate opens the database once for the
 * fragment. Each onCreateView then queries every row of the favourites table, turns each title and
 * message into a Bookmark, and hands the list to a BookmarkAdapter on the ListView. When the table
 * is empty, a scrollable message from the resources is shown in place of rows.
 */
package com.talriria.bibliques.fragments;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.talriria.bibliques.R;

import app.storage.FavouritesDatabase;
import verses.Bookmark;

import helpers.BookmarkAdapter;

import java.io.IOException;
import java.util.ArrayList;

public class FavouritesFragment extends Fragment {

   BookmarkAdapter bookmarkAdapter;
    ListView listView;
    /**
     * Created with the fragment and refilled in onCreateView; the adapter receives this same list.
     */
    ArrayList<Bookmark> bookmarks=new ArrayList<Bookmark>();
    Context context;
    TextView emptyView;
    private SQLiteDatabase database;
    private FavouritesDatabase bookmarkDb;

    int scrollPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Database Setup

        bookmarkDb = new FavouritesDatabase(getActivity());

        // An IOException while making sure the database exists becomes an Error; an SQLException
        // from opening it is rethrown unchanged.
        try {
            bookmarkDb.ensureDatabaseExists();
            try {
                bookmarkDb.openDatabase();
            } catch (SQLException e) {
                throw e;
            }
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Only the title is shown in the action bar, and it is set to the bookmark title string.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(getActivity().getResources().getString(R.string.bookmarktitle));

        View rootView = inflater.inflate(R.layout.main_activity, container, false);

        emptyView= rootView.findViewById(R.id.txtNoBookmark);

        context = getActivity();

            database = bookmarkDb.getWritableDatabase();
            // The cursor is read to the end below and closed before the view is returned.
            Cursor cursor = database.rawQuery("SELECT * FROM favourites", null);

        // The message is shown only when the table is empty; otherwise emptyView keeps the
        // visibility set in the layout.
        if (cursor.getCount() == 0) {

            String line =getResources().getString(R.string.noBookmark);
            // The HTML resource is rendered to styled text, then joined to a newline as a plain
            // String, so any styling is dropped.
            emptyView.setText(HtmlCompat.fromHtml(line, HtmlCompat.FROM_HTML_MODE_LEGACY)+"\n");
            emptyView.setVisibility(View.VISIBLE);

            //Make sure your TextView is scrollable
            emptyView.setMovementMethod(new ScrollingMovementMethod());
        }

        // The list outlives the view, so a view recreated from the back stack starts it afresh.
        bookmarks.clear();
        // moveToFirst returns false on an empty cursor, so the loop body runs only when at least
        // one row exists.
        if (cursor.moveToFirst()) {
            do {
                cursor.getInt(cursor
                        .getColumnIndexOrThrow("id"));
                // If the title column is missing, getColumnIndexOrThrow throws; message is looked
                // up with getColumnIndex.
                String title = cursor.getString(cursor
                            .getColumnIndexOrThrow("title"));
                    String message = cursor.getString(cursor.getColumnIndex("message"));

                Bookmark bookmark = new Bookmark(title,
                               message);

                bookmarks.add(bookmark);

            } while (cursor.moveToNext());
        }
        cursor.close();

        listView = rootView.findViewById(R.id.menu_list);
        bookmarkAdapter=new BookmarkAdapter(context,  bookmarks);

        listView.setAdapter(bookmarkAdapter);

        bookmarkAdapter.notifyDataSetChanged();

        return rootView;
    }

}
