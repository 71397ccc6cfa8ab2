/*
 * Drives the feedback form through picking pictures and then deleting one in the preview, and
 * checks that the picture counter follows the paths handed back. The form starts the picker and
 * receives two paths as its result. It then opens the preview for the second thumbnail and feeds
 * the preview's own result back to the form, so the count drops from 2 to 1.
 */
package com.oblalio.mmv.comm.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.setting.userinfo.FeedbackActivity;
import com.oblalio.mmv.setting.userinfo.photo.PhotoPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PicConstantsTest {

	@Test
	public void picturesLeftInThePreviewReachTheFeedbackForm() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		ShadowActivity form = shadowOf(feedback);
		feedback.findViewById(R.id.reply_msg_input_pic_add_textV).performClick();
		// getNextStartedActivity takes the recorded start off the queue, so the later call returns
		// the preview's intent rather than this one.
		Intent picker = form.getNextStartedActivity();
		form.receiveResult(picker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("selectPicPaths", new ArrayList<String>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"))));
		TextView count = (TextView) feedback.findViewById(R.id.id_tv_input_select_img_number);
		assertEquals("2", count.getText().toString());

		ViewGroup row = (ViewGroup) feedback.findViewById(R.id.reply_msg_input_pic_linearLayout);
		// Child 1 of the thumbnail row is tapped; the preview intent it starts is what the preview
		// activity is built from.
		row.getChildAt(1).findViewById(R.id.pic_scan_imageV).performClick();
		Intent previewIntent = form.getNextStartedActivity();
		PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, previewIntent).setup().get();
		preview.findViewById(R.id.preview_photo_bottom_delete_btn).performClick();
		// Runs the work the delete posted to the main looper before back is pressed, so the result
		// the preview sets already reflects the deletion.
		shadowOf(Looper.getMainLooper()).idle();
		preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The preview's result is not delivered to the form on its own here; passing its result
		// code and intent by hand is what makes the counter update.
		form.receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		assertEquals("1", count.getText().toString());
	}
}
