/*
 * Checks the two toggles on a friend's page. Watching Vera (row 1) must save an options row with
 * observable true, turn her list indicator green, add her to the observable friends and in time
 * bring her position. Letting Gleb watch must save allowedToObserve the same way. With no network,
 * Boris's toggle must spring back to checked and enabled, leave him observable and show a toast.
 */
package com.cyratec.renrenfriendslocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ToggleTest extends AppTest {

	@Test
	public void watchingAFriendSavesItAndFetchesItsPosition() throws Exception {
		MainPagerActivity activity = startApp();
		Friend vera = Friend.getFriend("1003");
		// Vera has no options row yet, so the later check proves the toggle created one.
		assertNull(optionsRow("1003"));
		ToggleButton toggle = currentPage(openFriend(activity, 1)).findViewById(R.id.observable_toggleButton);

		toggle.performClick();
		// The toggle stays disabled until the save completes, so waiting for it to be enabled
		// again is the sign that the result can be read.
		assertFalse(toggle.isEnabled());
		waitFor(() -> toggle.isEnabled());
		assertTrue(optionsRow("1003").get("observable").getAsBoolean());
		ListView list = activity.findViewById(android.R.id.list);
		View row = list.getChildAt(1);
		assertEquals(R.drawable.green_eye, shadowOf(((android.widget.ImageView) row.findViewById(
				R.id.friends_list_item_observableImageView)).getDrawable()).getCreatedFromResId());
		assertTrue(Friend.getObservableFriends().contains(vera));
		waitFor(() -> vera.getLatitude() == 55.7412);
	}

	@Test
	public void lettingAFriendWatchSavesIt() throws Exception {
		MainPagerActivity activity = startApp();
		ToggleButton toggle = currentPage(openFriend(activity, 2)).findViewById(R.id.allowedToObserve_toggleButton);

		toggle.performClick();
		assertFalse(toggle.isEnabled());
		waitFor(() -> toggle.isEnabled());
		assertTrue(Friend.getFriend("1004").isAllowedToObserve());
		assertTrue(optionsRow("1004").get("allowedToObserve").getAsBoolean());
	}

	@Test
	public void withoutNetworkTheToggleSpringsBack() throws Exception {
		MainPagerActivity activity = startApp();
		ToggleButton toggle = currentPage(openFriend(activity, 0)).findViewById(R.id.observable_toggleButton);
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is Android's sign of being offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		toggle.performClick();
		assertTrue(toggle.isChecked());
		assertTrue(toggle.isEnabled());
		assertTrue(Friend.getFriend("1002").isObservable());
		assertEquals("There is no internet", ShadowToast.getTextOfLatestToast());
	}
}
