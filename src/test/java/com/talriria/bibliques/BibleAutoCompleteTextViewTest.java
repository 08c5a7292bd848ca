/*
 * Checks when BibleAutoCompleteTextView starts filtering, counted by a subclass that overrides
 * performFiltering and then calls through.
 */
package com.talriria.bibliques;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BibleAutoCompleteTextViewTest {

    /** Counts the filtering that the view starts. */
    private static class CountingView extends BibleAutoCompleteTextView {
        int filtered;

        CountingView(Activity activity) {
            super(activity, null);
        }

        @Override
        protected void performFiltering(CharSequence text, int keyCode) {
            filtered++;
            super.performFiltering(text, keyCode);
        }
    }

    @Test
    public void filtersOnFirstShowAndAgainOnRefocusUntilFocusIsLost() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountingView view = new CountingView(activity);
        view.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"John 3:16"}));
        activity.setContentView(view);
        // The text is still empty, so the view must treat empty text as enough to filter.
        assertTrue(view.enoughToFilter());

        view.onFocusChanged(true, View.FOCUS_DOWN, null);
        // Gaining focus before the drop-down has ever shown starts no filtering.
        assertEquals(0, view.filtered);
        view.showDropDown();
        view.showDropDown();
        // Only the first showDropDown filters; the second adds nothing.
        assertEquals(1, view.filtered);
        view.onFocusChanged(true, View.FOCUS_DOWN, null);
        // Once the drop-down has shown, a refocus while still focused filters again.
        assertEquals(2, view.filtered);

        view.onFocusChanged(false, View.FOCUS_DOWN, null);
        view.onFocusChanged(true, View.FOCUS_DOWN, null);
        // Losing focus resets this: the next focus gain does not filter, but the next showDropDown
        // does.
        assertEquals(2, view.filtered);
        view.showDropDown();
        assertEquals(3, view.filtered);
    }
}
