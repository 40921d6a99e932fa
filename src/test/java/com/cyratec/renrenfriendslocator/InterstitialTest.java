/*
 * Opens the first friend 24 times and records which openings went through the interstitial ad. It
 * then checks the gaps between those openings. An opening through the ad shows up with request
 * code -1, not the REQUEST_FRIEND_OPTIONS code 0 that startActivityForResult gets. Each opening
 * must still start FriendPagerActivity.
 */
package com.cyratec.renrenfriendslocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class InterstitialTest extends AppTest {

	@Test
	public void everyFewOpeningsTakeTheInterstitialAndStillOpenTheFriend() throws Exception {
		MainPagerActivity activity = startApp();
		ListView list = activity.findViewById(android.R.id.list);
		List<Integer> interstitialOpenings = new ArrayList<Integer>();
		for (int opening = 1; opening <= 24; opening++) {
			// Each click goes to showFriendOptions, which advances the ad's step count once.
			list.performItemClick(list.getChildAt(0), 0, 0);
			ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(FriendPagerActivity.class.getName(), started.intent.getComponent().getClassName());
			if (started.requestCode == -1) {
				interstitialOpenings.add(opening);
			}
		}
		// At least two ad openings are needed to measure one gap between them.
		assertTrue(interstitialOpenings.size() >= 2);
		for (int i = 1; i < interstitialOpenings.size(); i++) {
			// The options' stepsToInterstitialAdShow of 2 spreads the later counts over 5 and 6.
			int steps = interstitialOpenings.get(i) - interstitialOpenings.get(i - 1);
			assertTrue(steps == 5 || steps == 6);
		}
	}
}
