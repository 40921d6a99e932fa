package com.cyratec.renrenfriendslocator;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Client of the Azure Mobile Services backend: the options, and the tables User, UserOptions and
 * Device through their REST calls. It observes every friend and the current user, saves their
 * changes, and tells its own observers when a friend option has been saved.
 */
public class MicrosoftMobileService extends Observable implements Observer {

	public static final String MOBILE_SERVICE_URL = "https://renrenfriendslocator.azure-mobile.net";
	/**
	 * Setting that points the app at another backend, such as the local replacement.
	 */
	public static final String MOBILE_SERVICE_URL_SETTING = "mobileService.url";

	private static MicrosoftMobileService sMobileService;
	private String mHandle;
	private Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

	/**
	 * Reported to the observers once a friend option is saved.
	 */
	public enum StateType {
		FRIEND_OPTION_OBSERVABLE_SAVED,
		FRIEND_OPTION_ALLOWENCE_SAVED;

		public StateType getStateType() {
			return this;
		}
	}

	/**
	 * Creates the one instance the app uses; the REST calls need no context.
	 */
	public static void initMobileService(Context context) {
		sMobileService = new MicrosoftMobileService();
	}

	public static MicrosoftMobileService getMobileService() {
		return sMobileService;
	}

	/**
	 * The push handle that saveHandle stores in the Device table.
	 */
	public void setHandle(String handle) {
		mHandle = handle;
	}

	public void loadOptions() {
		new Request(new HttpGet(getUrl("/api/options"))) {
			@Override
			protected void onResult(String result) {
				LoadStages.optionsLoaded(result);
			}
		}.execute();
	}

	public void saveHandle() {
		Friend user = Friend.getCurrentUser();
		if (user != null) {
			new Save("Device", "uid eq ('" + user.getId() + "')", new Device(user.getId(), mHandle), null).execute();
		}
	}

	/**
	 * Reads the rows the current user wrote about the friends and the rows the friends wrote
	 * about the current user, then configures every loaded friend from them.
	 */
	public void loadFriendsOptions() {
		final Friend user = Friend.getCurrentUser();
		if (user == null) {
			LoadStages.getLoadStages().friendsOptionsLoaded();
			return;
		}
		final String myId = user.getId();
		String filter = "uid eq ('" + myId + "') or friend eq ('" + myId + "')";
		new Request(new HttpGet(getTableUrl("UserOptions", filter))) {
			@Override
			protected void onResult(String result) {
				UserOptions[] rows = mGson.fromJson(result, UserOptions[].class);
				for (Friend friend : Friend.getFriends()) {
					UserOptions mine = null;
					UserOptions theirs = null;
					for (UserOptions row : rows) {
						if (myId.equals(row.uid) && friend.getId().equals(row.friend)) {
							mine = row;
						} else if (friend.getId().equals(row.uid) && myId.equals(row.friend)) {
							theirs = row;
						}
					}
					Friend.configurateFriend(friend.getId(),
							mine != null && mine.observable, mine != null && mine.allowedToObserve,
							theirs != null && theirs.observable, theirs != null && theirs.allowedToObserve);
				}
				LoadStages.getLoadStages().friendsOptionsLoaded();
			}
		}.execute();
	}

	/**
	 * Moves each friend the OR query names to its position in the User table.
	 */
	public void loadObservableFriendsPosition(String query) {
		if (query.isEmpty()) {
			return;
		}
		new Request(new HttpGet(getTableUrl("User", query))) {
			@Override
			protected void onResult(String result) {
				for (User row : mGson.fromJson(result, User[].class)) {
					Friend.setPosition(row.uid, row.latitude, row.longitude, State.StateType.POSITION_CHANGED);
				}
				LoadStages.getLoadStages().positionOfFriendsUpdated();
			}
		}.execute();
	}

	@Override
	public void update(Observable observable, Object data) {
		Friend friend = ((State) data).getFriend();
		String myId = Friend.getCurrentUser().getId();
		String friendFilter = "uid eq ('" + myId + "') and friend eq ('" + friend.getId() + "')";
		switch (((State) data).getState()) {
			case OBSERVABLE_CHANGED:
				new Save("UserOptions", friendFilter, new UserOptions(myId, friend),
						StateType.FRIEND_OPTION_OBSERVABLE_SAVED).execute();
				break;

			case ALLOWENCE_CHANGED:
				new Save("UserOptions", friendFilter, new UserOptions(myId, friend),
						StateType.FRIEND_OPTION_ALLOWENCE_SAVED).execute();
				break;

			case CURRENT_USER_POSITION_CHANGED:
				new Save("User", "uid eq ('" + myId + "')", new User(friend, new Date()), null).execute();
				break;

			default:
				break;
		}
	}

	private static String getUrl(String path) {
		return System.getProperty(MOBILE_SERVICE_URL_SETTING, MOBILE_SERVICE_URL) + path;
	}

	private static String getTableUrl(String table, String filter) {
		return getUrl("/tables/" + table + "?$filter=" + Uri.encode(filter));
	}

	/**
	 * Sends one request and hands the response body to onResult on the UI thread. A failed
	 * request or an error status gives no result.
	 */
	private abstract static class Request extends AsyncTask<Void, Void, String> {
		private HttpRequestBase mRequest;

		Request(HttpRequestBase request) {
			mRequest = request;
		}

		@Override
		protected String doInBackground(Void... params) {
			return send(mRequest);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				onResult(result);
			}
		}

		protected abstract void onResult(String result);
	}

	static String send(HttpRequestBase request) {
		HttpClient httpclient = new DefaultHttpClient();
		String s = null;
		try {
			HttpResponse response = httpclient.execute(request);
			InputStream inputStream = response.getEntity().getContent();
			s = IOUtils.toString(inputStream);
			inputStream.close();
			if (response.getStatusLine().getStatusCode() >= 300) {
				s = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return s;
	}

	/**
	 * Updates the row the filter finds in the table, or inserts the row when there is none, then
	 * reports the saved state to the observers.
	 */
	private class Save extends AsyncTask<Void, Void, String> {
		private String mTable;
		private String mFilter;
		private Object mRow;
		private StateType mSavedState;

		Save(String table, String filter, Object row, StateType savedState) {
			mTable = table;
			mFilter = filter;
			mRow = row;
			mSavedState = savedState;
		}

		@Override
		protected String doInBackground(Void... params) {
			String found = send(new HttpGet(getTableUrl(mTable, mFilter)));
			if (found == null) {
				return null;
			}
			Row[] rows = mGson.fromJson(found, Row[].class);
			HttpEntityEnclosingRequestBase request = rows.length > 0
					? new HttpPatch(getUrl("/tables/" + mTable + "/" + rows[0].id))
					: new HttpPost(getUrl("/tables/" + mTable));
			request.setEntity(new StringEntity(mGson.toJson(mRow), ContentType.APPLICATION_JSON));
			return send(request);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && mSavedState != null) {
				setChanged();
				notifyObservers(mSavedState);
			}
		}
	}

	private static class Row {
		String id;
	}
}
