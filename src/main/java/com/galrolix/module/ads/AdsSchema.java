/*
 * Holds the parsed ads document: a schema version, a last id and the list of ad items.
 */
package com.galrolix.module.ads;

import java.util.Vector;

public class AdsSchema
{
	//json from the downloaded ads document
	private String schemaversion;
	private String lastid;
	private Vector<AdsItem>   ads;

	public String getSchemaversion()
	{
		return schemaversion;
	}

	public void setSchemaversion(String schemaversion)
	{
		this.schemaversion = schemaversion;
	}

	public String getLastid()
	{
		return lastid;
	}

	public void setLastid(String lastid)
	{
		this.lastid = lastid;
	}

	public Vector<AdsItem> getAds()
	{
		return ads;
	}

	public void setAds(Vector<AdsItem> ads)
	{
		this.ads = ads;
	}

	/**
	 * JSON key names that AdsManager reads when parsing the downloaded document.
	 */
	public static class FIELDS
	{
		public static final String schemaversion = "schemaversion";
		public static final String lastid = "lastid";
		public static final String ads    = "ads";
	}
}
