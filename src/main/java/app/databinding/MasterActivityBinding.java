/*
 * Inflates master_activity without a parent and keeps its root view and bottom navigation view
 * together, so the activity can set the root as its content and reach the navigation view without
 * a lookup of its own.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talriria.bibliques.R;

/**
 * View binding for the layout master_activity.
 */
public final class MasterActivityBinding {
    private final View rootView;
    public final BottomNavigationView navView;

    private MasterActivityBinding(View rootView, BottomNavigationView navView) {
        this.rootView = rootView;
        this.navView = navView;
    }

    public View getRoot() {
        return rootView;
    }

    public static MasterActivityBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.master_activity, null, false);
        return new MasterActivityBinding(root, root.findViewById(R.id.nav_view));
    }
}
