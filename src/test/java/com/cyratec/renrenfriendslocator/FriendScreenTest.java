/*
 * Checks the friend screen as a list tap opens it. The tapped row's position picks its first page,
 * and paging changes the action bar title to that page's friend. Up finishes it and starts the
 * main screen.
 */
package com.cyratec.renrenfriendslocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@Config(shadows = ShadowNavigateUp.class)
public class FriendScreenTest extends AppTest {

	@Test
	public void tappingAFriendOpensItsPageAndUpReturns() throws Exception {
		MainPagerActivity activity = startApp();
		ListView list = activity.findViewById(android.R.id.list);
		// Position 1 is passed both as the position and as the id of the row view built for it.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FriendPagerActivity.class.getName(), started.getComponent().getClassName());
		FriendPagerActivity friendActivity = Robolectric.buildActivity(FriendPagerActivity.class, started).setup().get();
		// The friend screen opens on the page of the tapped position.
		assertEquals(1, friendActivity.getViewPager().getCurrentItem());
		assertEquals("Vera Sokolova", friendActivity.getSupportActionBar().getTitle());

		friendActivity.getViewPager().setCurrentItem(2);
		// The title follows the page: paging to 2 shows that friend's full name.
		assertEquals("Gleb Orlov", friendActivity.getSupportActionBar().getTitle());
		// The first page, now out of reach and dropped, no longer waits for saves.
		assertEquals(2, MicrosoftMobileService.getMobileService().countObservers());

		// The Up tap goes through the ShadowNavigateUp set in the Config above.
		shadowOf(friendActivity).clickMenuItem(android.R.id.home);
		assertTrue(friendActivity.isFinishing());
		Intent up = shadowOf(friendActivity).getNextStartedActivity();
		assertEquals(MainPagerActivity.class.getName(), up.getComponent().getClassName());
	}
}
