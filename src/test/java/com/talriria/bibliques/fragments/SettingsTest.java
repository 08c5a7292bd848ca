/*
 * Covers the settings screen inside its tab. The font-size dialog previews the size in a WebView
 * and saves it only on OK. Share and rate build the right intents, and the notifications switch
 * writes notificationsPref. The static buildHtml turns its arguments into the preview page. Setup
 * launches the app, stores a size of 18 and then opens the tab, so the dialog starts from 18. The
 * buildHtml test changes private static fields of SettingsFragment by reflection and restores them
 * in finally blocks, so later tests see the defaults.
 */
package com.talriria.bibliques.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.talriria.bibliques.R;
import com.talriria.bibliques.activities.AppStartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Activity activity;
    private PreferenceFragmentCompat preferences;
    private SharedPreferences prefs;

    @Before
    public void openSettings() throws Exception {
        activity = AppStartTest.launch();
        prefs = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        prefs.edit().putInt("fontsize", 18).commit();
        // The tab's fragment is only a host; the preference list is its child fragment in the
        // settings container.
        preferences = (PreferenceFragmentCompat) AppStartTest.openTab(activity, R.id.navigation_settings)
                .getChildFragmentManager().findFragmentById(R.id.settings);
    }

    private String previewed(AlertDialog dialog) {
        // The preview is loaded with a base URL, so the last loadDataWithBaseURL call holds the
        // page.
        return shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    private String sharedText() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void fontSizeDialogPreviewsAndOkSavesTheSize() {
        preferences.findPreference("fontsize").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(previewed(dialog).contains("font-size: 18pt"));
        assertTrue(previewed(dialog).contains("Be careful for nothing"));
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(30);
        // Moving the seek bar rebuilds the preview at once, before anything is saved.
        assertTrue(previewed(dialog).contains("font-size: 30pt"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, prefs.getInt("fontsize", 0));
        // OK stores the size under fontsize and also under a key suffixed with the current
        // translation.
        assertEquals(30, prefs.getInt("fontsize-" + SettingsFragment.translation, 0));

        preferences.findPreference("fontsize").performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(40);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel drops the 40 the bar was moved to and keeps 30.
        assertEquals(30, prefs.getInt("fontsize", 0));

        AppStartTest.openTab(activity, R.id.navigation_home);
        // The home card picks up the new size when its tab is shown again.
        assertEquals(30f, ((TextView) activity.findViewById(R.id.supporting_text)).getTextSize(), 0.01f);
    }

    @Test
    public void shareSendsTheStoreLink() {
        preferences.findPreference("share").performClick();
        assertEquals("Get the Bibliques app: http://play.google.com/store/apps/details?id=com.talriria.bibliques", sharedText());
    }

    private void handle(String uri) {
        // Registers an activity for exactly this view intent. With checkActivities on,
        // startActivity fails for any intent that no activity resolves.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.Viewer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void rateOpensTheMarketOrElseTheWebPage() {
        // At first only the web address resolves, so rate shows the thanks toast and falls back to
        // the http page. Once the market intent also resolves, that one is started instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        handle("http://play.google.com/store/apps/details?id=com.talriria.bibliques");
        preferences.findPreference("rate").performClick();
        assertEquals("Thank you for rating Bibliques!", ShadowToast.getTextOfLatestToast());
        assertEquals("http", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        handle("market://details?id=com.talriria.bibliques");
        preferences.findPreference("rate").performClick();
        assertEquals("market://details?id=com.talriria.bibliques", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void notificationSwitchTurnsOffAndOnAgain() {
        SwitchPreference notifications = preferences.findPreference("notifications");
        assertTrue(notifications.isChecked());
        notifications.performClick();
        // Each click flips both the stored value and the switch. The defaults are the opposite of
        // the expected values, so a missing key fails the check.
        assertFalse(prefs.getBoolean("notificationsPref", true));
        assertFalse(notifications.isChecked());
        notifications.performClick();
        assertTrue(prefs.getBoolean("notificationsPref", false));
        assertTrue(notifications.isChecked());
    }

    private static void set(String field, Object value) throws Exception {
        // Looks up a private static field of SettingsFragment by name; passing null to set works
        // because the field is static.
        Field f = SettingsFragment.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    public void buildHtmlRules() throws Exception {
        try {
            set("scaleFontSize", true);
            set("scale", 1.5f);
            set("defaultScale", 1.0f);
            set("fontSize", 15);
            // With scaling on, fontSize is scaled and then kept in range. At scale 1.5, 15 gives
            // 22.5 and becomes 22pt, 60 gives 90 and is held at 72pt, and a scale of 0 still
            // yields 1pt.
            assertTrue(SettingsFragment.buildHtml(null, "x", "1", "2", false).contains("font-size: 22pt"));
            set("fontSize", 60);
            assertTrue(SettingsFragment.buildHtml(null, "x", "1", "2", false).contains("font-size: 72pt"));
            set("scale", 0f);
            assertTrue(SettingsFragment.buildHtml(null, "x", "1", "2", false).contains("font-size: 1pt"));
        } finally {
            set("scaleFontSize", false);
            set("fontSize", 15);
        }
        // When not searching, footnotes and cross-references are hidden and words of Christ are
        // shown in red. A blank start and a null end both become -1, and the body wraps the
        // passage in the content div.
        String hidden = SettingsFragment.buildHtml("T", "<p>x</p>", " ", null, false);
        assertTrue(hidden.contains("a.f-link, sup.footnote {display: none}"));
        assertTrue(hidden.contains("a.x-link, sup.crossreference {display: none}"));
        assertTrue(hidden.contains(".wordsofchrist, .woj, .wj {color: red;}"));
        assertTrue(hidden.contains("var verse_start=-1, verse_end=-1,"));
        assertTrue(hidden.contains("<body>\n<div id=\"content\">\n<p>x</p></div>"));
        // A search run leaves footnotes visible and passes the given verse range into the page
        // script.
        String searched = SettingsFragment.buildHtml(null, "x", "3", "4", true);
        assertFalse(searched.contains("sup.footnote {display: none}"));
        assertTrue(searched.contains("var verse_start=3, verse_end=4,"));
        try {
            set("nightMode", true);
            // Night mode adds the nightmode class to the body.
            assertTrue(SettingsFragment.buildHtml(null, "x", "1", "1", false).contains("<body class=\"nightmode\">"));
        } finally {
            set("nightMode", false);
        }
    }
}
