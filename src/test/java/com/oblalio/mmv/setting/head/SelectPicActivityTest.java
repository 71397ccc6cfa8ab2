package com.oblalio.mmv.setting.head;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.setting.SignIn;
import com.oblalio.mmv.setting.helper.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectPicActivityTest {

	@Test
	public void aFolderKeepsTheCameraCellBeforeItsFirstPicture() throws Exception {
		List<String> pictures = SignIn.pictures(3);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Navigator.openSelectPic(host, false, 19, "test", 0);
		SelectPicActivity picker = Robolectric.buildActivity(SelectPicActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		picker.findViewById(R.id.title_title_btn).performClick();
		ListView folders = (ListView) shadowOf(picker.getApplication()).getLatestPopupWindow().getContentView();
		folders.performItemClick(null, 1, 1);

		GridView grid = (GridView) picker.findViewById(R.id.select_pic_gridV);
		assertEquals(1 + 3, grid.getAdapter().getCount());
		assertNull(grid.getAdapter().getItem(0));
		assertEquals(pictures.get(0), grid.getAdapter().getItem(1));
	}
}
