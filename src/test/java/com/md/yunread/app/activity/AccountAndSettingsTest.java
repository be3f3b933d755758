/*
 * These tests sign in one reader from the data file, open the main screen's "mine" menu and wait
 * for its silent re-login to settle. From there they drive the account, more-info and settings
 * screens, answering each edit dialog through a shared helper and checking the toast, the shown
 * text and the stored profile. Every test depends on the setup having run first.
 */
package com.md.yunread.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.model.Reader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountAndSettingsTest {

	private MainActivity main;

	@Before
	public void openMine() throws Exception {
		Portal.use();
		Portal.login("13900000001", "123456");
		// The main screen signs in again silently; its reply rewrites the profile, so wait for it.
		final Reader reader = Reader.getInstance(RuntimeEnvironment.getApplication());
		// Blanking the nickname makes the wait below end only when the main screen's sign-in reply
		// has written a nickname back; a name left over from an earlier run would otherwise end
		// the wait before that reply arrives.
		reader.setNickname("");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.gotoMenu(3);
		Portal.settle(() -> main.findViewById(R.id.my_account_layout) != null && !reader.getNickname().isEmpty());
	}

	/** Types text into the edit dialog the screen shows and presses OK. */
	private static void answer(String text) {
		// This assumes the latest dialog is an AlertDialog whose own view is an EditText, and it
		// fails with a ClassCastException otherwise.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void nicknameIsChangedAndTooLongIsRefused() throws Exception {
		main.findViewById(R.id.my_account_layout).performClick();
		MyAccountActivity account = Portal.open(MyAccountActivity.class, shadowOf(main).getNextStartedActivity());
		// The handler is called directly with a null view in place of a tap on the screen.
		account.updateNickName(null);
		// These are eleven characters, one over the ten-character limit the toast names, so the
		// change is refused and the toast shows at once without waiting for a reply.
		answer("小林同学你好呀你好呀哈");
		assertEquals("昵称不能超过10个字符！", ShadowToast.getTextOfLatestToast());
		answer("小林");
		// Success is only known from the server's reply, so the test waits for that toast instead
		// of reading the latest one.
		assertEquals("修改成功！", Portal.awaitToast("修改成功！"));
		assertEquals("小林", ((TextView) account.findViewById(R.id.myAccountNickNameTextView)).getText().toString());
		// The new name must reach both the screen's label and the shared Reader profile.
		assertEquals("小林", Reader.getInstance(RuntimeEnvironment.getApplication()).getNickname());
	}

	@Test
	public void profileFieldIsChanged() throws Exception {
		main.findViewById(R.id.my_account_layout).performClick();
		MyAccountActivity account = Portal.open(MyAccountActivity.class, shadowOf(main).getNextStartedActivity());
		account.showMore(null);
		MyAccountMoreInfoActivity more = Portal.open(MyAccountMoreInfoActivity.class, shadowOf(account).getNextStartedActivity());
		more.updateQQ(null);
		answer("20002");
		assertEquals("修改成功！", Portal.awaitToast("修改成功！"));
		assertEquals("20002", ((TextView) more.findViewById(R.id.qqTextView)).getText().toString());

		// the feedback type is kept as such, not as the identity: the screen opened again shows both
		String identity = ((TextView) more.findViewById(R.id.currentRoleNameTextView)).getText().toString();
		// Clearing toasts removes the "修改成功！" from the QQ change, so the next wait can only end on
		// the toast from the feedback change.
		ShadowToast.reset();
		more.updateFB(null);
		// The first item of the feedback-type list is the one the reopened screen must show as
		// "短信".
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("修改成功！", Portal.awaitToast("修改成功！"));
		// The screen is reopened with an empty intent, so both texts are read from what was saved,
		// not from the first screen's state.
		MyAccountMoreInfoActivity again = Portal.open(MyAccountMoreInfoActivity.class, new android.content.Intent());
		assertEquals("短信", ((TextView) again.findViewById(R.id.setchangefeedback)).getText().toString());
		assertEquals(identity, ((TextView) again.findViewById(R.id.currentRoleNameTextView)).getText().toString());
	}

	@Test
	public void settingsChecksForUpdates() throws Exception {
		main.findViewById(R.id.setting_layout).performClick();
		SettingActivity settings = Portal.open(SettingActivity.class, shadowOf(main).getNextStartedActivity());
		settings.checkUpdate(null);
		assertEquals("当前为最新版本！", Portal.awaitToast("当前为最新版本！"));
	}
}
