/*
 * Checks that the server's options take effect and that the device gets registered. The update
 * period must reach 120000 ms, the main banner must use the expected ad unit, and one Device row
 * must appear for user 1001 with a handle led by the sender id.
 */
package com.cyratec.renrenfriendslocator;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartUpTest extends AppTest {

	@Test
	public void theServersOptionsAndTheDeviceHandleAreInForce() throws Exception {
		waitFor(() -> Friend.UPDATE_PERIOD == 120000);
		MainPagerActivity activity = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
		AdView banner = activity.findViewById(R.id.mainPagerAdView);
		assertEquals("ca-app-pub-1111111111111111/1111111111", banner.getAdUnitId());

		waitFor(() -> sServer.getRows("Device").size() == 1);
		JsonObject device = sServer.getRows("Device").get(0).getAsJsonObject();
		assertEquals("1001", device.get("uid").getAsString());
		assertEquals(FindFriendsApplication.SENDER_ID, device.get("handle").getAsString().split(":")[0]);
	}
}
