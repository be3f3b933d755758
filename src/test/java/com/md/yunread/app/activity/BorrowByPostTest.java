/*
 * The test follows one order by post from start to finish. A delivery address is added, a paper
 * book is put in the cart from its page, and the cart is driven through its lifecycle by hand so
 * its reloads can be waited out. Every row is then selected, the order is confirmed, and it is
 * found in the order list. Finally, its postage button and its logistics page are checked against
 * that order's fields.
 */
package com.md.yunread.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.md.yunread.app.R;
import com.md.yunread.app.model.Orderinfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BorrowByPostTest {

	/** Borrow by post: address, book page → cart → order confirm → the order list → its logistics. */
	@Test
	public void cartOrderOrderListAndLogistics() throws Exception {
		Portal.use();
		Portal.login("13900000003", "xs2024");
		AddressTest.addAddress("陈静", "310000");
		// The paper book is opened by its numeric id in the "bookID" extra.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PaperBookInfoActivity3.class).putExtra("bookID", 1005L);
		PaperBookInfoActivity3 detail = Portal.open(PaperBookInfoActivity3.class, open);
		detail.caiyunadd(null);
		assertEquals("加入购物车成功", Portal.awaitToast("加入购物车成功"));

		// The cart is loaded on create and again on resume, each reply with a new adapter that
		// clears the selection: select once the second has come.
		ActivityController<ShopcarActivity> opening = Robolectric.buildActivity(ShopcarActivity.class, new Intent()).create();
		// Only onCreate has run at this point, so the first cart reply can be seen before resume
		// asks for the cart again.
		final ShopcarActivity cart = opening.get();
		final ListView rows = (ListView) cart.findViewById(R.id.list_view);
		final TextView rule = (TextView) cart.findViewById(R.id.textView5);
		Portal.settle(() -> rows.getAdapter() != null);
		// The first adapter is kept so the wait below can tell the reply sent on resume from the
		// first one.
		final ListAdapter first = rows.getAdapter();
		opening.start().postCreate(null).resume().visible();
		// The free-postage rule arrives in its own reply; selecting books needs it.
		Portal.settle(() -> rows.getAdapter() != first && rows.getAdapter().getCount() > 0
				&& rule.getText().toString().startsWith("订单满"));
		// "Select all" ticks every row, which needs the free-postage rule that has just arrived.
		cart.findViewById(R.id.iten_quanxuan).performClick();
		final TextView total = (TextView) cart.findViewById(R.id.money_num);
		// The total leaves "0.00" only once the selected books have been priced, and checkout
		// waits for that.
		Portal.settle(() -> !"0.00".equals(total.getText().toString()));
		cart.findViewById(R.id.jiegou_jx).performClick();
		Intent checkout = shadowOf(cart).getNextStartedActivity();
		// Checkout passes the selected shop's index as the string "0".
		assertEquals("0", checkout.getStringExtra("shopIndex"));

		final CaiyunShoppinfo confirm = Portal.open(CaiyunShoppinfo.class, checkout);
		final TextView name = (TextView) confirm.findViewById(R.id.user_name);
		// The confirm screen loads the saved address, and the receiver's name shows once that
		// reply has come.
		Portal.settle(() -> name.getText().length() > 0);
		confirm.findViewById(R.id.peisongsure).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Placing the order ends either in the app's CustomDialog or in a newly started screen,
		// and the wait accepts either one.
		Portal.settle(() -> ShadowDialog.getLatestDialog() instanceof com.md.yunread.app.widget.CustomDialog
				|| shadowOf(confirm).peekNextStartedActivity() != null);

		CaiyunMyborgou orders = Portal.open(CaiyunMyborgou.class, new Intent());
		final PullToRefreshListView list = (PullToRefreshListView) orders.findViewById(R.id.listV_order);
		Portal.settle(() -> list.getRefreshableView().getAdapter() != null);
		ListAdapter shown = list.getRefreshableView().getAdapter();
		Orderinfo order = null;
		int orderCount = 0, at = -1;
		// Rows with this book first are counted, so placing the order must have created it exactly
		// once, and the index of the last match is kept for the button tap.
		for (int i = 0; i < shown.getCount(); i++) {
			if (shown.getItem(i) instanceof Orderinfo && ((Orderinfo) shown.getItem(i)).getList().get(0).getBooktitle().equals("小企业管理实务")) {
				order = (Orderinfo) shown.getItem(i);
				orderCount++;
				at = i;
			}
		}
		assertEquals(1, orderCount);
		// its postage (the library's ￥10) is paid from the row's "付邮费" button
		shown.getView(at, null, list.getRefreshableView()).findViewById(R.id.bt_seebookinfo).performClick();
		// The postage button starts payment with "paymoney" set to "10".
		assertEquals("10", shadowOf(orders).getNextStartedActivity().getStringExtra("paymoney"));

		// the order's logistics page, opened as the order row's button opens it
		CaiyunMyborWL logistics = Portal.open(CaiyunMyborWL.class,
				new Intent(RuntimeEnvironment.getApplication(), CaiyunMyborWL.class).putExtra("orderid", String.valueOf(order.getOrderid())));
		final TextView number = (TextView) logistics.findViewById(R.id.tv_ddnum);
		Portal.settle(() -> number.getText().length() > 0);
		// The logistics page, opened by the order's id, must show that same order's number.
		assertEquals(String.valueOf(order.getOrdernum()), number.getText().toString());
	}
}
