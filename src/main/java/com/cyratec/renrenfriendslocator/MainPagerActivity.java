package com.cyratec.renrenfriendslocator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

/**
 * Main screen: the friends list page and the map page. It signs the user in to VK and starts the
 * loading chain, the position updates and the interstitial ad.
 */
public class MainPagerActivity extends AdPagerActivity {

	private static final int REQUEST_FRIEND_OPTIONS = 0;
	private static final int FRIENDS_LIST_PAGE = 0;
	private static final int MAP_PAGE = 1;

	private FriendsListFragment mFriendsListFragment;
	private MapFragment mMapFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setAdViewId(R.id.mainPagerAdView);
		super.onCreate(savedInstanceState);

		PositionManager.get(this).startLocationUpdates();
		CustomInterstitialAd.getInstance(this).loadInterstitialAd();

		if (!LoadStages.isLoggedIn()) {
			VKAccessToken token = VKSdk.login(this);
			LoadStages.setLoggedIn(true);
			LoadStages.getLoadStages().loadUser(this, token.userId, token.accessToken);
		}
	}

	/**
	 * Friend and LoadStages get the fragments and context before any friend is loaded. A recreated
	 * screen gets the pages the pager restored, which are the ones it shows.
	 */
	@Override
	protected void initPager() {
		super.initPager();
		mFriendsListFragment = (FriendsListFragment) findPage(FRIENDS_LIST_PAGE, new FriendsListFragment());
		mMapFragment = (MapFragment) findPage(MAP_PAGE, new MapFragment());
		Friend.setFriendsListFragment(mFriendsListFragment);
		Friend.setMapFragment(mMapFragment);
		Friend.setContext(this);
		LoadStages.getLoadStages().setCurrentContext(this);

		getViewPager().setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Fragment getItem(int position) {
				return position == FRIENDS_LIST_PAGE ? mFriendsListFragment : mMapFragment;
			}
		});
	}

	/**
	 * The page FragmentPagerAdapter restored with the screen, under the tag it gives its pages, or
	 * the new one.
	 */
	private Fragment findPage(int page, Fragment newPage) {
		Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page);
		return restored != null ? restored : newPage;
	}

	public void setMapFragmentVisible() {
		getViewPager().setCurrentItem(MAP_PAGE);
	}

	/**
	 * Opens the friend's options, through the interstitial ad when its step count says so.
	 */
	public void showFriendOptions(String friendId, int position) {
		Intent intent = new Intent(this, FriendPagerActivity.class);
		intent.putExtra(FriendsOptionsFragment.EXTRA_FRIEND_ID, friendId);
		intent.putExtra(FriendsOptionsFragment.EXTRA_FRIEND_POSITION, position);

		CustomInterstitialAd interstitialAd = CustomInterstitialAd.getInstance(this);
		interstitialAd.incrementStep();
		if (interstitialAd.isTimeToShowAd()) {
			interstitialAd.setStartActivityIntent(intent);
			interstitialAd.showInterstitialAd();
		} else {
			startActivityForResult(intent, REQUEST_FRIEND_OPTIONS);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("showRoute", false)) {
			setMapFragmentVisible();
		}
	}
}
