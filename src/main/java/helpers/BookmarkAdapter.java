/*
 * Adapts Bookmark items to the built-in two-line row layout.
 */
package helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import verses.Bookmark;

/**
 * Shows each favourite as two lines: its title, then its message.
 */
public class BookmarkAdapter extends ArrayAdapter<Bookmark> {

    public BookmarkAdapter(Context context, ArrayList<Bookmark> bookmarks) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, bookmarks);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row and writes the item's toString into text1;
        // both lines are then set from the bookmark, so a reused row never keeps an earlier
        // message.
        View view = super.getView(position, convertView, parent);
        Bookmark bookmark = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(bookmark.getTitle());
        ((TextView) view.findViewById(android.R.id.text2)).setText(bookmark.getMessage());
        return view;
    }
}
