/*
 * Two static lists, cart entries and addresses, shared app-wide; each stays null until assigned.
 */
package com.md.yunread.app.model;

import java.util.List;

public class ShoppingCanst {
	public static List<Borrowcartlist> list;
	public static List<Address> addressList;
}
