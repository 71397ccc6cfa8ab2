/*
 * Tests the profile screen and the avatar change, which runs from the profile to the head screen
 * (request 1001), then the picker (3000), then the cropper (32). Results travel back innermost
 * first, each one handed over by answer. next mimics Android's start-for-result by popping the
 * screen the starter launched, checking its class and request code, and building it from the
 * recorded intent. The second test opens the head screen directly through Navigator and checks
 * that its result carries both uploaded addresses. FeedbackActivityTest reuses next and answer.
 */
package com.oblalio.mmv.setting.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.Await;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.cache.UserInfoDao;
import com.oblalio.mmv.setting.SignIn;
import com.oblalio.mmv.setting.head.PhotoCutActivity;
import com.oblalio.mmv.setting.head.SelectPicActivity;
import com.oblalio.mmv.setting.head.UpdateHeadActivity;
import com.oblalio.mmv.setting.helper.Navigator;
import com.oblalio.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MyUserInfoActivityTest {

	/** The next activity a screen started for a result, built and set up as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> type, int requestCode) {
		// Pops the next start-for-result recorded by Robolectric, so each call consumes one start.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		// setup() runs create, start and resume, so the screen's views and listeners exist before
		// the test taps them.
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	static void answer(Activity from, int requestCode, Activity finished) throws Exception {
		// Screens often finish only after an asynchronous reply, so the result is read only once
		// the screen is finishing.
		Await.until(finished.getClass().getSimpleName() + " to finish", finished::isFinishing);
		// The fresh intent names only the finished screen's class, which Robolectric compares with
		// the recorded start to find the waiting request.
		shadowOf(from).receiveResult(new Intent(from, finished.getClass()), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Picks the first picture in the picker the head screen opened, crops it and hands it back. */
	private static void pickAndCrop(UpdateHeadActivity head, String picture) throws Exception {
		SelectPicActivity picker = next(head, SelectPicActivity.class, 3000);
		GridView grid = (GridView) picker.findViewById(R.id.select_pic_gridV);
		shadowOf(grid).populateItems();
		grid.getChildAt(1).findViewById(R.id.select_pic_grid_item_imageV).performClick();
		// Tapping a picture starts the cropper with request code 32, and the cropper gets that
		// picture's path.
		PhotoCutActivity cut = next(picker, PhotoCutActivity.class, 32);
		assertEquals(picture, cut.getIntent().getStringExtra("path"));
		View frame = cut.findViewById(R.id.weme_id_cutout_photo_cropImg);
		// Draws the crop view once into a bitmap of its own size so it has been drawn before OK is
		// tapped.
		frame.draw(new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888)));
		cut.findViewById(R.id.weme_id_cutout_photo_crop_ok_layout).performClick();
		// The cropper's result goes to the picker first, then the picker's result goes to the head
		// screen, the same order Android would use.
		answer(picker, 32, cut);
		answer(head, 3000, picker);
	}

	@Test
	public void showsTheUserAndChangesTheAvatarThroughPickerCropAndUpload() throws Exception {
		// Returns the signed-in user, whose id is used below to read both the server record and
		// the local table.
		UserInfoBean me = SignIn.as("wx-avatar");
		String picture = SignIn.pictures(2).get(0);
		Activity mine = Robolectric.buildActivity(MyUserInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyUserInfoActivity.class)).setup().get();
		assertEquals("avatar", ((TextView) mine.findViewById(R.id.user_infos_nickname)).getText().toString());

		mine.findViewById(R.id.user_info_head_relat).performClick();
		UpdateHeadActivity head = next(mine, UpdateHeadActivity.class, 1001);
		pickAndCrop(head, picture);
		answer(mine, 1001, head);

		// The upload runs asynchronously, so the server record is polled until its avatar points
		// under the files path.
		Await.until("the uploaded avatar on the server", () -> String.valueOf(SignIn.serverUser(me.getUserId()).get("avatar")).contains("/files/"));
		final String uploaded = String.valueOf(SignIn.serverUser(me.getUserId()).get("avatar"));
		// The local table is updated after the server, so it is polled separately for the small
		// head address.
		Await.until("the new avatar in the table", () -> uploaded.equals(UserInfoDao.getUserInfo(mine, me.getUserId()).getHeadSmallUrl()));
		assertTrue(uploaded.startsWith("http://server.example/"));
		// The shared head address read through UserInfoBean matches the uploaded one too.
		assertEquals(uploaded, UserInfoBean.getUserHeadUrl(mine));
	}

	@Test
	public void anUploadOfBothHeadsAnswersBothAddresses() throws Exception {
		SignIn.as("wx-bothheads");
		String picture = SignIn.pictures(1).get(0);
		// A bare activity is enough as the starter, because next only reads what it launched.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// next below expects request code 7 for this launch.
		Navigator.openUpdateHead(host, "0", "0", "0", 0, 7, false, "");
		UpdateHeadActivity head = next(host, UpdateHeadActivity.class, 7);
		pickAndCrop(head, picture);

		Await.until("the head screen to finish", head::isFinishing);
		// The head screen answers with result code 10 rather than RESULT_OK, carrying a small and
		// a big address on the stub server.
		assertEquals(10, shadowOf(head).getResultCode());
		assertTrue(shadowOf(head).getResultIntent().getStringExtra("head_url_small").startsWith(StubServer.HOST + "files/"));
		assertTrue(shadowOf(head).getResultIntent().getStringExtra("head_url_big").startsWith(StubServer.HOST + "files/"));
	}
}
