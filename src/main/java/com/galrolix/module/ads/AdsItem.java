/*
 * Holds the fields of one ad as text, each filled through its own setter; location is the only
 * value read back, through getLocation.
 */
package com.galrolix.module.ads;

public class AdsItem
{
	//one entry of the ads array in the downloaded ads document
	private String id;
	private String type;
	private String target;
	private String location;
	/**
	 * The expiry date and priority stay unparsed strings; nothing here checks them or orders ads
	 * by them.
	 */
	private String expiredDate;
	private String priority;
	private String displayMode;

	public void setId(String id)
	{
		this.id = id;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setTarget(String target)
	{
		this.target = target;
	}

	public String getLocation()
	{
		return location;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public void setExpiredDate(String expiredDate)
	{
		this.expiredDate = expiredDate;
	}

	public void setPriority(String priority)
	{
		this.priority = priority;
	}

	public void setDisplayMode(String displayMode)
	{
		this.displayMode = displayMode;
	}
}
