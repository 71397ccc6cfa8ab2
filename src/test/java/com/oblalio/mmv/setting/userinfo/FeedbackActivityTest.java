/*
 * Drives the feedback screen end to end under Robolectric against the stub server: a signed-in
 * user types text, picks pictures through the picker, removes one in the preview and sends, then
 * the test checks the sent parameters and the toast. Each round trip between screens uses next,
 * which checks the started screen and its request code and builds it, and answer, which waits for
 * that screen to finish and hands its result back. Before each screen is built, open clears the
 * static click guard. The other tests cover empty and refused text, and the preview's own result.
 */
package com.oblalio.mmv.setting.userinfo;

import static com.oblalio.mmv.setting.userinfo.MyUserInfoActivityTest.answer;
import static com.oblalio.mmv.setting.userinfo.MyUserInfoActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.Await;
import com.oblalio.mmv.setting.SignIn;
import com.oblalio.mmv.setting.bean.EnterScanPicsParamsBean;
import com.oblalio.mmv.setting.head.SelectPicActivity;
import com.oblalio.mmv.setting.userinfo.photo.PhotoPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	private static FeedbackActivity open() throws Exception {
		// The double-click guard keeps its time across tests while the test clock starts anew
		java.lang.reflect.Field lastClick = FeedbackActivity.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		// A null target works because the field is static; zero puts every later click well past
		// the guard.
		lastClick.setLong(null, 0L);
		return Robolectric.buildActivity(FeedbackActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).setup().get();
	}

	@Test
	public void picturesArePickedPreviewedDeletedUploadedAndSent() throws Exception {
		SignIn.as("wx-feedback");
		// Returns the paths of three pictures the picker can list; the clicks below select grid
		// children 1 and 2.
		SignIn.pictures(3);
		FeedbackActivity feedback = open();
		((EditText) feedback.findViewById(R.id.msg_input_editTextV)).setText("The list is slow");
		feedback.findViewById(R.id.id_iv_select_img_icon).performClick();
		// The request code must be 19 or next fails, so it has to match the one the screen uses to
		// open the picker.
		SelectPicActivity picker = next(feedback, SelectPicActivity.class, 19);
		GridView grid = (GridView) picker.findViewById(R.id.select_pic_gridV);
		shadowOf(grid).populateItems();
		grid.getChildAt(1).findViewById(R.id.select_pic_grid_item_imageV).performClick();
		grid.getChildAt(2).findViewById(R.id.select_pic_grid_item_imageV).performClick();
		picker.findViewById(R.id.select_pic_next_btn).performClick();
		answer(feedback, 19, picker);
		LinearLayout row = (LinearLayout) feedback.findViewById(R.id.reply_msg_input_pic_linearLayout);
		// The add button plus the two picked pictures: 1 + 2 = 3 children.
		assertEquals(3, row.getChildCount());

		// Child 1 is the newest picture, the first one after the add button.
		row.getChildAt(1).findViewById(R.id.pic_scan_imageV).performClick();
		PhotoPreviewActivity preview = next(feedback, PhotoPreviewActivity.class, 12);
		preview.findViewById(R.id.preview_photo_bottom_delete_btn).performClick();
		// Deleting does not end the preview here; the back key does, and answer waits for that
		// before delivering the result.
		preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(feedback, 12, preview);
		// One picture is left after the delete, so the row holds 1 + 1 = 2 children.
		assertEquals(2, row.getChildCount());

		feedback.findViewById(R.id.title_options_fl).performClick();
		// The screen finishes only once the send has completed, so waiting on isFinishing orders
		// the checks after the request.
		Await.until("the feedback to be sent", feedback::isFinishing);
		Map<String, String> sent = SignIn.lastCall("100", "106");
		assertEquals("The list is slow", sent.get("bug_info"));
		// matches() needs the whole value to start with the stub host and contain no whitespace;
		// passing the value as the message shows it on failure.
		assertTrue(sent.get("bug_pic"), sent.get("bug_pic").matches("http://server\\.example/\\S+?,?"));
		assertEquals(feedback.getString(R.string.feedback_success_title), SignIn.toast());
	}

	@Test
	public void sensitiveFeedbackIsRefusedAndEmptyFeedbackNotSent() throws Exception {
		SignIn.as("wx-feedback");
		final FeedbackActivity feedback = open();
		feedback.findViewById(R.id.title_options_fl).performClick();
		assertEquals(feedback.getString(R.string.please_input_txt), SignIn.toast());
		((EditText) feedback.findViewById(R.id.msg_input_editTextV)).setText("you admin");
		// Puts real time between the two taps on send so the double-click guard does not drop the
		// second one.
		Thread.sleep(900);
		feedback.findViewById(R.id.title_options_fl).performClick();
		// The refusal comes back from the server after a delay, so the toast is polled rather than
		// read once.
		Await.until("the refusal", () -> feedback.getString(R.string.feed_sensitive_fail).equals(SignIn.toast()));
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void previewHandsBackThePicturesLeftSelected() throws Exception {
		List<String> pictures = SignIn.pictures(2);
		PhotoPreviewActivity preview = CamgirlInfoActivityTest.preview(EnterScanPicsParamsBean.ScanPicsType.SCAN_PIC_FROM_PREVIEW, pictures.toArray(new String[0]));
		// Unchecks the picture being shown, the first of the two, so only the second stays
		// selected.
		preview.findViewById(R.id.preview_photo_title_check_imb).performClick();
		preview.findViewById(R.id.preview_photo_bottom_next_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		// subList(1, 2) is the second path alone, the one left checked.
		assertEquals(pictures.subList(1, 2), shadowOf(preview).getResultIntent().getStringArrayListExtra("selectPicPaths"));
	}
}
