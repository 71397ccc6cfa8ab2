/*
 * Checks that each CommonDialog button closes the dialog and calls the matching listener method,
 * using the same dialog shown twice.
 */
package com.oblalio.mmv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.Gravity;

import com.oblalio.mmv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

	/**
	 * The choices are appended, so the string records both which calls happened and their order.
	 */
	private String answer = "";

	@Test
	public void eachButtonClosesTheDialogAndReportsItsChoice() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CommonDialog.CommonDialogListener listener = new CommonDialog.CommonDialogListener() {
			public void onConfirm() { answer += "confirm"; }
			public void onCancel() { answer += "cancel"; }
		};
		CommonDialog dialog = new CommonDialog(activity, "call?", 0, Gravity.CENTER, listener);
		dialog.show();
		dialog.findViewById(R.id.common_dialog_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("confirm", answer);

		// The dialog is shown again after closing, so it has to be reusable.
		dialog.show();
		dialog.findViewById(R.id.common_dialog_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("confirmcancel", answer);
	}
}
