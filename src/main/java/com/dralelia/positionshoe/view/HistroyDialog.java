/*
 * Shows a one-time tip ahead of a mode-choice dialog and reports a confirmed choice to the
 * listener. showTips reads a preference flag: when it is set, the tip is shown and the flag
 * cleared, and the tip's button opens the choice dialog; otherwise the choice dialog opens
 * directly. Only the choice dialog's positive button calls AccurateLocation.
 */
package com.dralelia.positionshoe.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.dralelia.shoe.R;

public class HistroyDialog {

	onHistroyDialogListener onListener;

	public interface onHistroyDialogListener {
		void AccurateLocation();
	}

	private Context context;

	public HistroyDialog(Context context, onHistroyDialogListener onListener) {
		this.context = context;
		this.onListener = onListener;
	}

	public void showTips() {
		SharedPreferences spfTip;
		// A missing flag reads as false, so the choice dialog opens directly.
		spfTip = context.getSharedPreferences("sp_location", Context.MODE_PRIVATE);
		boolean needTip = spfTip.getBoolean("sp_need_tip", false);
		if (needTip) {
			showTipsDialog();
			// The flag is cleared as soon as the tip is shown, and commit writes it synchronously,
			// so later calls skip the tip.
			SharedPreferences.Editor editor = spfTip.edit();
			editor.putBoolean("sp_need_tip", false);
			editor.commit();
		} else {
			showSelectDialog();
		}
	}

	private void showTipsDialog() {
		// The dialog can't be cancelled, so the only way out is the confirm button, which opens
		// the choice dialog.
		Dialog confirmdialog = new AlertDialog.Builder(context)
				.setMessage(
						context.getString(R.string.ActivityHistory_tips))
				.setCancelable(false)
				.setPositiveButton(
						context.getString(R.string.Mybaby_confirm),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								showSelectDialog();
							}
						}).create();
		confirmdialog.show();

	}

	private void showSelectDialog() {
		Dialog confirmdialog = new AlertDialog.Builder(context)
				.setMessage(
						context.getString(R.string.ActivityHistory_select_mode))
				.setCancelable(false)
				.setNegativeButton(
						context.getString(R.string.Location_cancal),
						new DialogInterface.OnClickListener() {
							// Cancel just closes the dialog; the listener isn't called.
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setPositiveButton(
						context.getString(R.string.Location_confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
									// Calls the listener passed to the constructor, which must be
									// non-null by this point.
									onListener.AccurateLocation();
							}
						}).create();
		confirmdialog.show();
	}
}
