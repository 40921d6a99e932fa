/*
 * Drives the startup loading chain from a single shared instance. loadUser requests the current
 * user, and UrlGetUser.mainMethod stores that user and calls userLoaded, which registers a handle
 * with the mobile service and requests the friend list. UrlGetFriends.mainMethod adds each friend,
 * then friendsLoaded refreshes the list fragment or shows the map and asks the service for friend
 * options. friendsOptionsLoaded continues the chain: it loads observable friends' images, then
 * starts position updates, then loads all images. sCurrentTask always holds the latest step so
 * that clear can cancel it, while static flags record login and option loading.
 */
package com.cyratec.renrenfriendslocator;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadStages extends Observable {
	/**
	 * Created eagerly, and the constructor is private, so getLoadStages is the only way to reach
	 * the instance.
	 */
	private static LoadStages sLoadStages = new LoadStages();
	/**
	 * Set to true when loading starts in loadOptions, not when optionsLoaded finishes.
	 */
	private static boolean sOptionsLoaded = false;
	/**
	 * Read by friendsLoaded, which casts it to MainPagerActivity when the current fragment is not
	 * the friend list.
	 */
	private Context mCurrentContext;
	private static boolean sLoggedIn = false;
	/**
	 * Each new step replaces this reference, and the completion handlers set it back to null.
	 */
	private static AsyncTask<?,?,?> sCurrentTask = null;
	/**
	 * The keys read from the options JSON in optionsLoaded.
	 */
	private static final String FRIENDS_POSITION_UPDATE_ID = "friendsLocationUpdatePeriod";
	private static final String CURRENT_USER_SAVE_PERIOD_ID = "userLocationSavePeriod";
	private static final String AD_UNIT_ID = "adUnit";
	private static final String INTERSTITIAL_AD_UNIT_ID = "interstitialAdUnit";
	private static final String STEPS_TO_INTERSTITIAL_AD_SHOW_ID = "stepsToInterstitialAdShow";
	public static final String VK_API_URL = "https://api.vk.com";
	/**
	 * Setting that points the VK requests at another server, such as the local replacement.
	 */
	public static final String VK_API_URL_SETTING = "vk.apiUrl";
	
	public interface MainMethodInterface {
		/**
		 * Placeholder tokens in the request templates, replaced by the UrlGet constructor.
		 */
		public static final String USER_ID = "uid";
		public static final String ACCESS_TOKEN_ID = "accessToken";
		
		public void mainMethod(String string);		
	}

	public abstract class UrlGet implements MainMethodInterface {
		protected String mUrl;
		protected String mUid;
		protected String mAccessToken;
				
		public UrlGet(String url, String uid, String accessToken) {
			// The base URL is swapped for the vk.apiUrl system property when it is set; otherwise
			// VK_API_URL replaces itself. Then the first "uid" and the first "accessToken" become
			// the real values. For example, uid "123" turns "user_id=uid" into "user_id=123".
			mUrl = url.replace(VK_API_URL, System.getProperty(VK_API_URL_SETTING, VK_API_URL))
					.replaceFirst(USER_ID, uid).replaceFirst(ACCESS_TOKEN_ID, accessToken);
			mUid = uid;
			mAccessToken = accessToken;
		}
		
		public String getUrl() {
			return mUrl;
		}
	}

	public class UrlGetFriends extends UrlGet { 
		public static final String GET_FRIENDS_REQUEST =
		"https://api.vk.com/method/friends.get?user_id=uid&v=5.12&fields=first_name,photo&order=hints&access_token=accessToken";
		
				
		public UrlGetFriends(String uid, String accessToken) {
			super(GET_FRIENDS_REQUEST, uid, accessToken);
		}
	    
		@Override
		public void mainMethod(String string) {
			try {
				// The response holds "count" and an "items" array, one object per friend.
				JSONObject json = new JSONObject(string).getJSONObject("response");
				int count = json.getInt("count"); 
				JSONArray friendsList = json.getJSONArray("items");
				// The loop bound comes from count, not from the array length. If items is shorter,
				// getJSONObject throws, and the friends added so far are kept.
				for (int i = 0; i < count; i++) {
					 json = friendsList.getJSONObject(i);
					 final String uid = json.getString("id"); 
					 final String firstName = json.getString("first_name"); 
					 final String lastName = json.getString("last_name"); 
					 final String photo = json.getString("photo");
					 Friend.addFriend(uid, firstName, lastName, photo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This runs even after a parse failure, so the chain always moves on to friendsLoaded.
			friendsLoaded();
		}
	}
	
	public class UrlGetUser extends UrlGet { 
		public static final String GET_USER_REQUEST = "https://api.vk.com/method/users.get?user_id=uid&v=5.12&access_token=accessToken";
		
		public UrlGetUser(String uid, String accessToken) {
			super(GET_USER_REQUEST, uid, accessToken);
		}
	    
		@Override
		public void mainMethod(String string) {
			try {
				JSONObject json = new JSONObject(string);
				JSONArray usersList = json.getJSONArray("response");
				// Only the first user in the response is used.
				json = usersList.getJSONObject(0);
				final String uid = json.getString("id"); 
				final String firstName = json.getString("first_name"); 
				final String lastName = json.getString("last_name"); 
				Friend.setCurrentUser(new Friend(uid, firstName, lastName));
				// Applies a fix that arrived before any current user existed, because
				// LocationReceiver skips position updates while there is no user.
				final Location location = LocationReceiver.getLastKnownLocation();
				if (location != null) {
					Friend.getCurrentUser().setPosition(location.getLatitude(), location.getLongitude(),
							State.StateType.CURRENT_USER_POSITION_CHANGED);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The uid and token passed to the constructor go on to the next step, not the parsed
			// id, and this call happens even on a parse error.
			userLoaded(mUid, mAccessToken);
		}
	}

	/**
	 * Only a RUNNING task is cancelled, and the reference is kept either way.
	 */
	public static void clear() {
		if (sCurrentTask != null 
				&& sCurrentTask.getStatus() == AsyncTask.Status.RUNNING) {
			sCurrentTask.cancel(true);
		}
	}
	
	public void setCurrentContext(Context currentContext) {
		mCurrentContext = currentContext;		
	}

	public Fragment getCurrentFragment() {
		return mCurrentFragment;
	}

	public void setCurrentFragment(Fragment currentFragment) {
		mCurrentFragment = currentFragment;
	}

	private Fragment mCurrentFragment;

	private LoadStages() {
	}

	public static boolean isLoggedIn() {
		return sLoggedIn;
	}

	public static void setLoggedIn(boolean loggedIn) {
		sLoggedIn = loggedIn;
	}

	public static boolean isOptionsLoaded() {
		return sOptionsLoaded;
	}

	public static void setOptionsLoaded(boolean optionsLoaded) {
		sOptionsLoaded = optionsLoaded;
	}

	public void loadUser(Context currentContext, String uid, String accessToken) {
		mCurrentContext = currentContext;
		UrlGet urlGetUser = new UrlGetUser(uid, accessToken);
		sCurrentTask = 
				new AsyncTaskUrlGetRequest().execute(urlGetUser);
	}

	private void userLoaded(String uid, String accessToken) {
		sCurrentTask = null;
		// The handle is saved with the mobile service before the friend list is requested.
		MicrosoftMobileService.getMobileService().saveHandle();
		loadFriends(uid, accessToken);
	}

	private void loadFriends(String uid, String accessToken) {
		UrlGet urlGetFriends = new UrlGetFriends(uid, accessToken);
		sCurrentTask = 
				new AsyncTaskUrlGetRequest().execute(urlGetFriends);
	}

	public static LoadStages getLoadStages() {
		return sLoadStages;
	}

	public void friendsLoaded() {
		sCurrentTask = null;
		// The current fragment decides between refreshing the list and switching to the map. The
		// else branch needs mCurrentContext to be a MainPagerActivity, or the cast throws
		// ClassCastException.
		if (mCurrentFragment instanceof FriendsListFragment) {
			FriendsListFragment frag = (FriendsListFragment) mCurrentFragment;
			frag.updateAdapter();
		} else {
			((MainPagerActivity) mCurrentContext).setMapFragmentVisible();
		}		
		// Friend options load through the mobile service, and the chain resumes only when
		// friendsOptionsLoaded is called.
		loadFriendsOptions();
	}
	
	public void loadFriendsOptions() {
		MicrosoftMobileService.getMobileService().loadFriendsOptions();
	}
	
	public void friendsOptionsLoaded() {
		
		loadObservableImages();
		
	}

	private void loadObservableImages() {
		// Observable friends' images load first, and their completion starts position updates.
		sCurrentTask = 
				new AsyncTaskUrlGetImage().execute(
						new ObservableFriendsListImageLoader(Friend.getObservableFriends()));
	}

	public void observableImagesLoaded() {
		sCurrentTask = null;
		startUpdatePositionsOfFriends();
	}

	public void startUpdatePositionsOfFriends() {
			Friend.startUpdatePosition();
			// This replaces sCurrentTask, so clear can afterwards cancel only the all-images load.
			loadImages();
	}
	
	public void positionOfFriendsUpdated() {
		
	}

	private void loadImages() {
		sCurrentTask = 
				new AsyncTaskUrlGetImage().execute(
						new AllFriendsListImageLoader(Friend.getFriends())
				);
	}

	public void imagesLoaded() {
		sCurrentTask = null;
	}

	/**
	 * Carries a friend list to the image task. Subclasses ignore the string passed to mainMethod
	 * and only signal completion.
	 */
	public abstract class FriendsListImageLoader implements MainMethodInterface {
		protected ArrayList<Friend> mFriends;

		public FriendsListImageLoader(ArrayList<Friend> friends) {
			this.mFriends = friends;
		}

		public ArrayList<Friend> getFriends() {
			return mFriends;
		}
	}
	
	public class AllFriendsListImageLoader extends FriendsListImageLoader {
		
		public AllFriendsListImageLoader(ArrayList<Friend> friends) {
			super(friends);
		}

		@Override
		public void mainMethod(String string) {
			imagesLoaded();
		}

	}
	
	public class ObservableFriendsListImageLoader extends FriendsListImageLoader {

		public ObservableFriendsListImageLoader(ArrayList<Friend> friends) {
			super(friends);
		}

		@Override
		public void mainMethod(String string) {
			observableImagesLoaded();
		}

	}
	
	public static void loadOptions() {
		// The flag is set before the service call, so a second loadOptions is not blocked by this
		// method itself.
		sOptionsLoaded = true;
		MicrosoftMobileService.getMobileService().loadOptions();
	}
	
	/**
	 * Keys are read in order, and a missing or mistyped key throws, leaving that setting and every
	 * later one at its previous value. For example, if interstitialAdUnit is missing, only the
	 * AdPagerActivity unit id changes.
	 */
	public static void optionsLoaded(String options) {
		JSONObject json;
		try {
			json = new JSONObject(options);
			if (json != null) {
				AdPagerActivity.setAdUnitId(json.getString(AD_UNIT_ID));
				CustomInterstitialAd.setAdUnitId(json.getString(INTERSTITIAL_AD_UNIT_ID));
				// setSavePeriod ignores values of zero or less.
				LocationReceiver.setSavePeriod(json.getInt(CURRENT_USER_SAVE_PERIOD_ID));
				Friend.setUpdatePeriod(json.getInt(FRIENDS_POSITION_UPDATE_ID));
				CustomInterstitialAd.setRandomValue(json.getInt(STEPS_TO_INTERSTITIAL_AD_SHOW_ID));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static class Parameter {
		private Friend mCurrentFriend;
		private Bitmap mCurrentBitmap;
		
		public Parameter(Friend friend, Bitmap bitmap) {
			mCurrentFriend = friend;
			mCurrentBitmap = bitmap;
		}
		
		public Friend getCurrentFriend() {
			return mCurrentFriend;
		}
		
		public Bitmap getCurrentBitmap() {
			return mCurrentBitmap;
		}
	}


}
