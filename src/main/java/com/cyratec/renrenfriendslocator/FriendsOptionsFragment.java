/*
 * Shows and edits one friend's sharing settings and route visibility, as one page of the friend
 * pager. onCreate finds the friend by the position argument in Friend.getFriends(), prepares a
 * non-cancelable spinner dialog, and registers with MicrosoftMobileService and that friend.
 * Toggling observable or allowed-to-observe while online writes the value to the Friend and
 * disables the button until update sees the matching saved state from the service. Offline, the
 * toggle is reverted and a toast is shown. Friend notifications refresh the read-only observer and
 * permit images, and the route box is enabled only while observable and permit are both true.
 */
package com.cyratec.renrenfriendslocator;

import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Observable;
import java.util.Observer;

public class FriendsOptionsFragment extends Fragment implements Observer
{
	/**
	 * FriendPagerActivity reads EXTRA_FRIEND_ID from its launching intent; here both keys name
	 * fragment arguments.
	 */
	public static final String EXTRA_FRIEND_ID =  "friends.UID_ID";
	public static final String EXTRA_FRIEND_POSITION = "friends.POSITION";
	
	private Friend mFriend;
	private int mFriendPosition;
	private ToggleButton mObservableButton;
	private ToggleButton mAllowToObserveButton;
	private CheckBox mShowRouteCheckBox;
	private View mView;
	private ProgressDialog mProgress;
	
	/**
	 * The values are kept in the arguments, so a fragment recreated by the pager can find its
	 * friend again.
	 */
	public static FriendsOptionsFragment newInstance(String id, int pos)
	{
		Bundle args = new Bundle();
		
		args.putSerializable(FriendsOptionsFragment.EXTRA_FRIEND_ID, id);
		args.putSerializable(EXTRA_FRIEND_POSITION, pos);
		
		FriendsOptionsFragment f = new FriendsOptionsFragment();
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The position comes back as a boxed Integer; page 3 resolves to
		// Friend.getFriends().get(3), so the list order must not have changed since the pager made
		// the page.
		mFriendPosition = (Integer)getArguments().getSerializable(FriendsOptionsFragment.EXTRA_FRIEND_POSITION);
		mFriend = Friend.getFriends().get(mFriendPosition);
		
		mProgress = new ProgressDialog(getActivity());
		mProgress.setMessage("Save is in progress");
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setIndeterminate(true);
		mProgress.setCancelable(false);
		
		MicrosoftMobileService.getMobileService().addObserver(this);
		mFriend.addObserver(this);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// A page the pager drops stops listening, so the service and the friend no longer hold it.
		MicrosoftMobileService.getMobileService().deleteObserver(this);
		mFriend.deleteObserver(this);
	}
	
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		// Kept in a field so update can find the indicator images after creation.
		mView = inflater.inflate(R.layout.fragment_friendoptions, parent, false);
		
