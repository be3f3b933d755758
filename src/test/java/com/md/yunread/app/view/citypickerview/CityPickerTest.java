/*
 * Shows a CityPicker in a bare activity, picks up its popup through Robolectric, and then taps the
 * confirm or cancel view or turns the province wheel, recording what the listener receives.
 */
package com.md.yunread.app.view.citypickerview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.md.yunread.app.R;
import com.md.yunread.app.widget.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The address screen's province / city / district picker, read from the shipped city data. */
@RunWith(RobolectricTestRunner.class)
public class CityPickerTest {
	/**
	 * Stay null and false unless a callback runs; JUnit gives each test new values.
	 */
	private String[] selected;
	private boolean cancelled;

	private View showPicker() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The picker starts on the given province, city and district, and only the province wheel
		// is cyclic.
		CityPicker picker = new CityPicker.Builder(activity).province("浙江省").city("杭州市").district("西湖区")
				.provinceCyclic(true).cityCyclic(false).districtCyclic(false).build();
		picker.show();
		// The listener is set after show, which is enough because the callbacks only run on the
		// later clicks.
		picker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
			@Override
			public void onSelected(String... citySelected) {
				selected = citySelected;
			}

			@Override
			public void onCancel() {
				cancelled = true;
			}
		});
		assertTrue(picker.isShow());
		// Taken as the latest popup Robolectric saw, so the picker's must be the only one shown in
		// the test.
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView();
	}

	@Test
	public void confirmGivesTheDefaultPlace() {
		showPicker().findViewById(R.id.tv_confirm).performClick();
		assertArrayEquals(new String[] { "浙江省", "杭州市", "西湖区" }, selected);
	}

	@Test
	public void turningTheProvinceBringsItsOwnCitiesAndDistricts() {
		View view = showPicker();
		WheelView province = (WheelView) view.findViewById(R.id.id_province);
		// One step on the province wheel resets the city and district to the new province's first
		// entries, as the expected triple shows.
		province.setCurrentItem(province.getCurrentItem() + 1);
		view.findViewById(R.id.tv_confirm).performClick();
		assertArrayEquals(new String[] { "广东省", "广州市", "越秀区" }, selected);
	}

	@Test
	public void cancelClosesWithoutAPlace() {
		showPicker().findViewById(R.id.tv_cancel).performClick();
		assertTrue(cancelled);
		// Cancel reaches onCancel and never onSelected, and it dismisses the popup.
		assertEquals(null, selected);
		assertFalse(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}
}
