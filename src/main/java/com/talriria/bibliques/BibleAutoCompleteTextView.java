/*
 * An autocomplete field that filters on any text, even empty text. It re-runs filtering when its
 * drop-down first opens and when focus returns to a field whose drop-down was open.
 */
package com.talriria.bibliques;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class BibleAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    /**
     * Set when the drop-down is first shown, and cleared only when focus is lost.
     */
    private boolean dropDownShown = false;

    public BibleAutoCompleteTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    // Filtering is allowed for any input, including empty text.
    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && dropDownShown) {
            performFiltering(getText(), 0);
        } else {
            if (focused) {
                // Gaining focus with no earlier drop-down does nothing; only losing focus resets
                // the flag.
                return;
            }
            dropDownShown = false;
        }
    }

    @Override
    public void showDropDown() {
        super.showDropDown();
        if (dropDownShown) {
            return;
        }
        dropDownShown = true;
        performFiltering(getText(), 0);
    }
}
