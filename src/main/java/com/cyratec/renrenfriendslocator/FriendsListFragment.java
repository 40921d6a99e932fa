/*
 * Lists every friend with name, photo and four status icons, and redraws single rows as changes
 * are reported. onCreate registers with LoadStages and builds an adapter over Friend.getFriends(),
 * and onCreateView makes this instance LoadStages' current fragment. update takes notifications
 * from Friend objects that carry a State and, while the fragment is visible and the friend's row
 * is on screen, redraws only the indicator that the state names. A click passes the friend's id
 * and list position to MainPagerActivity.showFriendOptions. onDestroy removes this fragment as an
 * observer of LoadStages and of every friend.
 */
package com.cyratec.renrenfriendslocator;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class FriendsListFragment extends ListFragment implements Observer
{
	/**
	 * Replaced together with mFriends in updateAdapter.
	 */
	FriendAdapter mAdapter;
	private ArrayList<Friend> mFriends;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		LoadStages.getLoadStages().addObserver(this);
		
		// The adapter is set before any view exists; ListFragment keeps it and binds it when its
		// list view is created.
		updateAdapter();
		
		setHasOptionsMenu(true);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// A destroyed list, e.g. on rotation, stops listening; the new one registers itself.
		LoadStages.getLoadStages().deleteObserver(this);
		for (Friend friend : Friend.getFriends())
		{
			friend.deleteObserver(this);
		}
	}

	/**
	 * Builds a new adapter over whatever list Friend.getFriends() returns at the time of the call.
	 */
	public void updateAdapter()
	{
		mFriends = Friend.getFriends();
		mAdapter = new FriendAdapter(mFriends);
		setListAdapter(mAdapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// This runs on each view creation, so after the view is rebuilt LoadStages refers to the
		// latest instance.
		LoadStages.getLoadStages().setCurrentFragment(this);
		
        // The Up arrow appears only on API 11 and later, and only when a parent activity is
        // declared; the cast requires MainPagerActivity as host.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
        {
        	if(NavUtils.getParentActivityName(getActivity()) != null) 
        	{
		        android.support.v7.app.ActionBar actionBar = ((MainPagerActivity) getActivity()).getSupportActionBar();
		        actionBar.setDisplayHomeAsUpEnabled(true);
	         }
	      }
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
				
		// The list index passed on is later used by the options page to index Friend.getFriends().
		Friend friend = ((FriendAdapter)getListAdapter()).getItem(position);
		((MainPagerActivity) getActivity()).showFriendOptions(friend.getId(), position);
	}
	
	private class FriendAdapter extends ArrayAdapter<Friend> 
	{
		public FriendAdapter(ArrayList<Friend> friends) 
		{
			// The resource id is 0 because getView always supplies its own row layout.
			super(getActivity(), 0, friends);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// if we weren't given a view, inflate one
			if (convertView == null) 
			{
				convertView = getActivity().getLayoutInflater().inflate( R.layout.list_item_friend, null);
			}
		      
			// configure the view for this Friend
			Friend friend = getItem(position);
			TextView titleTextView = (TextView)convertView.findViewById(R.id.crime_list_item_titleTextView);
			titleTextView.setText(friend.getFullName());
		 
			// A recycled row may still show another friend's data, so every indicator is
			// rewritten. A null photo clears the icon.
			updateAllView(convertView, friend);
			
			return convertView;
		}
	}

	private void updateIcon(View view, Friend friend) 
	{
		Bitmap bitmap = friend.getPhoto();
		ImageView iconImageView = (ImageView)view.findViewById(R.id.friends_list_item_iconImageView);
		if( bitmap != null )
		{
			iconImageView.setImageBitmap(bitmap);
		}
		else
		{
			iconImageView.setImageDrawable(null);
		}
		
	}

	private void updateObservable(View view, Friend friend) 
	{
		ImageView observableImageView = (ImageView)view.findViewById(R.id.friends_list_item_observableImageView);
		observableImageView.setImageResource(friend.isObservable() ?  R.drawable.green_eye : R.drawable.red_eye);
	}

	private void updateAllowence(View view, Friend friend)
	{
		ImageView allowedToObserveImageView = (ImageView)view.findViewById(R.id.friends_list_item_allowedToObserveImageView);
		allowedToObserveImageView.setImageResource( friend.isAllowedToObserve() ?  R.drawable.available : R.drawable.unavailable);
	}

	private void updateObserver(View view, Friend friend) 
	{
		ImageView observerImageView = (ImageView)view.findViewById(R.id.friends_list_item_observerImageView);
		observerImageView.setImageResource( friend.isObserver() ?  R.drawable.green_eye : R.drawable.red_eye);
	}

	private void updatePermition(View view, Friend friend) 
	{
		ImageView permitToObserveImageView = (ImageView)view.findViewById(R.id.friends_list_item_permitToObserveImageView);
		permitToObserveImageView.setImageResource( friend.isPermitToObserve() ?  R.drawable.available : R.drawable.unavailable);
	}
	
	/**
	 * Observable and observer use the green and red eye images, while allowance and permit use the
	 * available and unavailable images.
	 */
	private void updateAllView(View view, Friend friend) 
	{
		updateIcon( view, friend);
		updateObservable( view, friend);
		updateAllowence( view, friend);
		updateObserver( view, friend);
		updatePermition( view, friend);
	}

	
	@Override
	public void update(Observable observable, Object data)
	{
		 // A hidden list ignores updates; getView reads the current values when the rows are drawn
		 // again.
		 if( isVisible() )
	      {
			 if(  observable instanceof Friend )
			 {
				 // Friends whose rows are scrolled off screen are skipped, because getView draws
				 // them fresh when they come back into view.
				 int position = ((Friend) observable).getListPosition();
				 
				 ListView list = getListView();
				 int start = list.getFirstVisiblePosition();
				 int end = list.getLastVisiblePosition();
				 
				 if( position >= start && position <= end )
				 {
					 // Children are counted from the first visible row, so position 12 with first
					 // visible position 10 is child 2.
					 View view = list.getChildAt(position - start);
					 if ( view != null &&  data instanceof State )
					  {
						  Friend friend = ((State) data).getFriend(); 
						  switch( ((State) data).getState() )
						  {
							  // FIRST_CONFIGURATION redraws the whole row, each other state
							  // redraws one indicator, and unknown states change nothing.
							  case FIRST_CONFIGURATION:
								  updateAllView(view,friend);
								  break;
								  
							  case PHOTO_LOADED:
								  updateIcon(view,friend);
								  break;
					
							  case OBSERVABLE_CHANGED:
								  updateObservable(view,friend);
								  break;
					
							  case ALLOWENCE_CHANGED:
								  updateAllowence(view,friend);
								  break;
					
							  case OBSERVER_CHANGED:
								  updateObserver(view,friend);
								  break;
					
							  case PERMITION_CHANGED:
								  updatePermition(view,friend);
								  break;

							  default:
								  break;
						  }
					   }
				  }
			 }
	      }
		
	}

}
