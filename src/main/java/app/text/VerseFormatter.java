/*
 * Turns stored verse markup into styled text through HtmlUtils.fromHtml, and does nothing else.
 */
package app.text;

import helpers.HtmlUtils;

/**
 * Makes a verse from the database ready for the verse dialog: its markup is rendered.
 */
public class VerseFormatter {

    public static CharSequence format(String verseText) {
        return HtmlUtils.fromHtml(verseText);
    }
}
