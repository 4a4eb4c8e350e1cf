package com.galrolix.financemanager.billing;

public class Consts
{
	/**
	 * State of a purchase, numbered as the billing service reports it.
	 */
	public enum PurchaseState
	{
		PURCHASED, CANCELED, REFUNDED;

		/**
		 * An out-of-range number gives CANCELED.
		 */
		public static PurchaseState valueOf(int index)
		{
			PurchaseState[] values = PurchaseState.values();
			if (index < 0 || index >= values.length)
			{
				return CANCELED;
			}
			return values[index];
		}
	}
}
