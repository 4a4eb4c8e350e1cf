/*
 * A module bound to the splash layout. When it is built it sends a message that turns off the
 * status bar, and it reports the filter menu bar as its only function ID.
 */
package com.galrolix.module.splash;

import android.content.Context;
import android.content.Intent;

import com.galrolix.bases.BaseModule;
import com.galrolix.bases.MessageManager;
import com.galrolix.financemanager.R;

public class SplashModule extends BaseModule {

	public SplashModule(Context context) {
		super(context, R.layout.splash_module);
		Intent msg = new Intent();
		msg.putExtra(MessageManager.TurnOffStatusBar, MessageManager.TurnOffStatusBar);
		sendMessage(msg);
	}

	@Override
	public int[] getFunctionIDArray() {
		return new int[] { R.id.menu_bar_filter };
	}

}
