/*
 * Plain holder for one stored purchase's product id, purchase time and quantity.
 */
package com.galrolix.financemanager.billing;

public class ProductItem
{
	public String productId;
	public long   purchaseTime;
	public int    quantity;
}
