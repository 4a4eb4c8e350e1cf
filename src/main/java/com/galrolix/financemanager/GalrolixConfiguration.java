/*
 * Store locations for the PDF plugin: a web page and a market-scheme link.
 */
package com.galrolix.financemanager;

public class GalrolixConfiguration {
	public static String PDF_PLUGIN_URL= "https://play.google.com/store/apps/details?id=com.galrolix.docplugin";
	public static String PDF_PLUGIN_MARKET= "market://details?id=com.galrolix.docplugin";
}
