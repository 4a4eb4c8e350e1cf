/*
 * Holds the Intent extra keys modules use to request host actions, and a sendMessage that does
 * nothing here; subclasses such as BaseModuleMessageManager override it to deliver the Intent.
 */
package com.galrolix.bases;

import android.content.Intent;

public class MessageManager {
	public static final String TurnOnModule = "TurnOnModule";
	public static final String Data = "Data";
	public static final String Filter = "Filter";
	public static final String RegisterContextMenu = "RegisterContextMenu";
	public static final String RefreshData = "RefreshData";
	public static final String TurnOffStatusBar = "TurnOffStatusBar";
	public static final String ChangeStatusMessage = "ChangeStatusMessage";
	public static final String TurnOffToolbar = "TurnOffToolbar";
	public static final String TurnOffTitle = "TurnOffTitle";
	public void sendMessage(Intent msg) { 
	}
}
