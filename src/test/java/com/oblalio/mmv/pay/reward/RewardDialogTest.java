/*
 * Checks that the reward dialog treats back as a step within itself: once the custom-amount panel
 * is showing, back returns to the list of amounts instead of closing the dialog. The dialog is
 * hosted on a bare activity. The custom choice is delivered straight to the dialog's event handler
 * as the pay event a list pick would produce, without clicking a row.
 */
package com.oblalio.mmv.pay.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.oblalio.mmv.R;
import com.oblalio.mmv.pay.bean.PayEvent;
import com.oblalio.mmv.setting.SignIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RewardDialogTest {

	@Test
	public void backOnTheCustomAmountPanelReturnsToTheList() throws Exception {
		SignIn.as("wx-rich");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RewardDialog dialog = new RewardDialog(activity, "10002", "", "normal", "");
		dialog.show();
		// Runs the posted work of show() so the dialog's views exist before the event arrives.
		shadowOf(Looper.getMainLooper()).idle();
		// the custom entry is picked
		PayEvent custom = new PayEvent(new JSONObject().put("id", "0").put("amount", "自定义"));
		// Type 1 marks the event as a pick, which is what switches the dialog to the custom-amount
		// panel.
		custom.setType(1);
		dialog.onEvent(custom);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.reward_edit_view_lieanr).getVisibility());
		// Both the down and up events are sent, since back handling may act on either.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog is still up after back, and the list panel is showing again.
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.reward_view_lieanr).getVisibility());
	}
}
