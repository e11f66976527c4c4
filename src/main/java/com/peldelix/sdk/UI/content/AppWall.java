/*
 * Lists app-wall ads as alternately shaded rows, one AppWallItem per ad. The ads come either
 * straight from the caller or, in the one-argument constructor, from the ad provider. Once they
 * arrive, the loading state is turned off and refresh builds the rows.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.AppWallItem;
import com.peldelix.sdk.ads.AdProviderFactory;
import com.peldelix.sdk.ads.AdsCreatedListener;
import com.peldelix.sdk.ads.AppWallAd;
import com.peldelix.sdk.strings.StringsResource;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class AppWall extends ContentView
{
	// ------------------------------------------------ Data

	private List<AppWallAd> appWallAds;



// ------------------------------------------------ Constructor



	/**
	 * The menu's page: asks the ad provider for the ads and lists them once they are in; no ads
	 * (offline, ads off) leave the page empty.
	 */
	public AppWall(Context context)
	{
		super(context);

		setTitle(StringsResource.getInstance().get("MenuItemAppsForYou"));
		setLoading(true);

		AdProviderFactory.getInstance().createAppWall(context, new AdsCreatedListener<AppWallAd>()
		{
			@Override
			public void onAdsCreated(final List<AppWallAd> ads)
			{
				// post runs the view changes on the UI thread, whichever thread delivers the ads.
				post(new Runnable()
				{
					@Override
					public void run()
					{
						setLoading(false);
						// A null result becomes an empty list, so refresh can call size() and
						// simply add no rows.
						appWallAds = ads != null ? ads : new ArrayList<AppWallAd>();
						refresh();
					}
				});
			}
		});
	}



	public AppWall(Context context, List<AppWallAd> appWallAds)
	{
		super(context);

		setTitle(StringsResource.getInstance().get("MenuItemAppsForYou"));

		// The list must be non-null, because refresh reads its size straight away.
		this.appWallAds = appWallAds;

		refresh();
	}



// ------------------------------------------------ Refresh



	private void refresh()
	{
		// Appends one row per ad to the scrolling content without clearing it first.
		int size	= appWallAds.size();
		for(int i = 0; i < size; i++)
		{
			AppWallAd appWallAd = appWallAds.get(i);

			AppWallItem appWallItemView = new AppWallItem(getContext(), appWallAd);
			// Even indexes get 0xffeaedf1 and odd ones white, so row 0 is shaded.
			appWallItemView.setBackgroundColor((i % 2 == 0) ? 0xffeaedf1 : 0xffffffff);

			addScrollingView(appWallItemView);
		}
	}



}
