/*
 * Translates stored unit names such as "kg" or "fl oz" into the matching localized string
 * resource, leaving unknown names as they are. The key-to-resource map is built once per instance
 * in the constructor and only read afterwards by getLocalizedString.
 */
package com.galrolix.database;

import android.content.Context;

import com.galrolix.financemanager.R;

import java.util.TreeMap;

public class UnitLocalizedHelper {
	Context context;
	
	private TreeMap<String, Integer> values;
	
	public UnitLocalizedHelper(Context context)
	{
		this.context = context;

		values = new TreeMap<String, Integer>();
		
		values.put("piece", R.string.piece);
		values.put("kg", R.string.kg);
		values.put("lit", R.string.lit);
		values.put("gr", R.string.gr);
		values.put("dkg", R.string.dkg);
		values.put("cm", R.string.cm);
		values.put("package", R.string.package_tag);
		values.put("ounce", R.string.ounce);
		values.put("pound", R.string.pound);
		values.put("fl oz", R.string.fl_oz);
		values.put("pint", R.string.pint);
		values.put("inch", R.string.inch);
		values.put("foot", R.string.foot);
		values.put("bottle", R.string.bottle);
		values.put("box", R.string.box);
		values.put("unit", R.string.unit_of_units);
		values.put("can", R.string.can);
		values.put("pair", R.string.pair);
		values.put("m", R.string.m);
	}
	
	/**
	 * Lookup is an exact, case-sensitive key match: "kg" becomes the text of R.string.kg, while
	 * "Kg", any name not in the map, or null is returned unchanged.
	 */
	public String getLocalizedString(String val)
	{
		String localizedVal = val;
		
		if(val != null)
		{
			Integer id = values.get(val);
			
			if(id != null)
			{
				localizedVal = context.getString(id.intValue());	
			}
		}
	
		return localizedVal;
	}
}
