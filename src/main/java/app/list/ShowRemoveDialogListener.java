/*
 * Opens an alert dialog asking whether to remove a recording. Only the positive button acts, by
 * running a ConfirmRemoveListener for the same adapter, position and activity; the negative button
 * just closes the dialog.
 */
package app.list;

import jalnetix.quranradio.R;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class ShowRemoveDialogListener implements View.OnClickListener {

    public final RecordingsAdapter adapter;
    public final int position;
    public final Activity activity;

    // Asks for confirmation before a recording is removed.
    @Override
    public final void onClick(View v) {
        // The dialog is built on the adapter's context with the app's dialog style, and its title,
        // message and warning icon come from resources.
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context, R.style.DialogTheme);
        builder.setTitle(R.string.alert_dialog);
        builder.setMessage(R.string.alert_msg);
        ConfirmRemoveListener listener = new ConfirmRemoveListener(adapter, position, activity);
        builder.setPositiveButton(R.string.settings_ok, listener);
        // A null listener means cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.settings_cancel, null);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.create().show();
    }
    
    public ShowRemoveDialogListener(RecordingsAdapter adapter, int position, Activity activity) {
        this.adapter = adapter;
        this.position = position;
        this.activity = activity;
    }

}
