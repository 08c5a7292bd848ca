/*
 * Checks when ThemeAwareTextView takes its line height from a text appearance: only when the theme
 * allows it, and never over a line height set on the view itself. Views are built in a themed
 * context from a Robolectric attribute set.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeAwareTextViewTest {
    /**
     * Line heights the test resources are expected to produce from the appearance style and from
     * the view's own attribute.
     */
    private static final int APPEARANCE_LINE_HEIGHT = 200;
    private static final int OWN_LINE_HEIGHT = 100;

    private static ThemeAwareTextView view(int theme, boolean ownLineHeight) {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
        org.robolectric.android.AttributeSetBuilder attributes = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textAppearance, "@style/TestStyleWithLineHeight");
        if (ownLineHeight) {
            // The view's own lineHeight attribute, which must win over the appearance.
            attributes.addAttribute(R.attr.lineHeight, "@dimen/material_text_view_test_line_height_override");
        }
        AttributeSet set = attributes.build();
        return new ThemeAwareTextView(context, set);
    }

    @Test
    public void appearanceLineHeightAppliesUnlessTheViewSetsOne() {
        assertEquals(APPEARANCE_LINE_HEIGHT, view(R.style.TestThemeWithLineHeight, false).getLineHeight());
        assertEquals(OWN_LINE_HEIGHT, view(R.style.TestThemeWithLineHeight, true).getLineHeight());
    }

    @Test
    public void disabledThemeFlagLeavesTheLineHeight() {
        // The disabled theme only has to differ from the appearance height; no exact value is
        // expected.
        assertNotEquals(APPEARANCE_LINE_HEIGHT, view(R.style.TestThemeWithLineHeightDisabled, false).getLineHeight());
    }

    @Test
    public void setTextAppearanceAppliesTheAppearanceLineHeight() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.TestThemeWithLineHeight);
        ThemeAwareTextView view = new ThemeAwareTextView(context, null);
        // Without attributes, nothing applies the appearance until setTextAppearance is called.
        assertNotEquals(APPEARANCE_LINE_HEIGHT, view.getLineHeight());
        view.setTextAppearance(context, R.style.TestStyleWithLineHeight);
        assertEquals(APPEARANCE_LINE_HEIGHT, view.getLineHeight());
    }
}
