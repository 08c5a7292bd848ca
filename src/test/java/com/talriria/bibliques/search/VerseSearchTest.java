package com.talriria.bibliques.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.talriria.bibliques.R;
import com.talriria.bibliques.activities.MasterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VerseSearchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MasterActivity open(Intent link) {
        assertEquals(MasterActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        MasterActivity activity = Robolectric.buildActivity(MasterActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private SearchResultsActivity search(String query) throws InterruptedException {
        Intent intent = new Intent(app, SearchResultsActivity.class).putExtra("query", query);
        SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        // Waits up to 200 rounds of 20 ms, about four seconds. The main looper is idled each round
        // so posted results can fill the list and hide the progress view.
        for (int i = 0; i < 200 && activity.findViewById(R.id.progress).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void verseLinkShowsTheVerseAndOkClosesTheActivity() {
        MasterActivity activity = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("bibliques://verse?chapter=John&chapter_num=3&positions=16")));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("John 3:16", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("For God so loved the world"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK finishes the activity, so a link opened from outside closes after reading.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkWithoutChapterShowsNoDialog() {
        // Without the chapter parameter, no dialog is built.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("bibliques://verse?chapter_num=3&positions=16")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void searchListsTheMatchingVersesAndLoadsTheBanner() throws Exception {
        // The title drops the trailing space, and only one verse matches in this data.
        SearchResultsActivity activity = search("shepherd ");
        assertEquals("Searched for `shepherd'", activity.getTitle().toString());
        ListView list = activity.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Psalms 23:1 The LORD is my shepherd; I shall not want.", list.getAdapter().getItem(0));
        assertTrue(((FrameLayout) activity.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);

        // The action bar's home button finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchLeavesHeadingsOut() throws Exception {
        // The progress view is gone and the list is empty, so the search completed and matched
        // nothing.
        SearchResultsActivity activity = search("teacher of the law");
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(0, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void suggestionsCarryVerseLinksThatOpenTheVerse() {
        // The authority must be registered for the resolver query to reach the provider.
        assertNotNull(app.getPackageManager().resolveContentProvider("com.talriria.bibliques.Suggestion", 0));
        Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://com.talriria.bibliques.Suggestion/search_suggest_query/Timothy"), null, null, null, null);
        // The last path segment is the query text; Timothy gives two rows.
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertTrue(cursor.getString(cursor.getColumnIndexOrThrow("suggest_text_1")).startsWith("Paul, an apostle"));
        String link = cursor.getString(cursor.getColumnIndexOrThrow("suggest_intent_data"));
        // The book name is percent-encoded in the link, and row ids start at 0.
        assertEquals("bibliques://verse?chapter=2%20Corinthians&chapter_num=1&positions=1", link);
        assertEquals(0, cursor.getLong(cursor.getColumnIndexOrThrow("_id")));

        // Opening the suggestion's link shows the same verse dialog as a direct link.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2 Corinthians 1:1", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Paul, an apostle"));
    }
}
