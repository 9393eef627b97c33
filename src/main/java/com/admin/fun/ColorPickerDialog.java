/*
 * Builds a single-choice dialog of nine named colours and, on a tap, passes that row's parsed ARGB
 * value to the listener and dismisses the dialog. The row whose parsed value equals initialColor
 * starts checked. The dialog is built once in the constructor, and show() only displays it.
 */
package com.admin.fun;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

public class ColorPickerDialog {

	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	// Names that Color.parseColor knows.
	final CharSequence[] items = { "white", "black", "gray", "red", "green",
			"blue", "yellow", "cyan", "magenta" };
	AlertDialog dialog;

	public ColorPickerDialog(Context context, int initialColor,
			final OnColorSelectedListener listener) {
		// -1 leaves no row checked when initialColor matches none of the names.
		int checked = -1;
		for (int i = 0; i < items.length; i++) {
			if (Color.parseColor(items[i].toString()) == initialColor)
				checked = i;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Select Text Colour");
		builder.setSingleChoiceItems(items, checked,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						listener.onColorSelected(Color.parseColor(items[item]
								.toString()));
						dialog.dismiss();
					}
				});
		dialog = builder.create();
	}

	public void show() {
		dialog.show();
	}
}
