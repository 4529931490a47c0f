/*
 * Shows the standings key as a dialog with a title, a message and an OK button. As a
 * DialogFragment, it is recreated by the fragment manager when the activity is.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garlavo.android.collegesports.basename.R;

/**
 * Explains the standings table's column abbreviations.
 */
public class StandingsKeyDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The null listener means the OK button only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.STANDINGS_KEY_TITLE)
                .setMessage(R.string.STANDINGS_KEY_MESSAGE)
                .setPositiveButton(R.string.APP_DIALOG_BUTTON_OK, null)
                .create();
    }
}
