/*
 * Downloads a JSON list of ads once over HTTP and then cycles through them, handing one item every
 * three seconds to a registered delegate. start runs the download on a new thread, which parses
 * the response into the shared schema and, if a delegate is set at that point, starts a timer.
 * Each timer tick picks the item at the current index modulo the list size and posts it to a
 * Handler, which calls the delegate on that Handler's thread and advances the index. stop cancels
 * the timer and drops the delegate, so messages already queued do nothing.
 */
package com.galrolix.module.ads;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AdsManager
{
	private final String CON_ADS_URL = "http://ads.example/android/expense_manager/ads.jsdb";

	/**
	 * Seconds between ads; multiplied by 1000 for the timer period, giving 3000 ms.
	 */
	private final int mDelayTime = 3;

	private static AdsManager mAdsManager = null;

	private AdsSchema mAdsSchema     = new AdsSchema();

	private OnShowAdsItem mAdsDelegate   = null;

	private String        mJSON           = null;

	private Timer         mTimer          = null;

	private int           mCurrentAdsItemIndex = 0;

 	private AdsTimerTask  mAdsTimerTask   = new AdsTimerTask();

	/**
	 * Built with the default Handler constructor when the singleton is created, so it binds to the
	 * Looper of the thread that first calls getInstance, and delegate callbacks run on that
	 * thread.
	 */
	private RefreshHandler mRefreshHandler = new RefreshHandler();

	private AdsManager()
	{
	}

	public static AdsManager getInstance()
	{
		if(mAdsManager == null)
		{
			mAdsManager = new AdsManager();
		}

		return mAdsManager;
	}

	public void start()
	{
		new DownloadThread().start();
	}

	/**
	 * Cancels any running timer before creating a new one so that only one schedule cycles the
	 * ads; the first tick fires at once.
	 */
	private synchronized void showAds()
	{
		if(mTimer != null)
		{
			mAdsTimerTask.cancel();
			mTimer.cancel();
		}

		mTimer = new Timer();
		mAdsTimerTask = new AdsTimerTask();
		mTimer.schedule(mAdsTimerTask, 0, mDelayTime * 1000);
	}

	public void stop()
	{
		if(mTimer != null)
		{
			mAdsTimerTask.cancel();
			mTimer.cancel();
			mTimer = null;
		}
		mAdsDelegate = null;
	}

	public void setAdsDelegate(OnShowAdsItem adsDelegate)
	{
		this.mAdsDelegate = adsDelegate;
	}

	/**
	 * The schema fields are set only after every item has parsed, so a missing key throws and
	 * leaves the previous ads list in place.
	 */
	private synchronized void downloadAds() throws Exception
	{
		mJSON = getJSONAds();

		JSONTokener jsonTokener = new JSONTokener(mJSON);

		JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();

		String schemaversion = jsonObject.getString(AdsSchema.FIELDS.schemaversion);
		String lastid        = jsonObject.getString(AdsSchema.FIELDS.lastid);

		JSONArray adsArray = jsonObject.getJSONArray(AdsSchema.FIELDS.ads);

		Vector<AdsItem> adsItemList = new Vector<AdsItem>();

		for (int i = 0; i < adsArray.length(); i++)
		{
			JSONObject obj = adsArray.getJSONObject(i);
			AdsItem adsItem = getAdsItemFromJson(obj);

			adsItemList.add(adsItem);
		}

		mAdsSchema.setSchemaversion(schemaversion);
		mAdsSchema.setLastid(lastid);
		mAdsSchema.setAds(adsItemList);
	}

	/**
	 * On any failure the exception is only printed and null is returned; each line read gets the
	 * platform line separator appended.
	 */
	private String getJSONAds() throws Exception
	{
		BufferedReader in = null;
		String content = null;

		try
		{
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet();

			request.setURI(new URI(CON_ADS_URL));
			HttpResponse response = client.execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null)
			{
				sb.append(line + NL);
			}

			in.close();
			content = sb.toString();

			System.out.println(content);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return content;
	}


	private AdsItem getAdsItemFromJson(JSONObject object) throws JSONException
	{
		AdsItem adsItem = new AdsItem();

		String id           = object.getString("id");
		String type         = object.getString("type");
		String target       = object.getString("target");
		String location     = object.getString("location");
		String expiredDate  = object.getString("expiredDate");
		String priority     = object.getString("priority");
		String displayMode  = object.getString("displayMode");

		adsItem.setId(id);
		adsItem.setType(type);
		adsItem.setTarget(target);
		adsItem.setLocation(location);
		adsItem.setExpiredDate(expiredDate);
		adsItem.setPriority(priority);
		adsItem.setDisplayMode(displayMode);

		return adsItem;
	}


	public interface OnShowAdsItem
	{
		void showAds(AdsItem adsItem);
	}

	private class DownloadThread extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				downloadAds();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			// Runs even when the download failed; with no ads list, each timer tick does nothing.
			if(mAdsDelegate != null)
			{
				showAds();
			}
		}
	}

	class RefreshHandler extends Handler
	{
		public AdsItem adsItem;

		@Override
		public void handleMessage(Message msg)
		{
			if(mAdsDelegate != null)
			{
				mAdsDelegate.showAds(adsItem);

				mCurrentAdsItemIndex++;
			}
		}
	}

	private class AdsTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			if(mAdsSchema.getAds() != null)
			{
				int size = mAdsSchema.getAds().size();
				if(size > 0)
				{
					// Keeps the index inside the list as it grows past the end or the list
					// shrinks, e.g. index 5 with 3 items becomes 2.
					mCurrentAdsItemIndex = mCurrentAdsItemIndex % size;
					mRefreshHandler.adsItem = mAdsSchema.getAds().get(mCurrentAdsItemIndex);
					mRefreshHandler.sendEmptyMessage(0);
				}
			}
		}
	}
}
