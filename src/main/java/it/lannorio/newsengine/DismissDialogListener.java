/*
 * The activity sits in a public field, but onClick only dismisses the dialog, whichever button was
 * pressed.
 */
package it.lannorio.newsengine;

import android.content.DialogInterface;

/**
 * Button handler that only closes the dialog and leaves the activity as it is.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
    public final LannorioRssReaderActivity activity;

    public DismissDialogListener(final LannorioRssReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
