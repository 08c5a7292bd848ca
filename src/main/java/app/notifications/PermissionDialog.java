/*
 * Builds, but does not show, a Dialog owned by the given activity with the permission_dialog
 * layout as its content.
 */
package app.notifications;

import android.app.Activity;
import android.app.Dialog;

import com.talriria.bibliques.R;

/**
 * The dialog that says why notifications are asked for, with the buttons btnTryAgain and
 * btnCancel. The caller wires the buttons and shows it.
 */
public class PermissionDialog {

    public static Dialog create(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.permission_dialog);
        return dialog;
    }
}
