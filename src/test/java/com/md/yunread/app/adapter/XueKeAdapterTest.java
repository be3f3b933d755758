package com.md.yunread.app.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckBox;

import com.md.yunread.app.model.XueKeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The subject list of UpdateXueKeActivity: its check map is what the screen submits. */
@RunWith(RobolectricTestRunner.class)
public class XueKeAdapterTest {
	/**
	 * Ids 3, 7 and 9 differ from positions 0 to 2, so a map keyed by position, not id, shows.
	 */
	private final List<XueKeInfo> subjects = Arrays.asList(new XueKeInfo(3, "数学"), new XueKeInfo(7, "物理"), new XueKeInfo(9, "化学"));

	@Test
	public void theStoredIdsStartCheckedAndARowTapFollowsIntoTheMap() {
		// Stored ids come as strings; "7" matches the subject with id 7, at position 1.
		XueKeAdapter adapter = new XueKeAdapter(RuntimeEnvironment.getApplication(), subjects, new String[] { "7" });
		assertEquals("{0=false, 1=true, 2=false}", adapter.getCheckMap().toString());

		View row = adapter.getView(2, null, null);
		CheckBox box = ((XueKeAdapter.ViewHolder) row.getTag()).cbCheck;
		assertEquals("化学", box.getText().toString());
		// Toggling the box writes into the map at once, with no separate submit step.
		box.toggle();
		assertEquals(true, adapter.getCheckMap().get(2));
		// A recycled row shows its new subject without touching the old one's entry.
		adapter.getView(0, row, null);
		assertEquals(false, box.isChecked());
		assertEquals("{0=false, 1=true, 2=true}", adapter.getCheckMap().toString());
	}
}
