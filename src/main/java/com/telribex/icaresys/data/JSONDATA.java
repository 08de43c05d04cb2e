/*
 * Two index-aligned lists of eleven keys; the second holds the keys OrderListAdapter reads, e.g.
 * "avatar" pairs with "url".
 */
package com.telribex.icaresys.data;

public class JSONDATA {
	public final static String[] OrderList1 = new String[] { "avatar", "store_name", "cate_name", "price", "quantity", "sdate", "edate", "status", "status_txt", "pay_amount", "order_id" };
	public final static String[] OrderList2 = new String[] { "url", "name", "type", "price", "number", "sdate", "edate", "status", "status_txt", "total", "id" };
}
