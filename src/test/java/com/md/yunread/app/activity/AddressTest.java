/*
 * The helper adds an address through the address manager: its add screen fills the receiver,
 * detail and zipcode, and the area picker's default is accepted as is. The tests then reopen the
 * manager to read the last row of its list, or check that a short zipcode is refused. The booking
 * test reuses the same helper to give its reader a delivery address.
 */
package com.md.yunread.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.md.yunread.app.R;
import com.md.yunread.app.model.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	/** Adds an address through the address manager's add screen (area from the picker's default). */
	static AddAddress addAddress(String name, String zipcode) throws Exception {
		// The manager is opened with the same "id" extra here and wherever the tests reopen it.
		CaiyunAddressManage manage = Portal.open(CaiyunAddressManage.class, new Intent().putExtra("id", 2));
		manage.addAS(null);
		final AddAddress add = Portal.open(AddAddress.class, shadowOf(manage).getNextStartedActivity());
		((EditText) add.findViewById(R.id.receiver_name)).setText(name);
		((EditText) add.findViewById(R.id.detail_address)).setText("文三路1号");
		((EditText) add.findViewById(R.id.rv_zipcode)).setText(zipcode);
		// Tapping the area field opens the picker popup, and its confirm accepts the default area,
		// which the asserts expect to be 浙江省.
		add.findViewById(R.id.receiver_address).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm).performClick();
		add.ensure(null);
		// A saved address finishes the screen. When the input is refused the screen stays open,
		// and the helper still returns it so the caller can check that.
		Portal.settle(add::isFinishing);
		return add;
	}

	@Test
	public void addedAddressIsListed() throws Exception {
		Portal.use();
		Portal.login("13900000003", "xs2024");
		assertTrue(addAddress("陈静", "310000").isFinishing());
		CaiyunAddressManage manage = Portal.open(CaiyunAddressManage.class, new Intent().putExtra("id", 2));
		final ListView list = (ListView) manage.findViewById(R.id.address_lv);
		Portal.settle(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The reader may already have addresses from other runs, so the newest one is read as the
		// last row.
		Address address = (Address) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
		assertEquals("陈静", address.getRecipient());
		assertEquals("浙江省", address.getPrivince());
	}

	@Test
	public void editedDetailIsSaved() throws Exception {
		Portal.use();
		Portal.login("13900000003", "xs2024");
		addAddress("陈静", "310000");
		CaiyunAddressManage manage = Portal.open(CaiyunAddressManage.class, new Intent().putExtra("id", 2));
		final ListView list = (ListView) manage.findViewById(R.id.address_lv);
		Portal.settle(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// only the detail is changed, the area is not picked again
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.bt_update).performClick();
		// The edit screen is the one the row's button started, so it starts with that address's
		// area already filled.
		final AddAddress edit = Portal.open(AddAddress.class, shadowOf(manage).getNextStartedActivity());
		((EditText) edit.findViewById(R.id.detail_address)).setText("文三路2号");
		edit.ensure(null);
		Portal.settle(edit::isFinishing);
		// The manager is opened again so the list is loaded fresh after the edit.
		manage = Portal.open(CaiyunAddressManage.class, new Intent().putExtra("id", 2));
		final ListView edited = (ListView) manage.findViewById(R.id.address_lv);
		Portal.settle(() -> edited.getAdapter() != null && edited.getAdapter().getCount() > 0);
		Address address = (Address) edited.getAdapter().getItem(edited.getAdapter().getCount() - 1);
		assertEquals("文三路2号", address.getDetailaddress());
		assertEquals("浙江省", address.getPrivince());
	}

	@Test
	public void shortZipcodeIsRefused() throws Exception {
		Portal.use();
		Portal.login("13900000003", "xs2024");
		AddAddress add = addAddress("陈静", "3100");
		// A four-digit zipcode is refused on the screen itself, so the toast is read at once and
		// the screen stays open.
		assertEquals("请填写邮编或正确格式！", ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing());
	}
}
