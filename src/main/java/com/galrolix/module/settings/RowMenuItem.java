/*
 * A menu row holding an int title, enabled unless a subclass overrides isEnabled.
 */
package com.galrolix.module.settings;

public class RowMenuItem {
	public int title;
	
	public RowMenuItem(int title) {
		this.title = title;
	}
	
	public boolean isEnabled() {
		return true;
	}
}
