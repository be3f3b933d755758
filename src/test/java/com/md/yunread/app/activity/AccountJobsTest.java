/*
 * These tests register new phone numbers through the login screen's code flow. Each SMS code is
 * read back from the portal. The fresh accounts are then used for password reset and change,
 * library binding and unbinding, choosing a department, uploading a head image and clearing the
 * image cache. register builds on codeScreen, so each test that needs an account gets a newly
 * signed-in reader and leaves the data file's readers alone. Validation failures are read from the
 * latest dialog at once, while server replies are waited for.
 */
package com.md.yunread.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.adapter.YuanXiXueKeExpandableListAdapter;
import com.md.yunread.app.model.Reader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Account jobs on a reader registered for the test (the data file's readers stay as they are). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * This is the app's shared Reader instance, the one the screens update, so it shows what each
	 * flow saved.
	 */
	private Reader reader;

	@Before
	public void setUp() throws Exception {
		// The portal is set up before the Reader instance is fetched in each test.
		Portal.use();
		reader = Reader.getInstance(RuntimeEnvironment.getApplication());
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Opens the code screen from the login screen (forgot = password reset) and asks for a code for tel. */
	private static RegisterTActivity codeScreen(boolean forgot, String tel) throws Exception {
		// The login screen is opened with an empty intent, and the screen it starts decides
		// whether the code screen registers or resets, as the title checks show.
		LoginActivity login = Portal.open(LoginActivity.class, new Intent());
		if (forgot) {
			login.forgetpw(null);
		} else {
			login.gotoRegister(null);
		}
		RegisterTActivity screen = Portal.open(RegisterTActivity.class, shadowOf(login).getNextStartedActivity());
		type(screen, R.id.register_phone, tel);
		screen.submitPhone(null);
		// the code is sent, then its reply (the request's id) comes to the screen
		final int[] turns = {0};
		// The counter only moves once a code exists for the number, so the condition becomes true
		// on the sixth check after the code appears (counts 0 to 4 fail, 5 passes). That gives the
		// reply extra rounds to reach the screen.
		Portal.settle(() -> Portal.smsCode(tel) != null && turns[0]++ > 4);
		return screen;
	}

	/** Registers a new number through the registration screen and returns it (the reader is then signed in). */
	private static String register(String password) throws Exception {
		// nextInt(89999999) gives 0 to 89999998, so the suffix runs from 10000000 to 99999998 and
		// is always eight digits, which makes an eleven-digit number starting with 137. A random
		// number keeps a new account from meeting one registered by an earlier run.
		String tel = "137" + (10000000 + new Random().nextInt(89999999));
		final RegisterTActivity screen = codeScreen(false, tel);
		type(screen, R.id.register_passwd_edit, password);
		type(screen, R.id.register_check, Portal.smsCode(tel));
		screen.submitRegist(null);
		// A successful registration finishes the screen, so the wait ends there.
		Portal.settle(screen::isFinishing);
		return tel;
	}

	@Test
	public void registersWithTheSmsCode() throws Exception {
		String tel = "137" + (10000000 + new Random().nextInt(89999999));
		final RegisterTActivity screen = codeScreen(false, tel);
		assertEquals("手机注册", ((TextView) screen.findViewById(R.id.title_top)).getText().toString());
		type(screen, R.id.register_passwd_edit, "pw2024");
		// The "x" prefix makes the code wrong while the rest of the form stays valid.
		type(screen, R.id.register_check, "x" + Portal.smsCode(tel));
		screen.submitRegist(null);
		assertEquals("验证码错误！", Portal.awaitTip(ShadowDialog.getLatestDialog()));
		type(screen, R.id.register_check, Portal.smsCode(tel));
		screen.submitRegist(null);
		Portal.settle(screen::isFinishing);
		// After registering, the reader holds a token and the new number as its user name.
		assertTrue(reader.checkToken());
		assertEquals(tel, reader.getUsername());
		// a number already registered gets no code
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		screen.submitPhone(null);
		assertEquals("账号已存在！", Portal.awaitTip(before));
	}

	@Test
	public void codeNeedsANumberAndTheServer() throws Exception {
		RegisterTActivity screen = Portal.open(RegisterTActivity.class, new Intent());
		screen.submitPhone(null);
		// A missing number is refused before any request, so the tip is read at once.
		assertEquals("请输入手机号！", tip());
		// The "url" setting is pointed at a loopback port. After that the code request is expected
		// to fail, as the assert that follows shows.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("url", "http://127.0.0.1:9").commit();
		type(screen, R.id.register_phone, "13700000000");
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		screen.submitPhone(null);
		assertEquals("获取验证码失败！", Portal.awaitTip(before));
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		String tel = register("old111");
		// The reader's stored data is cleared before the reset runs, and the reset is then shown
		// to work by a fresh login with the new password.
		reader.clearDate();
		final RegisterTActivity screen = codeScreen(true, tel);
		assertEquals("忘记密码", ((TextView) screen.findViewById(R.id.title_top)).getText().toString());
		type(screen, R.id.register_passwd_edit, "new222");
		type(screen, R.id.register_check, Portal.smsCode(tel));
		screen.submitRegist(null);
		assertEquals("修改成功！", Portal.awaitToast("修改成功！"));
		// The login helper's returned screen finishing is what counts as a successful sign-in
		// here.
		assertTrue(Portal.login(tel, "new222").isFinishing());
	}

	@Test
	public void passwordIsChanged() throws Exception {
		register("old111");
		UpdatePasswordActivity change = Portal.open(UpdatePasswordActivity.class, new Intent());
		type(change, R.id.old_password_edit, "bad000");
		type(change, R.id.new_passwd_edit, "new333");
		type(change, R.id.again_new_passwd_edit, "new334");
		change.submit(null);
		// The mismatch between the new entries is caught on the screen before anything is sent, so
		// the tip is read at once.
		assertEquals("新密码和再次输入的新密码不一致！", tip());
		type(change, R.id.again_new_passwd_edit, "new333");
		change.submit(null);
		// With matching new passwords, the wrong old one is refused only in the reply, so the test
		// waits for a new tip.
		assertEquals("密码错误！", Portal.awaitTip(ShadowDialog.getLatestDialog()));
		type(change, R.id.old_password_edit, "old111");
		change.submit(null);
		Portal.settle(change::isFinishing);
		// A successful change also stores the new password on the shared reader.
		assertEquals("new333", reader.getPassword());
	}

	@Test
	public void libraryIsUnbound() throws Exception {
		register("pw1234");
		// bind the card of the library near the reader first, as the binding screen does
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
				.putString("lat", "22.54").putString("lon", "114.06").commit();
		// The binding screen fills in the library name on its own, using the latitude and
		// longitude stored just above, and the card cannot be entered until that text shows.
		final CyAccountnum bind = Portal.open(CyAccountnum.class, new Intent());
		Portal.settle(() -> ((TextView) bind.findViewById(R.id.mylibrary)).getText().length() > 0);
		type(bind, R.id.myaccount_num, "NH0001");
		type(bind, R.id.myaccount_mima, "4444");
		bind.ensure(null);
		Portal.settle(bind::isFinishing);
		assertTrue(reader.checkBind());

		MyAccountActivity account = Portal.open(MyAccountActivity.class, new Intent());
		account.bindSchoolAccount(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("解绑成员馆成功！！", Portal.awaitToast("解绑成员馆成功！！"));
		assertFalse(reader.checkBind());
		assertEquals("未绑定成员馆", ((TextView) account.findViewById(R.id.myAccountSchoolTextView)).getText().toString());
	}

	@Test
	public void subjectTickedMarksItsOwnDepartment() throws Exception {
		register("pw1234");
		UpdateYuanXiXueKeActivity screen = Portal.open(UpdateYuanXiXueKeActivity.class, new Intent());
		final ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.yuanXiXueKeExpandableListView);
		Portal.settle(() -> list.getExpandableListAdapter() != null);
		// 数学 under 理学院, the second department, ticked as a tap on its row does
		list.expandGroup(1);
		ShadowLooper.idleMainLooper();
		// The packed child position is turned into a flat list position. getChildAt counts only
		// visible rows, so the first visible position is subtracted before the click.
		int at = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, 0);
		ShadowLooper.idleMainLooper();
		int group = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
		// The group row's tag holds its GroupHolder, and a checked box there shows that ticking
		// the child also marked its department.
		Object shown = list.getChildAt(group - list.getFirstVisiblePosition()).getTag();
		assertTrue(((YuanXiXueKeExpandableListAdapter.GroupHolder) shown).checkbox.isChecked());
		screen.submit(null);
		Portal.settle(screen::isFinishing);
		// Submitting stores the department's ids, "20" and "201", on the reader.
		assertEquals("20", reader.getCurrentAcademyid());
		assertEquals("201", reader.getCurrentDepartmentid());
	}

	@Test
	public void headImageIsUploaded() throws Exception {
		register("pw1234");
		MyAccountActivity account = Portal.open(MyAccountActivity.class, new Intent());
		account.updateHeadImg(null);
		// from the gallery, then the crop screen gives the 200x200 picture
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent gallery = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// Returning a picture URI from the gallery makes the screen start the crop step, which the
		// next line reads.
		shadowOf(account).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(account).getNextStartedActivityForResult().intent;
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// The crop result carries the bitmap in the "data" extra, and the screen uploads it from
		// there.
		shadowOf(account).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		assertEquals("修改头像成功！", Portal.awaitToast("修改头像成功！"));
		// The stored head image path comes from the upload reply and starts with "upload/".
		assertTrue(reader.getHeadimg().startsWith("upload/"));
	}

	@Test
	public void settingsClearTheImageCache() throws Exception {
		File cached = new File(Environment.getExternalStorageDirectory(), "bolan/temp/img/cover.png");
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// Writing 300000 zero bytes gives 300000 / 1048576 ≈ 0.286, which the screen shows
			// with two decimals as "0.29MB".
			out.write(new byte[300000]);
		}
		SettingActivity settings = Portal.open(SettingActivity.class, new Intent());
		TextView size = (TextView) settings.findViewById(R.id.dataClear);
		assertEquals("0.29MB", size.getText().toString());
		settings.clearDate(null);
		// Clearing happens during the call, so the toast and the "0.00MB" label are checked
		// without waiting.
		assertEquals("清除完成！", ShadowToast.getTextOfLatestToast());
		assertEquals("0.00MB", size.getText().toString());
		assertFalse(cached.exists());
	}

	/**
	 * The message text of the latest dialog is read at once, so this only suits tips shown without
	 * a server round trip.
	 */
	private static String tip() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}
}
