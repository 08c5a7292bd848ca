/*
 * A text view that takes its line height from its text appearance, when the theme's
 * textAppearanceLineHeightEnabled flag allows it (default true). At construction the context is
 * wrapped with any Material theme overlay, and then the view's own attributes are checked first. A
 * line height set there wins, and only otherwise is the android:textAppearance resource searched
 * for one. Later setTextAppearance calls apply the new appearance's line height directly, without
 * that own-attribute check.
 */
package app.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class ThemeAwareTextView extends AppCompatTextView {
    public ThemeAwareTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.textViewStyle);
    }

    public ThemeAwareTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // The overlay-wrapped context goes to super, so getContext() in applyStyle returns it and
        // its theme is the one that gets resolved.
        super(MaterialThemeOverlay.wrap(context, attributeSet, defStyleAttr, 0), attributeSet, defStyleAttr);
        applyStyle(attributeSet, defStyleAttr, 0);
    }

    private void applyLineHeight(Resources.Theme theme, int resId) {
        TypedArray attributes = theme.obtainStyledAttributes(resId, R.styleable.MaterialTextAppearance);
        int lineHeight = readFirstAttribute(getContext(), attributes,
                R.styleable.MaterialTextAppearance_lineHeight, R.styleable.MaterialTextAppearance_android_lineHeight);
        // The array is recycled before setLineHeight. A negative result means neither attribute
        // was set, so the current line height is kept.
        attributes.recycle();
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }

    private static boolean isLineHeightEnabled(Context context) {
        return MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true);
    }

    private static int readStyleResId(Resources.Theme theme, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray attributes = theme.obtainStyledAttributes(attributeSet, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        // -1 marks that no text appearance is given, and applyStyle checks for it before reading
        // any line height.
        int resourceId = attributes.getResourceId(R.styleable.MaterialTextView_android_textAppearance, -1);
        attributes.recycle();
        return resourceId;
    }

    private void applyStyle(AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (isLineHeightEnabled(context)) {
            Resources.Theme theme = context.getTheme();
            if (!hasOwnLineHeight(context, theme, attributeSet, defStyleAttr, defStyleRes)) {
                int appearanceResId = readStyleResId(theme, attributeSet, defStyleAttr, defStyleRes);
                if (appearanceResId != -1) {
                    applyLineHeight(theme, appearanceResId);
                }
            }
        }
    }

    // Returns the first of the given attributes that resolves to a non-negative size, or -1.
    private static int readFirstAttribute(Context context, TypedArray typedArray, int... indices) {
        int result = -1;
        // The loop stops at the first non-negative size. With lineHeight unset and
        // android:lineHeight at 24px, the first pass yields -1 and the second yields 24, which is
        // returned.
        for (int index = 0; index < indices.length && result < 0; index++) {
            result = MaterialResources.getDimensionPixelSize(context, typedArray, indices[index], -1);
        }
        return result;
    }

    /**
     * True when the view's own attributes or default style give a line height.
     */
    private static boolean hasOwnLineHeight(Context context, Resources.Theme theme, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray attributes = theme.obtainStyledAttributes(attributeSet, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        int lineHeight = readFirstAttribute(context, attributes,
                R.styleable.MaterialTextView_lineHeight, R.styleable.MaterialTextView_android_lineHeight);
        attributes.recycle();
        // Any non-negative size counts as set, zero included.
        return lineHeight != -1;
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (isLineHeightEnabled(context)) {
            // Unlike construction, the view's own line height is not checked here, so the
            // appearance's value replaces it.
            applyLineHeight(context.getTheme(), resId);
        }
    }
}
