/*
 * Exercises the picture picker and the crop screen on pictures written by SignIn.pictures. The
 * first test opens the picker from a bare host through Navigator, picks a folder from the title
 * popup and checks that the camera cell stays in front of the folder's pictures. The second
 * confirms a crop before any picture is drawn and checks that the failure toast appears and the
 * progress dialog goes with it. The third feeds raw touches to a CropImageView to check that a tap
 * inside the crop window, after a drag that began outside it, is not counted as a click outside.
 */
package com.oblalio.mmv.setting.head;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.Await;
import com.oblalio.mmv.setting.SignIn;
import com.oblalio.mmv.setting.helper.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectPicActivityTest {

	@Test
	public void aFolderKeepsTheCameraCellBeforeItsFirstPicture() throws Exception {
		// Returned newest first, so index 0 is the last file written.
		List<String> pictures = SignIn.pictures(3);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Navigator.openSelectPic(host, false, 19, "test", 0);
		// Built from the intent Navigator started, so the extras match a real launch.
		SelectPicActivity picker = Robolectric.buildActivity(SelectPicActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		picker.findViewById(R.id.title_title_btn).performClick();
		ListView folders = (ListView) shadowOf(picker.getApplication()).getLatestPopupWindow().getContentView();
		// Position 1 is the first entry after the one at position 0 in the folder popup.
		folders.performItemClick(null, 1, 1);

		GridView grid = (GridView) picker.findViewById(R.id.select_pic_gridV);
		// One camera cell plus the three pictures.
		assertEquals(1 + 3, grid.getAdapter().getCount());
		// The camera cell has no picture path, so its item is null.
		assertNull(grid.getAdapter().getItem(0));
		// The folder lists its newest picture first, right after the camera cell.
		assertEquals(pictures.get(0), grid.getAdapter().getItem(1));
	}

	@Test
	public void aCropThatFailsTakesItsDialogAway() throws Exception {
		String picture = SignIn.pictures(1).get(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoCutActivity.class).putExtra("path", picture).putExtra("img_type", 0);
		PhotoCutActivity cut = Robolectric.buildActivity(PhotoCutActivity.class, intent).setup().get();
		// confirmed before the picture is drawn, so there is no window to cut yet
		cut.findViewById(R.id.weme_id_cutout_photo_crop_ok_layout).performClick();
		Await.until("the failed crop", () -> SignIn.string(R.string.crop_show_save_fail).equals(SignIn.toast()));
		// The dialog is dismissed after the failure, not left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The failure keeps the screen open so the user can try again.
		assertFalse(cut.isFinishing());
	}

	@Test
	public void aTapInTheWindowAfterADragFromOutsideIsNoBlackClick() {
		CropImageView crop = new CropImageView(Robolectric.buildActivity(Activity.class).setup().get());
		crop.setImage(new BitmapDrawable(crop.getResources(), Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)), 200, 200);
		// A size and a draw are needed before the view can work out where its crop window lies for
		// the touches below.
		crop.layout(0, 0, 400, 400);
		crop.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
		final int[] blackClicks = {0};
		// An array so the lambda can bump the count.
		crop.setOnBlackClickListener(() -> blackClicks[0]++);

		long t = SystemClock.uptimeMillis();
		// Press at (20, 20), then drag 200 px down and release at (20, 220).
		crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		crop.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, 220, 0));
		crop.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 220, 0));
		// Lets any delayed click callback from the drag run before the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		t = SystemClock.uptimeMillis();
		// A short tap at the middle of the view, which lies inside the crop window.
		crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		crop.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 200, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Neither the drag nor the tap may fire a click outside the window.
		assertEquals(0, blackClicks[0]);
	}
}
