/*
 * Shows a Bible commentary passage in a WebView, with tappable book and chapter labels that open a
 * two-column grid picker. onCreateView opens the Bible and favourites databases and loads the book
 * list into the static shared BibleState. It then restores the last saved position and renders
 * through refreshContent, which calls loadPassage. Picking from the grid updates the state in
 * onItemClick and renders again. onStop writes the state to the UserBibleInfo preferences that
 * restoreSettings reads back for the next view, and onDestroyView closes both databases.
 */
package com.talriria.bibliques.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.talriria.bibliques.R;

import helpers.HtmlUtils;

import app.storage.BibleDatabase;
import app.storage.FavouritesDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.BibleState;

/**
 * Also acts as the grid's item-click listener; onItemClick uses pickerViewId to tell a book choice
 * from a chapter choice.
 */
public class CommentaryFragment extends Fragment implements AdapterView.OnItemClickListener  {

	public TextView getCurrentBookView() {
		return currentBookView;
	}

	public void setCurrentBookView(TextView currentBookView) {
		this.currentBookView = currentBookView;
	}

    ActionMode actionMode = null;

    View rootView;
    String[] bookNames;

    private GridView gridView;
    /**
     * Static, so it is shared by every instance; refreshContent sets it back to 0 after each
     * render.
     */
    public  static int selectedPosition = 0;
    private ArrayAdapter<String> gridAdapter;

    /**
     * Assigned from MyPrefs in onCreate, so onCreate must run before getPrefInt reads it.
     */
    static SharedPreferences prefs;
    /**
     * For "fontsize" a per-translation value wins: if the translation in SettingsFragment is kjv,
     * a nonzero "fontsize-kjv" is returned, otherwise the global "fontsize", otherwise
     * defaultValue. Any other key is a plain lookup.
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

    public Activity activity;

    /**
     * Finds the book label again in the current rootView, writes the book and chapter labels with
     * a down-arrow marker, and reloads the passage.
     */
    private void refreshContent(int old_position) {

        state.setCurrentChapter(state.getCurrentChapter());

        setCurrentBookView(rootView.findViewById(R.id.current_book));
        getCurrentBookView().setText(state.getCurrentBook() + " \u25BC");
        chapterView.setText(state.getCurrentChapter() + " \u25BC");

        loadPassage();

        selectedPosition = 0;
    }

    private String passageHtml;
    public TextView currentBookView;
    public TextView chapterView;

    public WebView passageView;

    String adTag = "InterAds";
    private BibleDatabase bibleDb;

    private FavouritesDatabase favouritesDb;

    /**
     * Static, so the chosen book, chapter and reading settings are shared by every instance and
     * outlive re-creation of the view.
     */
    public static BibleState state = new BibleState();

    private static final String CURRENT_BOOK = "currentCommentaryBook";
    private static final String MAX_CHAPTERS = "currentMaxChapters";

    private static final String TEXT_SIZE = "mainViewTextSize";

    private static final String TYPEFACE = "mainViewTypeface";

    private static final String NIGHT_MODE = "night_mode";

    private static final String TRANSLATION = "currentTranslation";

    private static final String POSITION = "position";

    private static final String FONT_FILENAME = "fontFilename";


    private static final String FONT_STYLE = "font_style";
    

    /**
     * Set to true by onStop; restoreSettings loads the stored values only when it finds this flag.
     */
    private static final String HAS_SETTINGS_STORED = "hasSettingsStored";

    private static final String CURRENT_CHAPTER = "currentCommentaryChapter";

    String selectedBook = "";
    boolean showingBooks = false;

    /**
     * Id of the label that opened the grid (current_book or chapter), or 0 before any picker was
     * shown; onItemClick branches on it.
     */
    private int pickerViewId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = requireContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        // The completion listener is empty; initialisation is only started here.
        MobileAds.initialize(getActivity(),
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus status) {
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share_menu, menu);
        menu.findItem(R.id.action_share);

