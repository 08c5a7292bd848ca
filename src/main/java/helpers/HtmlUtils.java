/*
 * One shared call that turns HTML strings into Spanned text through HtmlCompat, which works on
 * every Android version.
 */
package helpers;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

public class HtmlUtils {

    /**
     * Renders the HTML into styled text, in legacy mode (blocks separated by blank lines).
     */
    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
