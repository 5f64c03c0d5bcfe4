/*
 * Shows an alert dialog whose title, message and two button labels come from the fragment's
 * arguments. The static getInstance methods store these strings in a Bundle, and onCreateDialog
 * reads them back to build the dialog. The caller passes an OK callback through
 * setOkClickListener; the positive button runs it and then closes the dialog. The negative button
 * only closes the dialog. The callback lives in a plain field and not in the arguments, so a
 * dialog that is rebuilt from saved state has no callback until one is set again.
 */
package com.fenbevik.multitodo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

public class MessageDialogFragment extends DialogFragment {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_BUTTON_1 = "positive";
    private static final String EXTRA_BUTTON_2 = "negative";
    /**
     * Called only from the positive button, with BUTTON_POSITIVE as the which value; it may stay
     * null, and then the button just closes the dialog.
     */
    private DialogInterface.OnClickListener okListener;

    public MessageDialogFragment() { }

    /**
     * Stores only the title and the message, so onCreateDialog falls back to the delete and cancel
     * labels for the buttons.
     */
    public static MessageDialogFragment getInstance(String title, String text) {
        MessageDialogFragment frag = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_MESSAGE, text);
        args.putString(EXTRA_TITLE, title);
        frag.setArguments(args);

        return frag;
    }

    /**
     * A button key holding null also gets its default label, because getString with a default
     * returns the default for a null value; an empty string removes that button.
     */
    public static MessageDialogFragment getInstance(String title, String text, String positive, String negative) {
        MessageDialogFragment frag = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_MESSAGE, text);
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_BUTTON_1, positive);
        args.putString(EXTRA_BUTTON_2, negative);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // These empty values remain only when there are no arguments at all, and then neither
        // button is added, since empty labels are skipped below.
        String title = "";
        String message = "";
        String positive = "";
        String negative = "";
        if (args != null) {
            message = args.getString(EXTRA_MESSAGE, "");
            title = args.getString(EXTRA_TITLE, "");
            // The two-argument getInstance stores no button keys, so its dialog shows the delete
            // and cancel labels here.
            positive = args.getString(EXTRA_BUTTON_1, getString(R.string.dialog_button_delete));
            negative = args.getString(EXTRA_BUTTON_2, getString(R.string.dialog_button_cancel));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title is always set, even when it is empty, whereas an empty message is left out.
        builder.setTitle(title);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        // OK.
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (okListener != null) {
                            okListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                        dismiss();
                    }
                }
            });
        }
        // Cancel.
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        dismiss();
                    }
                }
            });
        }
        return builder.create();
    }

    /**
     * The listener's which value is always BUTTON_POSITIVE; it runs before dismiss, while the
     * dialog is still showing.
     */
    public void setOkClickListener(DialogInterface.OnClickListener listener) {
        this.okListener = listener;
    }

    // Interfaces
    public interface OkClickListener extends DialogInterface.OnClickListener { }

}
