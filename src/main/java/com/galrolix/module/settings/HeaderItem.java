/*
 * A menu row item whose isEnabled always returns false, keeping its int title.
 */
package com.galrolix.module.settings;

public class HeaderItem extends RowMenuItem {

	public HeaderItem(int title) {
		super(title);
	}

	@Override
	public boolean isEnabled() {
		return false;
	}
	
}