        super.onCreateOptionsMenu(menu, inflater);
    }

    ActionBar actionBar;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Lets the share menu from onCreateOptionsMenu appear for this fragment.
        setHasOptionsMenu(true);

        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        rootView = inflater.inflate(R.layout.commentary_layout,
                container, false);

        // Both databases must be open before loadBookNames and refreshContent query bibleDb below.
        // An IOException during preparation becomes an Error, and an SQLException on open is
        // rethrown unchanged.
        try {
            bibleDb = new BibleDatabase(getActivity());
            bibleDb.prepareDatabase();
            try {
                bibleDb.openDatabase();
                bibleDb.createHighlightsTable();
            } catch (SQLException e) {
                throw e;
            }
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }

        try {
            favouritesDb = new FavouritesDatabase(getActivity());
            favouritesDb.ensureDatabaseExists();
            try {
                favouritesDb.openDatabase();
            } catch (SQLException e) {
                throw e;
            }
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }

        activity = getActivity();

        // The book grid in showPicker reads this list, so it must be set before a label can be
        // tapped.
        state.setBookList(loadBookNames());

        gridView = rootView.findViewById(R.id.gridview);

        chapterView = rootView.findViewById(R.id.chapter);
        chapterView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPicker(chapterView);
            }
        });

        setCurrentBookView(rootView.findViewById(R.id.current_book));
        getCurrentBookView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPicker(getCurrentBookView());
            }
        });


        passageView = rootView.findViewById(R.id.mainListView);

        // Each cell is a ToggleButton whose on and off texts are both the item, so checking a cell
        // changes only how it looks.
        gridAdapter = new ArrayAdapter<String>(getActivity(), R.layout.grid) {

            @SuppressLint("NewApi")
            private Integer columnCount(GridView view) {
				return view.getNumColumns();
			}

			@Override
			public View getView(final int position, View convertView, final ViewGroup parent) {
				final Integer currentColumnCount = columnCount(gridView);
				
				// re-inflate when the recycled cell was made for another column count
				if (convertView == null || currentColumnCount == null || !currentColumnCount.equals(convertView.getTag()))
				{
					convertView = inflater.inflate(R.layout.grid, parent, false);

					convertView.setTag(currentColumnCount);
				} 

				ToggleButton label = convertView.findViewById(R.id.text1);
				String value = getItem(position);
			Log.d("Values",value);

				label.setTextOn(value);
				label.setTextOff(value);

				// In book mode the cell equal to selectedBook is checked; in chapter mode it is
				// the cell equal to the current chapter.
				label.setChecked(value.equals(showingBooks ? selectedBook : state.getCurrentChapter()));

				// Blank strings that pad the book grid keep their place but are hidden, which
				// keeps the two columns aligned.
				label.setVisibility(value.length() == 0 ? View.INVISIBLE : View.VISIBLE);
				return convertView;
			}
		};
		
		try {
			gridView.setAdapter(gridAdapter);

			gridView.setVisibility(View.GONE);
			gridView.setOnItemClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

        // Stored settings overwrite the state before the first render, so refreshContent shows the
        // last-read book and chapter.
        restoreSettings();
        refreshContent(0);

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences.Editor settings;

        // Saves into UserBibleInfo, the file restoreSettings reads, not the MyPrefs file used for
        // font size.
        settings = (getActivity().getSharedPreferences("UserBibleInfo",
                Context.MODE_PRIVATE)).edit();

        settings.putString(TRANSLATION, state.getTranslation());
        settings.putString(CURRENT_BOOK, state.getCurrentBook());
        settings.putString(CURRENT_CHAPTER, state.getCurrentChapter());
        settings.putInt(MAX_CHAPTERS, state.getMaxChapters());
        settings.putInt(TEXT_SIZE, state.getTextSize());
        settings.putInt(TYPEFACE, state.getTypeface());
        settings.putBoolean(NIGHT_MODE, state.isNightMode());
        settings.putInt(POSITION, state.getPosition());

        settings.putString(FONT_FILENAME, state.getFontFilename());
        settings.putInt(FONT_STYLE, state.getFontStyle());

        // Marks that a full set of values exists, so restoreSettings will load them.
        settings.putBoolean(HAS_SETTINGS_STORED, true);

        // commit writes synchronously, so the values are stored before onStop returns.
        settings.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (actionMode != null)
            actionMode.finish();
        // onCreateView opens both again when the view comes back.
        bibleDb.close();
        favouritesDb.close();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Does nothing if onStop has never run; the state then keeps the values it already holds.
     */
    private void restoreSettings() {
        boolean hasStoredSettings;
        SharedPreferences settings;

        settings = getActivity().getSharedPreferences("UserBibleInfo",
                Context.MODE_PRIVATE);

        hasStoredSettings = settings.getBoolean(HAS_SETTINGS_STORED, false);

        if (hasStoredSettings) {

            String currentBook = settings.getString(CURRENT_BOOK, "Gen\u00e8se");

            // an old 3-letter book code is overwritten with the current book name
            if (currentBook.length() == 3) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(CURRENT_BOOK, state.getCurrentBook());
                editor.commit();
            }

            // The editor above committed synchronously, so the CURRENT_BOOK read below already
            // returns the replacement name. Defaults apply key by key, for example 50 chapters and
            // text size 18 when a value is absent.
            state.setTranslation(settings.getString(TRANSLATION, "kjv"));
            state.setCurrentBook(settings.getString(CURRENT_BOOK, "Gen\u00e8se"));
            state.setCurrentChapter(settings.getString(CURRENT_CHAPTER, "Gen\u00e8se 1"));
            state.setMaxChapters(settings.getInt(MAX_CHAPTERS, 50));
            state.setTextSize(settings.getInt(TEXT_SIZE, 18));
            state.setTypeface(
                    settings.getInt(TYPEFACE, 0));
            state.setNightMode(settings.getBoolean(NIGHT_MODE, false));
            state.setPosition(settings.getInt(POSITION, 0));

            state.setFontFilename(settings.getString(FONT_FILENAME, "TrebuchetMS"));
            state.setFontStyle(settings.getInt(FONT_STYLE, 4));
            state.setBookIndex(state.getBookIndex());
            state.apply();
        }
    }

    private void showPicker(View v) {

        // The adapter is refilled from scratch each time the picker opens, and pickerViewId
        // records which label asked for it.
        gridAdapter.clear();
        pickerViewId = v.getId();

        switch (v.getId()) {
            case R.id.current_book:
                gridView.setNumColumns(2);

                selectedBook=state.getCurrentBook();
                showingBooks = true;

                // two columns: the first 39 books on the left, the rest on the right
                List<String> bookList=state.getBookList();
                // Expects at least 39 books. Row i holds book i and then book i+39. With 66 books,
                // rows 0 to 26 pair books 0..26 with 39..65, and rows 27 to 38 get a blank right
                // cell.
                for (int i = 0; i < 39; i++) {

                    gridAdapter.add(bookList.get(i));
                    if(i+39 < bookList.size())
                        gridAdapter.add(bookList.get(i+39));
                    else
                        gridAdapter.add("");
                }
            break;

            case R.id.chapter:
                gridView.setNumColumns(2);

                showingBooks = false;

                // Chapter cells are the commentary chapter titles of the current book, in the
                // order bibleDb returns them.
                String[] chaptersList=bibleDb.getCommentaryChapterTitles(state.getCurrentBook());
                for (int i = 0; i < chaptersList.length; i++) {
                    gridAdapter.add(chaptersList[i]);
                }


                break;
        }

        // An empty list leaves the grid hidden, so a tap on the label then shows nothing.
        if (gridAdapter.getCount() > 0) {
            gridView.setVisibility(View.VISIBLE);
            // Scrolls to the current book's index in the interleaved list;
            // ArrayAdapter.getPosition gives -1 when the item is not in the list.
            gridView.setSelection(gridAdapter.getPosition(selectedBook));

        } else {
            gridView.setVisibility(View.GONE);

        }

    }

    private void loadPassage() {
		passageHtml = bibleDb.getCommentaryText();

		// the html is passed base64-encoded to the WebView
			String data = Base64.encodeToString(passageHtml.getBytes(), Base64.NO_PADDING);
		// With the "base64" encoding argument the WebView decodes the data itself, so characters
		// such as # or % in the HTML are not read as URL syntax.
		passageView.loadData(data, "text/html", "base64");

        // The font size comes from getPrefInt and is 15 when neither a per-translation size nor a
        // global size is stored.
        passageView.getSettings().setDefaultFontSize(getPrefInt("fontsize", 15));
    }

	/**
	 * Keeps the array from getAllChapterTitles in bookNames and returns a new list in the same
	 * order.
	 */
	public List<String> loadBookNames() {
		bookNames=bibleDb.getAllChapterTitles();

		List<String> bookList = new ArrayList<String>();
		for (int i=0; i < bookNames.length; i++)

		{   bookList.add(bookNames[i]);
		}
		return bookList;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_share:
			// Share the current commentary as plain text
			String contentToShare = HtmlUtils.fromHtml(state.getCurrentBook()
                    + "<br>" + state.getCurrentChapter() + "<br>"
                    + bibleDb.getCommentaryText()+"<br>"
                    + getResources().getString(R.string.getApp)
                    + "<br> http://play.google.com/store/apps/details?id=" + requireContext().getPackageName()).toString();

			// The HTML built above, with its <br> breaks, is flattened to plain text first, then
			// sent as a text/plain ACTION_SEND through a chooser.
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, contentToShare);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, "Share Text"));

			return false;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The grid closes on any pick, before the state changes.
		gridView.setVisibility(View.GONE);

		switch (pickerViewId) {
		case R.id.chapter:

			// a chapter was picked
		state.setCurrentChapter(gridAdapter.getItem(position));
			Log.d("Grid",gridAdapter.getItem(position));

// Detaching and reattaching makes the fragment manager rebuild the view through onCreateView when
// the transaction runs; refreshContent below updates the current view at once.
getParentFragmentManager().beginTransaction().detach(this).attach(this).commit();

			break;

		case R.id.current_book:

			// a book was picked: open its first chapter
		state.setCurrentBook(gridAdapter.getItem(position));

		// Index 0 is read directly, so the chosen book must have at least one commentary chapter.
		String[] chaptersList=bibleDb.getCommentaryChapterTitles(state.getCurrentBook());
		Log.d("chapter",chaptersList[0]);
		state.setCurrentChapter(chaptersList[0]);
		
			selectedBook = state.getCurrentBook();
		getParentFragmentManager().beginTransaction().detach(this).attach(this).commit();

			Log.d("Grid",state.getCurrentBook());
			break;

		default:
			// If no picker was opened, nothing is refreshed.
			return;
		}
		refreshContent(0);
	}

}
