package com.cyvotia.app702455.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cyvotia.app702455.R;

public final class DialogUtils {

	/**
	 * Shows the message in a dialog with a single button that dismisses it.
	 */
	public static void errorDialog(Context context, CharSequence message) {
		new AlertDialog.Builder(context)
			.setMessage(message)
			.setNeutralButton(context.getString(R.string.outcome_dialog_single_button_caption), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			})
			.show();
	}
}
