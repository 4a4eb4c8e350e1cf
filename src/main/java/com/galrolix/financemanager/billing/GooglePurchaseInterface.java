/*
 * Declares a single callback for starting the purchase of a product by its id.
 */
package com.galrolix.financemanager.billing;

public interface GooglePurchaseInterface
{
	void purchaseProduct(String productId);
}
