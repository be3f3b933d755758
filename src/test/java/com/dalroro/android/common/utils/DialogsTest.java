/*
 * Shows the library's dialogs on a Robolectric activity and drives them through their views.
 * MyDialog hides each part it was not given. createSendDialog checks its text before handing it
 * back. The WEIBOSELECT dialog maps the checked row of one resource array to the entry at the same
 * index of another. Results come back through a MyHandler that records each call in order.
 */
package com.dalroro.android.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalroro.android.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The library's dialogs on their layouts and resource arrays. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Records what a dialog hands back. */
	private static class Recorder implements MyHandler {
		/**
		 * Keeps the order of the calls, so one list shows both the returned value and the finish
		 * that followed it.
		 */
		final List<Object> events = new ArrayList<Object>();
		public void finish() { events.add("finish"); }
		public void quit() { events.add("quit"); }
		public void setResult(Object dat) { events.add(dat); }
	}

	@Test
	public void myDialogShowsOnlyTheGivenPartsAndClosesBeforeCallingBack() {
		final int[] clicked = { 0 };
		MyDialog dialog = new MyDialog(activity);
		dialog.setTitle("提示");
		// The listener receives the clicked view's id as which, as asserted below.
		dialog.setPositiveButton("好", (d, which) -> clicked[0] = which);
		dialog.show();
		assertEquals("提示", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.message).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.negativeBtn).getVisibility());
		dialog.findViewById(R.id.positiveBtn).performClick();
		// The dialog is already closed by the time the click returns.
		assertFalse(dialog.isShowing());
		assertEquals(R.id.positiveBtn, clicked[0]);

		MyDialog bare = new MyDialog(activity);
		bare.show();
		// With no buttons set, the whole footer is gone.
		assertEquals(View.GONE, bare.findViewById(R.id.footer).getVisibility());
	}

	@Test
	public void sendDialogRefusesEmptyTextThenHandsBackTheTrimmedText() {
		Recorder recorder = new Recorder();
		Dialog dialog = DialogUtils.createSendDialog(activity, "分享", "", 2, recorder);
		dialog.show();
		dialog.findViewById(R.id.sendBtn).performClick();
		// An empty send keeps the dialog open and shows a tip instead of calling the handler.
		assertTrue(dialog.isShowing());
		assertTrue(((TextView) dialog.findViewById(R.id.tipsTxt)).getText().toString().contains("内容不能为空"));
		((EditText) dialog.findViewById(R.id.weiboEdit)).setText("  好书 ");
		dialog.findViewById(R.id.sendBtn).performClick();
		assertFalse(dialog.isShowing());
		// The text is trimmed of surrounding spaces and passed to setResult, and then finish is
		// called.
		assertEquals("[好书, finish]", recorder.events.toString());
	}

	@Test
	public void weiboSelectPairsTheNameAndTypeArrays() {
		Recorder recorder = new Recorder();
		AlertDialog dialog = (AlertDialog) DialogUtils.createDialog(activity, DialogUtils.WEIBOSELECT, "选择", recorder);
		dialog.show();
		// The shadow gives back the custom view the dialog shows, here the list of names.
		ListView list = (ListView) shadowOf(dialog).getView();
		assertEquals(activity.getResources().getStringArray(R.array.weibo).length, list.getCount());
		// Checks row 1, the second entry.
		list.setItemChecked(1, true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets posted work run, so the handler calls arrive before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		// The result is the int at the same index in weiboType, not the name.
		assertEquals(activity.getResources().getIntArray(R.array.weiboType)[1], recorder.events.get(0));
		assertEquals("finish", recorder.events.get(1));
	}
}
