package com.fenbevik.multitodo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.fenbevik.multitodo.db.DataTodo;

/**
 * Dialog with one text field that names a new list, or renames the list in its arguments. The OK
 * listener is a plain field, so it is not restored and must be set again.
 */
public class InputTitleDialogFragment extends DialogFragment {
    private static final String EXTRA_DATA = "data";
    private DialogInterface.OnClickListener okListener;
    private EditText editTitle;

    public InputTitleDialogFragment() { }

    // New list: getData() returns null.
    public static InputTitleDialogFragment getInstance() {
        return getInstance(null);
    }

    // Rename: the field starts with the list's name.
    public static InputTitleDialogFragment getInstance(DataTodo data) {
        InputTitleDialogFragment frag = new InputTitleDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_DATA, data);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        editTitle = new EditText(getActivity());
        DataTodo data = getData();
        if (data != null) {
            editTitle.setText(data.getText());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(editTitle);
        builder.setPositiveButton(android.R.string.ok, okListener);
        builder.setNegativeButton(R.string.dialog_button_cancel, null);
        return builder.create();
    }

    public void setOkClickListener(DialogInterface.OnClickListener listener) {
        this.okListener = listener;
    }

    public String getInputText() {
        return editTitle.getText().toString();
    }

    public DataTodo getData() {
        return (DataTodo) getArguments().getSerializable(EXTRA_DATA);
    }

    // Interfaces
    public interface OkClickListener extends DialogInterface.OnClickListener { }

}
