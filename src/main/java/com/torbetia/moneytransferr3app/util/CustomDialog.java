/*
 * Builds a non-cancelable dialog from the custom_dialog layout, choosing title, message and button
 * text from an integer type. Callers set the click listener, then call createDialog, then
 * showDialog or dismissDialog. The listener is read inside createDialog, so it must be set before
 * that call to reach the buttons. Every type wires the right button, and type 9 also shows a left
 * "later" button with the same listener, so the listener has to tell the two apart by view id.
 */
package com.torbetia.moneytransferr3app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torbetia.moneytransferr3app.application.WUApplication;
import com.torbetia.moneytransferr3app.eu.R;

/**
 * The app's alert dialog (layout custom_dialog) in the theme's dialog style. Types: 0 no network,
 * 7 mandatory update failed, 8 store update, 9 asset update (left button Later), 10 service
 * unavailable, 11 permission denied. The click listener is set on the buttons.
 */
public class CustomDialog {
    private final Context context;
    /**
     * Null until createDialog runs. showDialog and dismissDialog use it unchecked and throw
     * NullPointerException if called first; only isShowing handles null.
     */
    private Dialog dialog;
    /**
     * If it is still null when createDialog runs, the buttons get no listener. Because the dialog
     * is not cancelable, nothing in this class would then close it from the UI.
     */
    private View.OnClickListener onClickListener;

    public CustomDialog(Context context) {
        this.context = context;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void createDialog(int type) {
        int title;
        int message;
        int button;
        // Any type other than the six listed, for example 1, throws before a new Dialog is built,
        // so the previous dialog field stays as it was.
        switch (type) {
            case 0:
                title = R.string.dialog_no_network_title;
                message = R.string.dialog_no_network_message;
                button = R.string.dialog_retry;
                break;
            case 7:
                title = R.string.dialog_update_failed_title;
                message = R.string.dialog_update_failed_message;
                button = R.string.dialog_ok;
                break;
            case 8:
                title = R.string.dialog_store_update_title;
                message = R.string.dialog_store_update_message;
                button = R.string.dialog_update;
                break;
            case 9:
                title = R.string.dialog_asset_update_title;
                message = R.string.dialog_asset_update_message;
                button = R.string.dialog_update;
                break;
            case 10:
                title = R.string.dialog_service_unavailable_title;
                message = R.string.dialog_service_unavailable_message;
                button = R.string.dialog_retry;
                break;
            case 11:
                title = R.string.dialog_permission_title;
                message = R.string.dialog_permission_message;
                button = R.string.dialog_ok;
                break;
            default:
                throw new IllegalArgumentException("Unknown dialog type " + type);
        }
        // Each call replaces the field without dismissing the old dialog, so dismiss a shown
        // dialog before creating another one.
        dialog = new Dialog(context, WUApplication.getInstance(context).getDialogStyle());
        dialog.setContentView(R.layout.custom_dialog);
        // Back presses and outside touches do not close it, so only code behind the listener can
        // dismiss it.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
        Button rightButton = (Button) dialog.findViewById(R.id.dialog_button_right);
        rightButton.setText(button);
        rightButton.setOnClickListener(onClickListener);
        // Only type 9 touches the left button; for every other type it keeps the layout's own
        // visibility and has no listener from here.
        if (type == 9) {
            Button leftButton = (Button) dialog.findViewById(R.id.dialog_button_left);
            leftButton.setText(R.string.dialog_later);
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setOnClickListener(onClickListener);
        }
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
