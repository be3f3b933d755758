/*
 * Sets a SlipButton on without a tap, then taps it twice, recording each state the listener is
 * given.
 */
package com.md.yunread.app.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The e-mail switches of the account screen: a tap tells the new state, setCheck tells nothing. */
@RunWith(RobolectricTestRunner.class)
public class SlipButtonTest {

	@Test
	public void aTapTurnsItOverAndTellsTheListener() {
		SlipButton button = new SlipButton(RuntimeEnvironment.getApplication());
		final List<Boolean> told = new ArrayList<Boolean>();
		button.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				told.add(CheckState);
			}
		});
		// setCheck(true) is not reported, so the two taps give false and then true.
		button.setCheck(true);
		button.performClick();
		button.performClick();
		assertEquals("[false, true]", told.toString());
	}
}
