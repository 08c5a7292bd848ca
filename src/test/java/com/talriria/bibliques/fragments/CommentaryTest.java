/*
 * Drives the commentary tab. It opens on the current book and chapter, and a book grid and a
 * chapter grid change them. Leaving the tab saves the chapter and text size to the UserBibleInfo
 * preferences, and reopening it restores them. The share menu sends the chapter's commentary. The
 * fragment keeps its reading position in a static BibleState, which setup replaces before each
 * launch, and the WebView content is read back from Robolectric's record of the last loadData
 * call.
 */
package com.talriria.bibliques.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.talriria.bibliques.R;
import com.talriria.bibliques.activities.AppStartTest;

import model.BibleState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommentaryTest {
    private Activity activity;

    @Before
    public void start() throws Exception {
        // The state is static, so replacing it gives each test a fresh position rather than one an
        // earlier test changed.
        CommentaryFragment.state = new BibleState();
        // Stored before launch so the fragment applies 19 as the WebView's default font size.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .edit().putInt("fontsize", 19).commit();
        activity = AppStartTest.launch();
    }

    private String shownCommentary() {
        // The commentary is loaded as Base64 data, so it is decoded before searching it for text.
        String data = shadowOf((WebView) activity.findViewById(R.id.mainListView)).getLastLoadData().data;
        return new String(Base64.decode(data, Base64.DEFAULT));
    }

    private String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void pick(String item) {
        GridView grid = activity.findViewById(R.id.gridview);
        // Finds the item's index in the adapter and clicks it with a null view, so the fragment's
        // handler must work from the position alone. Idling lets the resulting reload run.
        int position = ((android.widget.ArrayAdapter<String>) grid.getAdapter()).getPosition(item);
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabShowsTheCurrentChapterAtTheStoredSize() {
        AppStartTest.openTab(activity, R.id.navigation_commentary);
        assertEquals("Genesis \u25BC", label(R.id.current_book));
        assertEquals("Genesis 1 \u25BC", label(R.id.chapter));
        assertTrue(shownCommentary().contains("God speaks and what he says comes to be."));
        assertEquals(19, ((WebView) activity.findViewById(R.id.mainListView)).getSettings().getDefaultFontSize());
    }

    @Test
    public void pickersChooseTheBookAndTheChapter() {
        CommentaryFragment fragment = (CommentaryFragment) AppStartTest.openTab(activity, R.id.navigation_commentary);
        // A click before any grid has been opened must leave the chapter on Genesis 1.
        fragment.onItemClick(null, null, 0, 0);
        assertEquals("Genesis 1 \u25BC", label(R.id.chapter));

        activity.findViewById(R.id.current_book).performClick();
        GridView grid = activity.findViewById(R.id.gridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The book grid holds 78 cells. Cell 55 is blank and its text view is invisible, so blank
        // cells are padding that shows nothing.
        assertEquals(78, grid.getAdapter().getCount());
        assertEquals("Matthew", grid.getAdapter().getItem(1));
        assertEquals("", grid.getAdapter().getItem(55));
        assertEquals(View.INVISIBLE, grid.getAdapter().getView(55, null, grid).findViewById(R.id.text1).getVisibility());
        pick("John");
        assertEquals("John \u25BC", label(R.id.current_book));
        assertEquals("John 1 \u25BC", label(R.id.chapter));
        assertTrue(shownCommentary().contains("The Word who was with God"));

        activity.findViewById(R.id.chapter).performClick();
        grid = activity.findViewById(R.id.gridview);
        // The chapter grid lists the chapters of the current book, which is two for John in this
        // data.
        assertEquals(2, grid.getAdapter().getCount());
        pick("John 3");
        assertEquals("John 3 \u25BC", label(R.id.chapter));
        assertTrue(shownCommentary().contains("Nicodemus learns that a man must be born again."));
    }

    @Test
    public void readingPositionIsSavedOnStopAndRestored() {
        AppStartTest.openTab(activity, R.id.navigation_commentary);
        // The shared state is changed directly. Switching to Home stops the fragment, and that is
        // when it writes the position.
        CommentaryFragment.state.setCurrentBook("Psalms");
        CommentaryFragment.state.setCurrentChapter("Psalms 1");
        CommentaryFragment.state.setTextSize(22);
        AppStartTest.openTab(activity, R.id.navigation_home);
        SharedPreferences saved = activity.getSharedPreferences("UserBibleInfo", Context.MODE_PRIVATE);
        assertEquals("Psalms 1", saved.getString("currentCommentaryChapter", null));
        assertEquals(22, saved.getInt("mainViewTextSize", 0));

        // A fresh state then proves that the book, the size and the text come back from the saved
        // preferences rather than from memory.
        CommentaryFragment.state = new BibleState();
        AppStartTest.openTab(activity, R.id.navigation_commentary);
        assertEquals("Psalms \u25BC", label(R.id.current_book));
        assertEquals(22, CommentaryFragment.state.getTextSize());
        assertTrue(shownCommentary().contains("Two ways are set side by side"));
    }

    @Test
    public void shareSendsTheCommentaryWithTheStoreLink() {
        AppStartTest.openTab(activity, R.id.navigation_commentary);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the book, the chapter, a blank line and the commentary, and
        // ends with the store link on its own line.
        assertTrue(shared.startsWith("Genesis\nGenesis 1\n\nGenesis 1"));
        assertTrue(shared.contains("God speaks and what he says comes to be."));
        assertTrue(shared.endsWith("Get the Bibliques app:\nhttp://play.google.com/store/apps/details?id=com.talriria.bibliques"));
    }
}
