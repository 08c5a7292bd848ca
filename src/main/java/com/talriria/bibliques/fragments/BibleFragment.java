/*
 * Builds the Bible tab by preparing and opening the verse database, then filling a ListView with
 * the styled verses that getPassage returns for the book and chapter held in the shared static
 * bibleState.
 */
package com.talriria.bibliques.fragments;

import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.talriria.bibliques.R;

import app.storage.BibleDatabase;
import model.BibleState;

import java.io.IOException;

/**
 * The Bible tab: the passage of bibleState's book and chapter, one verse a row.
 */
public class BibleFragment extends Fragment {

    /**
     * Shared with BibleDatabase.getPassage, which reads the book and chapter from it.
     */
    public static BibleState bibleState = new BibleState();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bible_layout, container, false);
        BibleDatabase bibleDb = new BibleDatabase(getActivity());
        // Preparation must come before openDatabase; its IOException is rethrown as an Error that
        // nothing here catches.
        try {
            bibleDb.prepareDatabase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
        bibleDb.openDatabase();
        ListView passageView = rootView.findViewById(R.id.passage_list);
        // ArrayAdapter sets a CharSequence item as the row text as it is, so spans such as the
        // bold verse numbers survive.
        passageView.setAdapter(new ArrayAdapter<Spannable>(getActivity(), android.R.layout.simple_list_item_1, bibleDb.getPassage()));
        return rootView;
    }
}
