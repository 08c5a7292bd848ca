/*
 * Robolectric tests of the verse database and the screens built on it. UI tests start the app
 * through AppStartTest and switch bottom-navigation tabs; data tests go through openBible.
 * Expectations rest on the bundled data, such as Genesis 1 having 31 verses and Psalms 150
 * chapters.
 */
package app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.talriria.bibliques.R;
import com.talriria.bibliques.activities.AppStartTest;

import model.Highlight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BibleDataTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private BibleDatabase openBible() throws Exception {
        BibleDatabase database = new BibleDatabase(app);
        // Same order as the app uses: prepare, then open, then create the highlights table that
        // the highlight tests need.
        database.prepareDatabase();
        database.openDatabase();
        database.createHighlightsTable();
        return database;
    }

    private static void assertBoldNumber(CharSequence row, String number) {
        Spanned verse = (Spanned) row;
        // Only the first StyleSpan is checked: it must be bold and cover exactly the number, so
        // "31" spans 0 to 2 in "31. ...".
        StyleSpan bold = verse.getSpans(0, verse.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals(0, verse.getSpanStart(bold));
        assertEquals(number.length(), verse.getSpanEnd(bold));
        assertTrue(row.toString().startsWith(number + ". "));
    }

    @Test
    public void bibleTabShowsThePassageWithBoldVerseNumbers() throws Exception {
        Activity activity = AppStartTest.launch();
        AppStartTest.openTab(activity, R.id.navigation_bible);
        ListView passage = activity.findViewById(R.id.passage_list);
        // The tab shows BibleState's default passage, Genesis 1, one row per verse.
        assertEquals(31, passage.getAdapter().getCount());
        assertBoldNumber((CharSequence) passage.getAdapter().getItem(0), "1");
        assertEquals("1. In the beginning God created the heaven and the earth.", passage.getAdapter().getItem(0).toString());
        assertBoldNumber((CharSequence) passage.getAdapter().getItem(30), "31");
    }

    @Test
    public void favouritesTabListsTheTableOrShowsTheNotice() throws Exception {
        Activity activity = AppStartTest.launch();
        AppStartTest.openTab(activity, R.id.navigation_bookmark);
        TextView notice = activity.findViewById(R.id.txtNoBookmark);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // The notice text ends with a newline, and the list is present but empty.
        assertEquals("You have no favourites yet.\n", notice.getText().toString());
        assertEquals(0, ((ListView) activity.findViewById(R.id.menu_list)).getAdapter().getCount());

        FavouritesDatabase favourites = new FavouritesDatabase(app);
        favourites.addFavourite("John 3:16", "For God so loved the world");
        favourites.addFavourite("Psalms 23:1", "The LORD is my shepherd");
        favourites.addFavourite("Psalms 23:1", "The LORD is my shepherd; I shall not want.");
        // Deleting by title removes both Psalms entries, leaving only John 3:16.
        favourites.deleteFavourite("Psalms 23:1");
        // Leaving and reopening the tab is what reloads the list from the table.
        AppStartTest.openTab(activity, R.id.navigation_home);
        AppStartTest.openTab(activity, R.id.navigation_bookmark);
        ListView list = activity.findViewById(R.id.menu_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("John 3:16", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("For God so loved the world", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        assertEquals(View.GONE, ((TextView) activity.findViewById(R.id.txtNoBookmark)).getVisibility());

        NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment_activity_master);
        navController.navigate(R.id.navigation_settings);
        // Each navigation takes effect only once the main looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();
        navController.popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        // Returning from settings reloads the list without duplicating the row.
        assertEquals(1, ((ListView) activity.findViewById(R.id.menu_list)).getAdapter().getCount());
    }

    @Test
    public void highlightsAreStoredFoundAndUpdated() throws Exception {
        BibleDatabase database = openBible();
        // Nothing is stored yet, so the lookup gives null rather than an empty highlight.
        assertNull(database.getHighlight(new Highlight(0, "John", 3, 16, 0)));
        database.insertHighlight(new Highlight(0, "John", 3, 16, 1));
        // The probe carries highlight 0, yet the stored row with 1 comes back, so the value is not
        // part of the lookup.
        Highlight stored = database.getHighlight(new Highlight(0, "John", 3, 16, 0));
        assertEquals(1, stored.getHighlight());
        assertTrue(database.isHighlighted(stored));
        assertNull(database.getHighlight(new Highlight(0, "John", 3, 17, 0)));

        assertEquals(1, database.updateHighlight(new Highlight(stored.getId(), "John", 3, 16, 0)));
        // isHighlighted reads the table: stored still holds 1, yet the updated row makes the
        // result false.
        assertFalse(database.isHighlighted(stored));
        // No row has that id, so nothing changes and 0 comes back.
        assertEquals(0, database.updateHighlight(new Highlight(stored.getId() + 1, "John", 3, 16, 1)));
    }

    @Test
    public void versesAreFoundByReferenceOfEveryShape() throws Exception {
        BibleDatabase database = openBible();
        // References join book, chapter and verse with underscores; the result gives "Book
        // chapter:verse" and the text.
        String[] john = database.getVerseWithReference("John_3_16");
        assertEquals("John 3:16", john[0]);
        assertTrue(john[1].startsWith("For God so loved the world"));
        // A book name with a leading number and a space still parses.
        assertEquals("2 Peter 3:9", database.getVerseWithReference("2 Peter_3_9")[0]);
        String[] timothy = database.getVerseWithReference("1 Timothy_1_15");
        assertEquals("1 Timothy 1:15", timothy[0]);
        assertTrue(timothy[1].startsWith("This is a faithful saying"));
    }

    @Test
    public void bookAndChapterLookups() throws Exception {
        BibleDatabase database = openBible();
        assertArrayEquals(new int[]{1, 2, 3}, database.getChapterNumbers("Titus"));
        assertEquals(150, database.getChapterNum("Psalms"));
        // An unknown book gives 0 chapters, and an unknown id an empty title, instead of failing.
        assertEquals(0, database.getChapterNum("Psalm"));
        assertEquals("Colossians", database.getTitleById(8600));
        assertEquals("", database.getTitleById(1));
        // Only chapters with commentary are listed, so John 2 is absent.
        assertArrayEquals(new String[]{"John 1", "John 3"}, database.getCommentaryChapterTitles("John"));
        String[] unknown = database.getCommentaryChapterTitles("Psalm");
        // For an unknown book the result is instead the list of all 66 book names, starting with
        // Genesis.
        assertEquals(66, unknown.length);
        assertEquals("Genesis", unknown[0]);
    }
}
