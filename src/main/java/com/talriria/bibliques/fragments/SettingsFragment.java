/*
 * Provides a settings screen whose preview shows the stored daily verse rendered as HTML. onCreate
 * opens the Bible database, looks up the verse at the stored index and builds the page with
 * buildHtml into the static html field. onCreateView stores the activity in the static context
 * field and embeds a nested preference fragment whose click listeners call the static font-size,
 * share and rate helpers. Those helpers read the static prefs and context, so they work only after
 * onCreate and onCreateView have set them. The font-size dialog rewrites the page's font size, and
 * saving writes both a global key and a per-translation key.
 */
package com.talriria.bibliques.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.talriria.bibliques.R;

import app.storage.BibleDatabase;
import app.verses.BibleVerses;
import app.verses.Logger;

import java.io.IOException;
import java.util.Locale;

public class SettingsFragment extends Fragment {
  /**
   * Point size for the page body; buildHtml scales and clamps this static value in place, and the
   * result carries into later calls.
   */
  private static int fontSize = 15;
  /**
   * Assigned in onCreate from the private "MyPrefs" file; the nested fragment and static helpers
   * read it without a null check.
   */
  static SharedPreferences prefs;
  static PreferenceScreen shareScreen, fontSizeScreen, rateScreen;
  private BibleDatabase database;
  /**
   * Most recent page from buildHtml; the font-size dialog edits its font-size rule and reloads it
   * in place.
   */
  private static String html;
  /**
   * Set in onCreateView; rateApp, shareApp and showFontSizeDialog use it to start activities, read
   * strings and inflate views.
   */
  private static Context context;
  /**
   * Used only as the ratio scale/defaultScale in buildHtml; a defaultScale of 0 skips scaling.
   */
  private static float scale, defaultScale;
  private static boolean scaleFontSize;
  private static boolean justifyText;
  private static boolean nightMode;
  private static boolean useAltDivineName;
  private static boolean hideFootnotes = true;
  private static boolean hideCrossReferences;
  private static boolean showWordsOfChrist = true;
  /**
   * Chooses the per-translation font-size key, and a value of "CCB" or one ending in "ss" turns on
   * bracket conversion in buildHtml.
   */
  public static String translation = "NKJV";

  /**
   * Index into BibleVerses.references, read from the "dailyVerse" preference with 1 as the
   * default.
   */
  int dailyVerseIndex;
  /**
   * Verse lookup result; onCreate passes element 0 as the verse start and end and element 1 as the
   * content.
   */
  String[] dailyVerse;

  /**
   * Hosts the XML preferences and passes clicks to the outer fragment's static helpers, which rely
   * on its static prefs and context.
   */
  public static class SettingsPreferenceFragment extends PreferenceFragmentCompat {

