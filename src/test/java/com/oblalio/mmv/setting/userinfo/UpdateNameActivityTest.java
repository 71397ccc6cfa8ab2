package com.oblalio.mmv.setting.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.Await;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.cache.UserInfoDao;
import com.oblalio.mmv.setting.SignIn;
import com.oblalio.mmv.setting.helper.SettingHelper;
import com.oblalio.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateNameActivityTest {

	/** As Navigator.openUpdateName opens it from My info. */
	private static UpdateNameActivity open(String value, int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateNameActivity.class).putExtra("nickname", value).putExtra("fromeType", type);
		return Robolectric.buildActivity(UpdateNameActivity.class, intent).setup().get();
	}

	private static void save(UpdateNameActivity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
		screen.findViewById(R.id.title_options_fl).performClick();
	}

	@Test
	public void nicknameIsSavedOnTheServerAndInTheTable() throws Exception {
		UserInfoBean me = SignIn.as("wx-namer");
		final UpdateNameActivity screen = open(me.getNickname(), 1);
		save(screen, R.id.info_update_name, " Ne o7 ");
		Await.until("the screen to close", screen::isFinishing);
		assertEquals("Neo7", SignIn.serverUser(me.getUserId()).get("nickname"));
		assertEquals("Neo7", UserInfoDao.getUserInfo(screen, me.getUserId()).getNickname());
	}

	@Test
	public void signatureIsCutAtItsWidthLimit() throws Exception {
		SignIn.as("wx-namer");
		UpdateNameActivity screen = open("", 2);
		EditText edit = (EditText) screen.findViewById(R.id.info_update_single);
		edit.setText("abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcdefgh");
		assertTrue(edit.length() < 60);
		assertEquals(50, SettingHelper.getDisplayWidth(edit.getText().toString()), 1);
		assertEquals(screen.getString(R.string.update_name_tip, 0), ((TextView) screen.findViewById(R.id.input_nums)).getText().toString());
	}

	@Test
	public void unchangedOrRefusedNamesAreNotSaved() throws Exception {
		UserInfoBean me = SignIn.as("wx-namer2");
		UpdateNameActivity screen = open(me.getNickname(), 1);
		int before = StubServer.requests().size();
		save(screen, R.id.info_update_name, me.getNickname());
		assertTrue(screen.isFinishing());
		assertEquals(before, StubServer.requests().size());

		final UpdateNameActivity again = open(me.getNickname(), 1);
		save(again, R.id.info_update_name, "a\u0001b");
		assertEquals(again.getString(R.string.name_protect), SignIn.toast());
		save(again, R.id.info_update_name, "Lily");
		Await.until("the name-taken answer", () -> again.getString(R.string.nickname_existence_show).equals(SignIn.toast()));
		save(again, R.id.info_update_name, "admin");
		Await.until("the sensitive-word answer", () -> again.getString(R.string.content_sensitive_show).equals(SignIn.toast()));
		assertFalse(again.isFinishing());
		assertEquals(me.getNickname(), SignIn.serverUser(me.getUserId()).get("nickname"));
	}
}
