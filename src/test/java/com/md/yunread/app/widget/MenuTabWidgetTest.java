/*
 * Builds MenuTabWidget from an attribute set with and without tabLabels. It checks that one child
 * is made for each label, that the first starts checked, and that a click checks only the clicked
 * tab and reports its index.
 */
package com.md.yunread.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckedTextView;

import com.md.yunread.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's bottom bar, built from the labels its layout gives through TabWidget. */
@RunWith(RobolectricTestRunner.class)
public class MenuTabWidgetTest {

	/**
	 * Each child holds its label in a CheckedTextView with id item_name.
	 */
	private static CheckedTextView tab(MenuTabWidget bar, int index) {
		return (CheckedTextView) bar.getChildAt(index).findViewById(R.id.item_name);
	}

	@Test
	public void aTappedTabIsCheckedAndTold() {
		MenuTabWidget bar = new MenuTabWidget(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
				.addAttribute(R.attr.tabLabels, "@array/menu_tab_labels").build());
		// A one-element array lets the anonymous listener write the index; -1 means nothing has
		// been reported yet.
		final int[] told = { -1 };
		bar.setOnTabSelectedListener(new MenuTabWidget.OnTabSelectedListener() {
			@Override
			public void onTabSelected(int index) {
				told[0] = index;
			}
		});
		assertEquals(4, bar.getChildCount());
		assertEquals("扫一扫", tab(bar, 1).getText().toString());
		assertTrue(tab(bar, 0).isChecked());

		bar.getChildAt(2).performClick();
		assertEquals(2, told[0]);
		assertTrue(tab(bar, 2).isChecked());
		assertFalse(tab(bar, 0).isChecked());
	}

	@Test
	public void withoutLabelsNoTabsAreBuilt() {
		// With no tabLabels attribute the bar simply has no children.
		MenuTabWidget bar = new MenuTabWidget(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
		assertEquals(0, bar.getChildCount());
	}
}