    public SettingsPreferenceFragment() {
      super();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      // Each listener below calls a method on the result of findPreference, so the keys
      // "fontsize", "share", "rate" and the notification key must exist in this XML, or the call
      // fails on null.
      setPreferencesFromResource(R.xml.root_preferences, rootKey);

      fontSizeScreen = findPreference("fontsize");
      fontSizeScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
          SettingsFragment.showFontSizeDialog(preference);
          return true;
        }
      });

      shareScreen = findPreference("share");
      shareScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
          SettingsFragment.shareApp();
          return true;
        }
      });

      rateScreen = findPreference("rate");
      rateScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
          SettingsFragment.rateApp();
          return true;
        }
      });

      final SwitchPreference notificationSwitch = findPreference(getResources()
              .getString(R.string.key_notification));
      // A missing key counts as on.
      final boolean notificationsOn = prefs.getBoolean("notificationsPref", true);
      notificationSwitch.setChecked(notificationsOn);
      notificationSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          // commit writes synchronously, so the flag is on disk before the handler returns;
          // returning true also lets the switch keep the new state.
          SharedPreferences.Editor editor = prefs.edit();
          if (!(Boolean) newValue) {
            editor.putBoolean("notificationsPref", false);
            editor.commit();
            notificationSwitch.setChecked(false);
          } else {
            editor.putBoolean("notificationsPref", true);
            editor.commit();
            notificationSwitch.setChecked(true);
          }
          return true;
        }
      });
    }
  }

  /**
   * Puts the content through text swaps, computes the font size, then joins a fixed head, a style
   * block built from the static flags, a script setting the verse range, and the content inside a
   * content div.
   */
  public static String buildHtml(String title, String content, String verse, String verseEnd,
                                 boolean searchQuery) {
    String quotedContent = content;
    // Convert CJK corner brackets to curly quotation marks
    if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE) || "CCB".equalsIgnoreCase(translation)
            || translation.endsWith("ss")) {
      quotedContent = content.replaceAll("「", "“").replaceAll("」", "”").replaceAll("『", "‘").replaceAll("』", "’");
    }
    String contentNoDNS;
    // Switch between the two written forms of the divine name
    contentNoDNS = useAltDivineName ? quotedContent.replace("\u3000\u795e", "\u4e0a\u5e1d")
            : quotedContent.replace("\u4e0a\u5e1d", "\u3000\u795e");
    Logger.log("com.talriria.bibliques", "will update fontsize " + fontSize + ", scale: " + scale
            + ", defaultScale: " + defaultScale);
    // For example, with fontSize 15, scale 1.5 and defaultScale 1.0, the result is (int) 22.5 =
    // 22.
    if (scaleFontSize && defaultScale != 0) {
      fontSize = (int) (fontSize * scale / defaultScale);
    }
    // The 1 to 72 range matches the font-size SeekBar, whose maximum is 72.
    if (fontSize < 1) {
      fontSize = 1;
    }
    if (fontSize > 72) {
      fontSize = 72;
    }
    html =
            "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">\n";
    html += "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\">\n";
    html += "<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n";
    html +=
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=5.0\" />\n";
    html += "<style type=\"text/css\">\n";
    // The dialog's regex targets this "font-size: Npt" text; the h1 and h2 sizes use em and are
    // not matched.
    html += "body {font-family: serif; line-height: 1.4em; font-weight: 100; font-size: " + fontSize
            + "pt;}\n";
    if (justifyText) {
      html += "body { text-align: justify; }\n";
      html += "body { text-justify: distribute }\n";
    }
    if (showWordsOfChrist) {
      html += ".wordsofchrist, .woj, .wj {color: red;}\n";
    }
    // Footnote links stay visible only when both hideFootnotes and searchQuery are true; any other
    // combination hides them.
    if (!hideFootnotes || !searchQuery) {
      html += "a.f-link, sup.footnote {display: none}\n";
    }
    if (!hideCrossReferences || !searchQuery) {
      html += "a.x-link, sup.crossreference {display: none}\n";
    }
    content = contentNoDNS;
    html += "h1 {font-size: 2em;}\n";
    html += "h2 {font-size: 1.5em;}\n";
    html += "Love";
    html += "</style>\n";
    if (title != null) {
      html += "<title>" + title + "</title>\n";
    }
    html += "<link rel=\"stylesheet\" type=\"text/css\" href=\"reader.css\"/>\n";
    html += "<script type=\"text/javascript\">\n";
    // Empty or null values become -1 because String.format puts them unquoted into JavaScript,
    // where they must be numeric literals.
    if (verse == null || verse.trim().length() == 0)
      verse = "-1";
    if (verseEnd == null || verseEnd.trim().length() == 0)
      verseEnd = "-1";
    html += String.format(
            "var verse_start=%s, verse_end=%s, search=\"\", selected=\"\", highlighted=\"\", notes=[];",
            verse, verseEnd);
    html += "\n</script>\n";
    html += "<script type=\"text/javascript\" src=\"reader.js\"></script>\n";
    html += "</head>\n";
    html += (nightMode) ? "<body class=\"nightmode\">\n" : "<body>\n";
    html += "<div id=\"content\">\n";
    html += content;
    html += "</div>\n</body>\n</html>\n";
    return html;
  }

  /**
   * For "fontsize" it first tries the key "fontsize-" plus the translation, treating 0 as unset.
   * For example, with NKJV and no "fontsize-NKJV" key, it reads "fontsize" and then defaultValue.
   */
  private static int getIntPref(String name, int defaultValue) {
    if ("fontsize".equals(name)) {
      final String fontsizeTrans = "fontsize-" + translation;
      int value = prefs.getInt(fontsizeTrans, 0);
      if (value == 0) {
        value = prefs.getInt("fontsize", defaultValue);
      }
      return value;
    }
    return prefs.getInt(name, defaultValue);
  }

  /**
   * Opens the store app through the market scheme, and if no activity handles it, opens the
   * store's web page in a browser instead.
   */
  public static void rateApp() {
    Toast.makeText(context, context.getString(R.string.rating), Toast.LENGTH_LONG).show();
    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
    try {
      context.startActivity(goToMarket);
    }
    catch (ActivityNotFoundException e) {
      context.startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
    }
  }

  /**
   * For "fontsize" it also writes the translation-specific key, so getIntPref returns the new size
   * for the current translation.
   */
  private static void saveIntPref(String name, int value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(name, value);
    if ("fontsize".equals(name)) {
      editor.putInt(name + "-" + translation, value);
    }
    editor.commit();
  }

  private static void showFontSizeDialog(Preference preference) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View layout = inflater.inflate(R.layout.dialog, null);
    final SeekBar seekBar = layout.findViewById(R.id.seekbar);
    final WebView webView = layout.findViewById(R.id.webview);
    // The SeekBar can report 0, so the listeners below raise it to at least 1.
    seekBar.setMax(72);
    seekBar.setProgress(getIntPref("fontsize", 15));
    // Before the first drag, the preview shows the saved size instead of the size baked into html
    // by buildHtml.
    html = html.replaceFirst("font-size:\\s*\\d+pt", "font-size: " + seekBar.getProgress() + "pt");
    // The asset base URL lets the page's relative reader.css and reader.js links load from the app
    // assets.
    webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar sb) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar sb) {
      }

      @Override
      public void onProgressChanged(SeekBar sb, int progress, boolean changed) {
        // Each move rewrites the static html and reloads the WebView, so the preview follows the
        // thumb.
        int fontsize = progress >= 1 ? progress : 1;
        html = html.replaceFirst("font-size:\\s*\\d+pt", "font-size: " + fontsize + "pt");
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
      }
    });
    AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.fontsize).setView(layout)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                int progress = seekBar.getProgress();
                int fontsize = progress >= 1 ? progress : 1;
                // The size is saved only on OK; the negative button just closes the dialog.
                saveIntPref("fontsize", fontsize);
              }
            }).setNegativeButton(android.R.string.no, null);
    builder.show();
  }

  public static void shareApp() {
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.getApp) + " "
            + "http://play.google.com/store/apps/details?id=" + context.getPackageName());
    context.startActivity(Intent.createChooser(sendIntent, context.getResources()
            .getString(R.string.sharingoption)));
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void invalidateMenu() {
    getActivity().invalidateOptionsMenu();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The static prefs must be set here, before the preference fragment and helpers read it.
    prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    database = new BibleDatabase(getActivity());
    try {
      // An IOException becomes an unchecked Error, which stops fragment creation.
      database.prepareDatabase();
    }
    catch (IOException ioe) {
      throw new Error("Unable to create database");
    }
    try {
      database.openDatabase();
    }
    catch (SQLException sqle) {
      throw sqle;
    }
    dailyVerseIndex = prefs.getInt("dailyVerse", 1);

    String verse = BibleVerses.references[dailyVerseIndex];
    dailyVerse = database.getVerseWithReference(verse);
    // The database is closed once the verse is read; only the returned array is kept.
    database.close();
    // Builds the preview page with the verse reference as both the start and end of the range, and
    // with search mode off.
    html = buildHtml(null, dailyVerse[1], dailyVerse[0], dailyVerse[0], false);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
    actionBar.setTitle(getActivity().getResources().getString(R.string.app_name));
    // The theme wrapper makes the inflated settings layout and its preferences use
    // PreferenceTheme.
    LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PreferenceTheme));
    View rootView = localInflater.inflate(R.layout.settings_activity, container, false);
    // Assigned here, so the static helpers can use it only after the view exists; they run later,
    // from preference clicks.
    context = getActivity();
    // replace swaps in a new preference fragment each time the view is created, so fragments do
    // not stack up.
    getChildFragmentManager().beginTransaction().replace(R.id.settings, new SettingsPreferenceFragment()).commit();
    return rootView;
  }

  @Override
  public void onResume() {
    // Makes the activity rebuild its options menu when settings come back to the foreground.
    this.invalidateMenu();
    super.onResume();
  }

}
