package it.lannorio.newsengine;

import android.content.DialogInterface;

/**
 * Button handler that only closes the dialog and leaves the activity as it is.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
    public final LannorioRssReaderActivity this$0;

    public DismissDialogListener(final LannorioRssReaderActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