		mObservableButton = (ToggleButton)mView.findViewById(R.id.observable_toggleButton);
		// The initial state is set before the listener is attached, so loading the value does not
		// trigger a save.
		mObservableButton.setChecked( mFriend.isObservable());
		mObservableButton.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){
			    
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				ConnectivityManager connectivityManager = FindFriendsApplication.getConnectivityManager();
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				
				// A null active network counts as offline, while a connection still being made
				// counts as online.
				boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
				
				if(  isConnected )
				{
					mFriend.setObservable(isChecked);
					
					// The button stays disabled until update receives
					// FRIEND_OPTION_OBSERVABLE_SAVED, and the route box is rechecked because it
					// depends on the observable value.
					mObservableButton.setEnabled(false);
					mShowRouteCheckBox.setEnabled(mFriend.isObservable() && mFriend.isPermitToObserve());
				}
				else
				{
					// revert the toggle, the change cannot be saved offline
					mObservableButton.setChecked(!isChecked);
					Toast.makeText(getActivity(), "There is no internet", Toast.LENGTH_SHORT).show();
				}
				
			}
		});

		mAllowToObserveButton = (ToggleButton)mView.findViewById(R.id.allowedToObserve_toggleButton);
		mAllowToObserveButton.setChecked( mFriend.isAllowedToObserve());
		mAllowToObserveButton.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				
				ConnectivityManager connectivityManager = FindFriendsApplication.getConnectivityManager();
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				
				boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();

				if(  isConnected )
				{
					mFriend.setAllowedToObserve(isChecked);	
					// Re-enabled when update receives FRIEND_OPTION_ALLOWENCE_SAVED.
					mAllowToObserveButton.setEnabled( false );
				}
				else
				{
					mAllowToObserveButton.setChecked(!isChecked);
					Toast.makeText(getActivity(), "There is no internet", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mShowRouteCheckBox = (CheckBox)mView.findViewById(R.id.showRoute_checkBox);
		// Enabled state and checked state are set before the listener is attached, so the initial
		// value does not call Route.showRoute.
		mShowRouteCheckBox.setEnabled( mFriend.isObservable() && mFriend.isPermitToObserve());
		mShowRouteCheckBox.setChecked(mFriend.isRouteVisible());
		mShowRouteCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() 
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// Route is told first and then the friend's flag is stored; only checking the box
				// leaves the pager, and the cast requires FriendPagerActivity as host.
				Route.showRoute(mFriend, isChecked);
				
				mFriend.setRouteVisible(isChecked);
				if( isChecked )
					((FriendPagerActivity) getActivity()).showRoute();
			}
		}); 
		
		// These two images have no controls here; update refreshes them on OBSERVER_CHANGED and
		// PERMITION_CHANGED.
		ImageView observerImageView = (ImageView)mView.findViewById(R.id.observer_imageView);
		observerImageView.setImageResource( mFriend.isObserver() ?  R.drawable.green_eye : R.drawable.red_eye);

		ImageView permitToObserveImageView = (ImageView)mView.findViewById(R.id.permitToObserve_ImageView);
		permitToObserveImageView.setImageResource( mFriend.isPermitToObserve() ?  R.drawable.available : R.drawable.unavailable);

		return mView;
	}
	
	@Override
	public void update(Observable observable, Object data) 
	{
	      // isVisible is false before onCreateView has set mView, so the guard also keeps the view
	      // lookups below off a null view.
	      if( isVisible() )
	      {
	    	  // Each saved state re-enables only the button whose change was saved; other state
	    	  // types are ignored.
	    	  if( observable instanceof MicrosoftMobileService  &&  data instanceof MicrosoftMobileService.StateType )
	    	  {
	    		  // re-enable the button once its setting has been saved
	    		  switch( ((MicrosoftMobileService.StateType) data).getStateType() )
	    		  {
	    		  	case FRIEND_OPTION_OBSERVABLE_SAVED:
	    		  		mObservableButton.setEnabled(true);
	    		  		break;
	    		  		
	    		  	case FRIEND_OPTION_ALLOWENCE_SAVED:
	    		  		mAllowToObserveButton.setEnabled(true);
	    		  		break;

	    		  	default:
	    		  		break;
	    		  }
	    	  }
	    	  else if(  observable instanceof Friend  &&  data instanceof State )
	    	  {
	    		  Friend friend = ((State) data).getFriend();
	    		  // Compared by reference, so only the State for this page's own Friend object is
	    		  // handled.
	    		  if( friend == mFriend )
	    		  {
	    			  switch( ((State) data).getState() )
	    			  {
		    			  case OBSERVER_CHANGED:
		    				  ImageView observerImageView = (ImageView)mView.findViewById(R.id.observer_imageView);
		    				  observerImageView.setImageResource( mFriend.isObserver() ?  R.drawable.green_eye : R.drawable.red_eye);
		    				  
		    				  break;
		    				  
		    			  case PERMITION_CHANGED:
		    				  ImageView permitToObserveImageView = (ImageView)mView.findViewById(R.id.permitToObserve_ImageView);
		    				  permitToObserveImageView.setImageResource( mFriend.isPermitToObserve() ?  R.drawable.available : R.drawable.unavailable);
		    				  // A permit change can turn the route box on or off, since it needs
		    				  // both permit and observable.
		    				  mShowRouteCheckBox.setEnabled( mFriend.isObservable() && mFriend.isPermitToObserve());
		    				  break;

		    			  default:
		    				  break;
	    			  }
	    		  }
	    		  
	    	  }
	      }
	}
	
}
