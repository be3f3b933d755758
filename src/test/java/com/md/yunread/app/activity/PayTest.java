/*
 * Opens the payment-choice screen for an order of "12" and checks that the amount shows with a
 * currency sign and two decimals. It then taps the pay row and builds the started YLDemo screen.
 * That screen's WebView must have loaded the payaction page under the "config" url. A link handed
 * to its WebViewClient must end up loaded in that same WebView.
 */
package com.md.yunread.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.md.yunread.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

	/** An order's postage is paid from the order list, which sends no "zg"; the pay page stays unpaid. */
	@Test
	public void payOpensThePayPageAndStaysUnpaid() {
		// The pay page's address is built from this "config" url, as the prefix asserted below
		// shows.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("url", "http://127.0.0.1:9").commit();
		Intent order = new Intent(RuntimeEnvironment.getApplication(), ChoosePayActivity.class)
				.putExtra("ordernum", "20161001").putExtra("paymoney", "12");
		ChoosePayActivity choose = Robolectric.buildActivity(ChoosePayActivity.class, order).setup().get();
		// The plain "12" extra is shown formatted as ￥12.00.
		assertEquals("￥12.00", ((TextView) choose.findViewById(R.id.pay_money)).getText().toString());
		choose.findViewById(R.id.ly_paymoney_onclick).performClick();
		Intent pay = shadowOf(choose).getNextStartedActivity();
		assertEquals(YLDemo.class.getName(), pay.getComponent().getClassName());

		YLDemo page = Robolectric.buildActivity(YLDemo.class, pay).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webViewyl);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:9/mobile/payaction.action?paynum="));
		// the payment service takes no page: the link opens in the page itself
		String link = "http://127.0.0.1:9/mobile/pay/next";
		// Calls the client's hook directly, as the WebView would on a link; the assertion then
		// requires the link to have been loaded into this WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
	}
}
