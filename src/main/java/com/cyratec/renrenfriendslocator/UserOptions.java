/*
 * Visibility flags between one user and one friend, serialized by Gson, where uid holds the user
 * and friend holds the friend's id.
 */
package com.cyratec.renrenfriendslocator;

import com.google.gson.annotations.SerializedName;

public class UserOptions {
	@SerializedName("uid")
	public String uid;
	@SerializedName("observable")
	public boolean observable;
	@SerializedName("allowedToObserve")
	public boolean allowedToObserve;
	@SerializedName("observer")
	public boolean observer;
	@SerializedName("permitToObserve")
	public boolean permitToObserve;
	@SerializedName("friend")
	public String friend; 
	@SerializedName("id")
	public String id;
	
	public UserOptions(String userId, Friend friend) {
		uid = userId;
		observable = friend.isObservable();
		allowedToObserve = friend.isAllowedToObserve();
		observer = friend.isObserver();
		permitToObserve = friend.isPermitToObserve();
		// id is not set by this constructor and stays null.
		this.friend = friend.getId();
	}
}
