/*
 * Shows the verse of the day on a card with a share button. onCreate loads the MyPrefs preferences
 * that getPrefInt needs for the text size. onCreateView takes the reference and text from
 * VerseOfTheDay, renders the verse from HTML and wires the share button. shareText turns the HTML
 * message into plain text, adds a link to the app's store page and offers the result through a
 * chooser.
 */
package com.talriria.bibliques.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.talriria.bibliques.R;

import app.verses.Logger;

import helpers.HtmlUtils;

import daily.VerseOfTheDay;

public class HomeFragment extends Fragment {
	TextView primaryText;
	TextView supportingText;
	TextView subText;
	String verseText;
	String verseReference;
	ImageButton shareButton;

	/**
	 * Static and assigned in onCreate, so getPrefInt must not be called before that.
	 */
	static SharedPreferences prefs;

	/**
	 * For "fontsize", a nonzero value stored under "fontsize-" plus SettingsFragment.translation
	 * wins, then the global "fontsize", then defaultValue. Other keys are read directly.
	 */
	private static int getPrefInt(String key, int defaultValue) {
		if ("fontsize".equals(key)) {
			int fontsizeByTranslation = prefs.getInt("fontsize-" + SettingsFragment.translation, 0);
			if (fontsizeByTranslation == 0) { // not set
				return prefs.getInt("fontsize", defaultValue);
			} else {
				return fontsizeByTranslation;
			}
		} else {
			return prefs.getInt(key, defaultValue);
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = requireContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);


    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setTitle(getActivity().getResources().getString(R.string.app_name));

		verseReference = VerseOfTheDay.from(getContext()).getReference();
		verseText = VerseOfTheDay.from(getContext()).getText();

		View rootView = inflater.inflate(R.layout.card_layout, container, false);
		primaryText = rootView.findViewById(R.id.primary_text);
		primaryText.setText(getResources().getString(R.string.verseofday));

        subText = rootView.findViewById(R.id.sub_text);
        subText.setText(verseReference);

		supportingText = rootView.findViewById(R.id.supporting_text);

		Logger.record("maintext", verseText);
		supportingText.setText(HtmlUtils.fromHtml(verseText));
		// TextView.setTextSize takes the number in scaled pixels; 15 is used when no size is
		// stored.
		supportingText.setTextSize(getPrefInt("fontsize", 15));

		shareButton = rootView.findViewById(R.id.share_button);
		shareButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View view) {
				// The verse is still HTML here; shareText converts the whole string, including the
				// reference and the app name in parentheses.
				shareText(verseText+"<br>"+verseReference+" ("+ getResources().getString(R.string.app_name)+")");

			}});



		return rootView;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void refreshOptionsMenu() {
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onResume() {
		// Makes the activity rebuild its options menu each time this fragment resumes.
		refreshOptionsMenu();
		super.onResume();
	}

    public void shareText(String shareString)
    {
        Intent sendIntent = new Intent();
        // The HTML gets two <br> breaks and is flattened to text. The getApp string and the store
        // URL built from the package name are then appended as plain text.
        shareString = HtmlUtils.fromHtml(shareString +"<br><br>")
                + getResources().getString(R.string.getApp)+" http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();

        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareString);

        // finally start the activity
        sendIntent.setType("text/plain");
        // A chooser is always shown, titled with the sharingoption string.
        startActivity(Intent.createChooser(sendIntent,
                getResources().getString(R.string.sharingoption)));
    }
}
