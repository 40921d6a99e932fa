/*
 * Checks that a push about a friend updates that friend and informs the user according to whether
 * a screen is showing. With the main list and Gleb's page open, an allowedToObserve push must set
 * his flag, switch his indicators on list row 2 and on the page to the available drawable, and
 * show a toast. An observable push must mark him an observer and post no notification. Once the
 * application is told an activity paused, a push must post a notification that opens the main
 * screen instead of a toast.
 */
package com.cyratec.renrenfriendslocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppTest {

	@Test
	public void aPushMessageUpdatesTheFriendAndNotifiesWhenNoScreenIsVisible() throws Exception {
		MainPagerActivity activity = startApp();
		Friend gleb = Friend.getFriend("1004");
		ListView list = activity.findViewById(android.R.id.list);
		FriendPagerActivity friendActivity = openFriend(activity, 2);

		push("1004", "allowedToObserve", "true");
		assertTrue(gleb.isPermitToObserve());
		assertEquals(R.drawable.available, shadowOf(((android.widget.ImageView) list.getChildAt(2)
				.findViewById(R.id.friends_list_item_permitToObserveImageView)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.available, shadowOf(((android.widget.ImageView) currentPage(friendActivity)
				.findViewById(R.id.permitToObserve_ImageView)).getDrawable()).getCreatedFromResId());
		assertEquals("Gleb Orlov allowed you to watch them", ShadowToast.getTextOfLatestToast());

		push("1004", "observable", "true");
		assertTrue(gleb.isObserver());
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		// Counting toasts before pausing lets the check after the push show that the paused case
		// added none.
		int toasts = ShadowToast.shownToastCount();
		FindFriendsApplication.activityPaused();
		push("9999", "observable", "false");
		assertEquals(toasts, ShadowToast.shownToastCount());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("A friend is no longer watching you", shadowOf(notification).getContentText());
		assertEquals(MainPagerActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
