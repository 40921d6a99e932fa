package com.cyratec.renrenfriendslocator;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Screen of a pager above an ad banner. Subclasses fill the pager in initPager and set up the
 * action bar in initActionBar, both called from onCreate once the screen is built.
 */
public class AdPagerActivity extends AppCompatActivity {

	private static String sAdUnitId = "ca-app-pub-0000000000000000/0000000000";
	private ViewPager mViewPager;
	private LinearLayout mLayout;
	private int mAdViewId;

	/**
	 * Null or empty ids are ignored, as in CustomInterstitialAd.
	 */
	public static void setAdUnitId(String adUnitId) {
		if (adUnitId != null && !adUnitId.equals("")) {
			sAdUnitId = adUnitId;
		}
	}

	/**
	 * Must be called before super.onCreate, which gives the banner this id.
	 */
	public void setAdViewId(int adViewId) {
		mAdViewId = adViewId;
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		AdView adView = new AdView(this);
		adView.setId(mAdViewId);
		adView.setAdUnitId(sAdUnitId);
		mLayout.addView(adView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		adView.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());

		setContentView(mLayout);
		initPager();
		initActionBar();
	}

	/**
	 * Puts the pager above the banner. It needs an id of its own for the fragment adapters.
	 */
	protected void initPager() {
		mViewPager = new ViewPager(this);
		mViewPager.setId(R.id.viewPager);
		mLayout.addView(mViewPager, 0, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
	}

	/**
	 * Shows the icon the subclasses put on the action bar.
	 */
	protected void initActionBar() {
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FindFriendsApplication.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		FindFriendsApplication.activityPaused();
	}
}
