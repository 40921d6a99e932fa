/*
 * Device record that Gson maps under the listed JSON names; it is built from a uid and handle,
 * with id and deviceToken left empty.
 */
package com.cyratec.renrenfriendslocator;

import com.google.gson.annotations.SerializedName;

public class Device {

    @SerializedName("id")
    public String id = "";

    @SerializedName("uid")
    public String uid;

    @SerializedName("deviceToken")
    public String deviceToken;

    @SerializedName("handle")
    public String handle;


    public Device(String uid, String handle){
        this.uid = uid;
        this.deviceToken = "";
        this.handle = handle;
    }
}
