/*
 * Location record of a user with names and update time, whose fields Gson maps by the names given
 * in @SerializedName.
 */
package com.cyratec.renrenfriendslocator;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class User {
	@SerializedName("id")
	public String id;
	@SerializedName("uid")
	public String uid;
	@SerializedName("firstName")
	public String firstName;
	@SerializedName("lastName")
	public String lastName;
	@SerializedName("updatedDate")
	public Date updatedDate;
	@SerializedName("latitude")
	public double latitude;
	@SerializedName("longitude")
	public double longitude;
	
	public User(String id, String uid, String firstName, String lastName, Date updatedDate, double latitude, double longitude){
		this.id = id;
		this.uid = uid;
		this.firstName = firstName;
		this.lastName = lastName;
		this.updatedDate = updatedDate;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	public User(Friend friend, Date updatedDate){
		// The Friend's id goes into uid, while id is not set here and stays null; the position is
		// copied once, at construction.
		this.uid = friend.getId();
		this.firstName = friend.getFirstName();
		this.lastName = friend.getLastName();
		this.updatedDate = updatedDate;
		this.latitude = friend.getLatitude();
		this.longitude = friend.getLongitude();
	}
}
