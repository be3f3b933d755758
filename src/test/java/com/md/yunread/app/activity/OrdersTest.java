/*
 * Follows borrowing orders of reader 1 through the app against the local portal. orderOne places a
 * one-book order from the order screen and confirms its success dialog. The tests then follow that
 * order into the order list and logistics screen, the address picker, and the pages of the main
 * screen's orders tab. setUp signs in and builds a fresh MainActivity before each test, and the
 * tab tests share it through the main field. The helpers page, titles and rows read adapter items
 * rather than rendered text. Every wait goes through Portal.settle, which gives up silently after
 * about 10 s, so a missing reply surfaces as a failed assertion afterwards.
 */
package com.md.yunread.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.md.yunread.app.R;
import com.md.yunread.app.fragment.myborgou.MyBorgouFragment;
import com.md.yunread.app.fragment.myborgou.OrderByBoringFragment;
import com.md.yunread.app.fragment.myborgou.OrderByCancelFragment;
import com.md.yunread.app.model.Orderinfo;
import com.md.yunread.app.model.OrderListEntity;
import com.md.yunread.app.model.ShoppingCanst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Orders of reader 1 (default address in 湖北省, served by library 301). */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/**
	 * Rebuilt in setUp for every test; the tab tests switch its menu and find the order pages
	 * through its fragment manager.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Portal.use();
		Portal.login("13900000001", "123456");
		// the app runs behind its main screen, which sets up the image loader
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Orders one book to the default address from the one-book order screen; returns the screen it goes to. */
	private static Intent orderOne(long bookID) throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CaiyunServiceAddress.class).putExtra("bookID", bookID);
		final CaiyunServiceAddress order = Portal.open(CaiyunServiceAddress.class, open);
		final TextView name = (TextView) order.findViewById(R.id.name);
		// Waits until the default address's name is shown, so the order below is placed for that
		// address.
		Portal.settle(() -> name.getText().length() > 0);
		order.thisaddress(null);
		// With null as "before", any latest dialog that is not a ProgressDialog ends the wait; the
		// tip is then fetched directly so its button can be clicked.
		Portal.awaitTip(null);
		AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
		// The message must begin with the order-number prefix, which separates the success tip
		// from an error tip.
		assertTrue(((TextView) tip.findViewById(android.R.id.message)).getText().toString().startsWith("订单号:"));
		tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click's posted work so that the screen it starts is recorded before being read.
		ShadowLooper.idleMainLooper();
		// Null if the confirm started no screen, which makes the callers' getComponent fail.
		return shadowOf(order).getNextStartedActivity();
	}

	private static int rows(ListAdapter shown, Class<?> type) {
		int n = 0;
		// The null check in the loop condition counts a not-yet-set adapter as zero rows, so
		// settle can poll before the list loads. Items of other types (headers, loading rows) are
		// skipped by isInstance: a header, two Orders and a loading row give 2.
		for (int i = 0; shown != null && i < shown.getCount(); i++) {
			n += type.isInstance(shown.getItem(i)) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void orderedBookHasItsLogistics() throws Exception {
		Intent list = orderOne(1012);
		assertEquals(CyOrdersList.class.getName(), list.getComponent().getClassName());
		CyOrdersList orders = Portal.open(CyOrdersList.class, list);
		final ListView rows = ((PullToRefreshListView) orders.findViewById(R.id.lv_order)).getRefreshableView();
		// Counting only Orders items keeps the pull-to-refresh header rows from satisfying the
		// wait.
		Portal.settle(() -> rows(rows.getAdapter(), com.md.yunread.app.model.Orders.class) > 0);
		// the row's "查看物流" button
		int first = rows.getHeaderViewsCount();
		rows.getAdapter().getView(first, null, rows).findViewById(R.id.bt_takesure).performClick();
		// The logistics screen is built from the intent the button started.
		CyLogisticsInfo logistics = Portal.open(CyLogisticsInfo.class, shadowOf(orders).getNextStartedActivity());
		assertEquals("近代人物传记", ((TextView) logistics.findViewById(R.id.tv_title)).getText().toString());
		final TextView state = (TextView) logistics.findViewById(R.id.tv_cstates);
		// The state text arrives later than the title, so it is waited for before being compared.
		Portal.settle(() -> state.getText().length() > 0);
		assertEquals("订单已生成", state.getText().toString());
	}

	@Test
	public void pickedAddressIsTheOneShown() throws Exception {
		// Adds an address whose recipient this test later expects to see picked.
		AddressTest.addAddress("王芳", "310000");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CaiyunServiceAddress.class).putExtra("bookID", 1001L);
		CaiyunServiceAddress order = Portal.open(CaiyunServiceAddress.class, open);
		final TextView name = (TextView) order.findViewById(R.id.name);
		Portal.settle(() -> name.getText().length() > 0);
		order.findViewById(R.id.ll_sendress).performClick();
		// The address row starts the picker for a result; that intent is kept so the pick can be
		// handed back with receiveResult.
		Intent pick = shadowOf(order).getNextStartedActivityForResult().intent;
		CaiyunAddressManage manage = Portal.open(CaiyunAddressManage.class, pick);
		final ListView list = (ListView) manage.findViewById(R.id.address_lv);
		// Waits until the list shows every entry of the static ShoppingCanst.addressList and that
		// list's last entry is the added address, so the last row is the new one.
		Portal.settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == ShoppingCanst.addressList.size()
				&& ShoppingCanst.addressList.get(ShoppingCanst.addressList.size() - 1).getRecipient().equals("王芳"));
		int last = list.getAdapter().getCount() - 1;
		list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
		// Delivers the picker's result code and intent to the order screen by hand, as
		// onActivityResult would; the shown name must then be the picked recipient.
		shadowOf(order).receiveResult(pick, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
		assertEquals("王芳", name.getText().toString());
	}

	/** The list of a page of the orders tab, once it is there. */
	private static ListView page(MainActivity main, Class<? extends Fragment> type) {
		// Searches the child fragments of every top-level fragment, since the order pages sit
		// inside the orders tab; a page counts only once its view exists.
		for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
			for (Fragment page : tab.getChildFragmentManager().getFragments()) {
				if (type.isInstance(page) && page.getView() != null) {
					return ((PullToRefreshListView) page.getView().findViewById(R.id.listV_order)).getRefreshableView();
				}
			}
		}
		// Null while the tab or page has not been created yet, which the settle callers treat as
		// "not yet".
		return null;
	}

	@Test
	public void borrowingTabListsTheOrderedBook() throws Exception {
		orderOne(1008);
		// Switches the main screen to the tab holding the order pages; its borrowing button is
		// looked up only after it exists.
		main.gotoMenu(2);
		Portal.settle(() -> main.findViewById(R.id.ly_bl_borring) != null);
		main.findViewById(R.id.ly_bl_borring).performClick();
		assertTrue(titles(main, OrderByBoringFragment.class).contains("程序设计基础;"));
	}

	/** The book titles a page of the orders tab lists. */
	private static String titles(MainActivity main, Class<? extends Fragment> type) throws Exception {
		// page is looked up again on each poll instead of being kept, since the fragment may
		// appear between polls.
		Portal.settle(() -> page(main, type) != null && page(main, type).getAdapter() != null);
		ListAdapter shown = page(main, type).getAdapter();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < shown.getCount(); i++) {
			Object row = shown.getItem(i);
			// Only OrderListEntity rows contribute, and each title is closed by ";". A title is
			// then not matched by contains() inside a longer one that begins with it: "X;" is not
			// found in "X2;".
			titles.append(row instanceof OrderListEntity ? ((OrderListEntity) row).getBooktitle() + ";" : "");
		}
		return titles.toString();
	}

	@Test
	public void cancelledOrderIsInTheCancelledTab() throws Exception {
		orderOne(1006);
		main.gotoMenu(2);
		Portal.settle(() -> page(main, MyBorgouFragment.class) != null && page(main, MyBorgouFragment.class).getAdapter() != null);
		ListView all = page(main, MyBorgouFragment.class);
		// -1 means not found; if it stays -1, the getView call below fails.
		int at = -1;
		for (int i = 0; i < all.getAdapter().getCount(); i++) {
			Object row = all.getAdapter().getItem(i);
			// Keeps the first Orderinfo row whose first book carries the ordered title, since at
			// is set only while still negative. Each row's list must hold at least one entry.
			at = at < 0 && row instanceof Orderinfo && ((Orderinfo) row).getList().get(0).getBooktitle().equals("小熊的森林") ? i : at;
		}
		// The row button with this id leads to a confirm dialog, whose positive button cancels the
		// order.
		all.getAdapter().getView(at, null, all).findViewById(R.id.bt_seebookinfo).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("订单已取消", Portal.awaitToast("订单已取消"));
		// Switches to the cancelled page; titles then waits for its list before reading it.
		main.findViewById(R.id.ly_bl_cancel).performClick();
		assertTrue(titles(main, OrderByCancelFragment.class).contains("小熊的森林;"));
	}
}
