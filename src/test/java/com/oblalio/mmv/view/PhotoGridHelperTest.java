/*
 * Checks that deleting a picture in PhotoGridHelper's row removes its path from the list the
 * feedback screen sends, using the helper on an inflated feedback layout.
 */
package com.oblalio.mmv.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.oblalio.mmv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoGridHelperTest {

	@Test
	public void aDeletedPictureLeavesThePathsTheFeedbackSends() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View root = LayoutInflater.from(activity).inflate(R.layout.feedback_activity, null);
		PhotoGridHelper grid = new PhotoGridHelper(activity, root);
		// A modifiable list is passed because the delete removes paths from the list the helper
		// holds.
		grid.setPicPaths(new ArrayList<String>(Arrays.asList("/a.jpg", "/b.jpg", "/c.jpg")));

		// The row holds the add button, then the pictures newest first.
		LinearLayout row = (LinearLayout) root.findViewById(R.id.reply_msg_input_pic_linearLayout);
		// Child 1 is the newest picture, /c.jpg, so only /a.jpg and /b.jpg remain.
		row.getChildAt(1).findViewById(R.id.pic_scan_delete_view).performClick();
		assertEquals(Arrays.asList("/a.jpg", "/b.jpg"), grid.getPicPaths());
		// The add button plus the two remaining pictures makes 1 + 2 = 3 children.
		assertEquals(3, row.getChildCount());
	}
}
