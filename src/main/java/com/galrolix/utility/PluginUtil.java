/*
 * Tells whether any installed service answers the given intent action. It asks the package manager
 * for the matching services together with the filters they matched, and returns true when that
 * list is non-empty. While looping over the results it builds one record per service, holding the
 * package, the class name and the filter's actions and categories, and these records are only
 * written to the debug log.
 */
package com.galrolix.utility;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PluginUtil {
	public static boolean hasPlugin(Context context, String actionName){
		String LOG_TAG = "hasPlugin";

		//plugin task show result
	    ArrayList<HashMap<String, String>> services = new ArrayList<HashMap<String, String>>(); 
	    ArrayList<String> categories = new ArrayList<String>(); 

		PackageManager packageManager = context.getPackageManager();
	    Intent baseIntent = new Intent(actionName);
	    baseIntent.setFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);

	    // GET_RESOLVED_FILTER makes each result carry the intent filter that matched, which the
	    // loop reads as info.filter.
	    List<ResolveInfo> list = packageManager.queryIntentServices(baseIntent, PackageManager.GET_RESOLVED_FILTER);

	    Log.d(LOG_TAG, "fillPluginList: " + list);
	    final String KEY_PKG = "KEY_PKG"; 
	    final String KEY_SERVICENAME = "KEY_SERVICENAME"; 
	    final String KEY_ACTIONS = "KEY_ACTIONS"; 
	    final String KEY_CATEGORIES = "KEY_CATEGORIES"; 
	    boolean ret = false;
	    // The result depends only on the count, so nothing in the loop below can change it.
	    if (list.size() > 0) ret = true;
	    
	    for (int i = 0; i < list.size(); i++) {
	    	ResolveInfo info = list.get(i);
	        ServiceInfo sinfo = info.serviceInfo;
	        IntentFilter filter = info.filter;
	        Log.d(LOG_TAG, "fillPluginList: i: " + i + "; sinfo: " + sinfo + ";filter: " + filter);

	        if (sinfo != null) {
	            HashMap<String, String> item = new HashMap<String, String>(); 
	            item.put(KEY_PKG, sinfo.packageName);
	            item.put(KEY_SERVICENAME, sinfo.name);
	            String firstCategory = null;

	            if (filter != null) {
	                StringBuilder actions = new StringBuilder();
	                // The iterators are null when the filter has no actions or categories
	                for (Iterator<String> it = filter.actionsIterator(); it != null && it.hasNext(); ) {
	                    String action = it.next();
	                    // The separator goes only between items, so actions A and B give "A,B".
	                    if (actions.length() > 0) actions.append(",");
	                    actions.append(action);
	                }
	                StringBuilder tmpCategories = new StringBuilder();
	                for (Iterator<String> it = filter.categoriesIterator(); it != null && it.hasNext(); ) {
	                    String category = it.next();
	                    if (firstCategory == null) firstCategory = category;
	                    if (tmpCategories.length() > 0) tmpCategories.append(",");
	                    tmpCategories.append(category);
	                }
	                item.put(KEY_ACTIONS, new String(actions));
	                item.put(KEY_CATEGORIES, new String(tmpCategories));

	            } else {
	                // A missing filter is marked "<null>" for both lists, which sets it apart from
	                // a filter without actions or categories, whose lists come out as empty
	                // strings.
	                item.put(KEY_ACTIONS, "<null>");
	                item.put(KEY_CATEGORIES, "<null>");
	            }
	            // One entry is added per record, either the first category or an empty string, so
	            // the indexes of categories line up with those of services.
	            if (firstCategory == null) firstCategory = "";
	            categories.add(firstCategory); 
	            services.add(item); 
	        }
	    }
	    Log.d(LOG_TAG, "services: " + services);
	    Log.d(LOG_TAG, "categories: " + categories);
	    //end of query
	    
	    return ret;
	}
}
