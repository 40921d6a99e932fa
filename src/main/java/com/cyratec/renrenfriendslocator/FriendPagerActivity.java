/*
 * Shows one options page per friend in a swipeable pager, opens it on the friend whose id came in
 * the launching intent, and keeps the action bar icon and title on the friend of the current page.
 * onCreate stores Friend.getFriends() and the ad view id before the superclass's creation code
 * runs. initPager creates one FriendsOptionsFragment per list index. initActionBar selects the
 * starting page and then attaches the page listener. The Up button and showRoute both return to
 * the parent activity with CLEAR_TOP and SINGLE_TOP, and showRoute first sets a RESULT_OK result
 * carrying a showRoute flag.
 */
package com.cyratec.renrenfriendslocator;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import java.util.ArrayList;

public class FriendPagerActivity extends AdPagerActivity 
{
	Fragment mFriendsFragment;
	/**
	 * Page indexes are indexes into this list, both in the adapter and in initActionBar's search.
	 */
	private ArrayList<Friend> mFriends;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Both values are assigned before super.onCreate, so they are already set when the
		// superclass's creation code runs.
		mFriends = Friend.getFriends();
		setAdViewId(R.id.friendPagerAdView);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initPager() {
		super.initPager();
		FragmentManager fm = getSupportFragmentManager();
		
		// FragmentStatePagerAdapter destroys pages that are out of reach and keeps only their
		// saved state, so a page's fragment may be recreated from its arguments.
		getViewPager().setAdapter( new FragmentStatePagerAdapter(fm){

			@Override
			public int getCount() {
				return mFriends.size();
			}

			@Override
			public Fragment getItem(int pos) {
				
				Friend friend = mFriends.get(pos);
				
				// The fragment looks its friend up by this position in Friend.getFriends(), so
				// that list must keep the order it had here.
				return FriendsOptionsFragment.newInstance(friend.getId(), pos);
			}
			
		});
		
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
	
		// If the id belongs to the third friend, the loop selects page 2; if no friend matches,
		// the pager keeps its current page.
		String friendId = (String) getIntent().getSerializableExtra(FriendsOptionsFragment.EXTRA_FRIEND_ID);
		
		for( int i = 0; i < mFriends.size(); i++ )
		{
			if( mFriends.get(i).getId().equals(friendId) )
			{
				getViewPager().setCurrentItem(i);
				break;
			}
		}
		
		// The bar is set directly here because the listener below is attached after
		// setCurrentItem, so the first selection never reaches onPageSelected.
		Friend friend = Friend.getFriend(friendId);
		
		BitmapDrawable icon = new BitmapDrawable(getResources(), friend.getPhoto());
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(icon);
		actionBar.setTitle(friend.getFullName());
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// Each page change shows the photo and full name of the friend at the new index.
		getViewPager().setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				super.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) 
			{
				Friend friend = mFriends.get(position);
				
				BitmapDrawable icon = new BitmapDrawable(getResources(), friend.getPhoto());
				
				ActionBar actionBar = getSupportActionBar();
				actionBar.setIcon(icon);
				actionBar.setTitle(friend.getFullName());
			}
		
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean res;
		switch (item.getItemId())
		{
	        case android.R.id.home:
	            // Respond to the action bar's Up/Home button
	            Intent intent = NavUtils.getParentActivityIntent(this);
	            // CLEAR_TOP with SINGLE_TOP brings back the existing parent instance and closes
	            // the activities above it, instead of starting a new parent.
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
	                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            NavUtils.navigateUpTo(this, intent);
	            res = true;
	            break;
	            
                // Any other item goes to the superclass, and its result is returned.
                default:
                	res =  super.onOptionsItemSelected(item);
		}
		
		return res;
	}
	
	/**
	 * The options fragment calls this when its route box is checked; the result is delivered only
	 * if this activity was started for a result.
	 */
	public void showRoute () 
	{
        Intent intent = NavUtils.getParentActivityIntent(this);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
		                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		Intent returnIntent = new Intent();
		returnIntent.putExtra("showRoute",true);
		
		setResult(RESULT_OK, returnIntent);
		
		NavUtils.navigateUpTo(this, intent);
   }

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	
}
