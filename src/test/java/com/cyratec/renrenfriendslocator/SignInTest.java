/*
 * Checks sign-in and the friends list it fills. With the default sign-in the list must hold three
 * friends. Boris comes first, with his name, four indicator drawables and a 32-pixel-wide photo
 * bitmap, and Gleb comes third, with a red eye and the unavailable drawable. With an access token
 * no user has, nothing is listed.
 */
package com.cyratec.renrenfriendslocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends AppTest {

	/**
	 * Gives the resource id the ImageView's drawable was created from, as recorded by
	 * Robolectric's shadow, so an indicator can be compared with R.drawable values.
	 */
	private static int indicator(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void signInListsFriendsWithIndicatorsAndPhotos() throws Exception {
		MainPagerActivity activity = startApp();
		ListView list = activity.findViewById(android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());

		View row = list.getChildAt(0);
		assertEquals("Boris Ivanov", ((TextView) row.findViewById(R.id.crime_list_item_titleTextView)).getText().toString());
		assertEquals(R.drawable.green_eye, indicator(row, R.id.friends_list_item_observableImageView));
		assertEquals(R.drawable.available, indicator(row, R.id.friends_list_item_allowedToObserveImageView));
		assertEquals(R.drawable.green_eye, indicator(row, R.id.friends_list_item_observerImageView));
		assertEquals(R.drawable.available, indicator(row, R.id.friends_list_item_permitToObserveImageView));
		BitmapDrawable photo = (BitmapDrawable) ((ImageView) row.findViewById(R.id.friends_list_item_iconImageView)).getDrawable();
		assertEquals(32, photo.getBitmap().getWidth());

		View gleb = list.getChildAt(2);
		assertEquals("Gleb Orlov", ((TextView) gleb.findViewById(R.id.crime_list_item_titleTextView)).getText().toString());
		assertEquals(R.drawable.red_eye, indicator(gleb, R.id.friends_list_item_observableImageView));
		assertEquals(R.drawable.unavailable, indicator(gleb, R.id.friends_list_item_permitToObserveImageView));
	}

	@Test
	public void wrongTokenLeavesTheListEmpty() throws Exception {
		System.setProperty("vk.accessToken", "wrong-token");
		try {
			MainPagerActivity activity = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
			ListView list = activity.findViewById(android.R.id.list);
			ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			// The chain has ended when no request runs and none has a result waiting.
			waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
					&& shadowOf(Looper.getMainLooper()).isIdle());
			assertTrue(Friend.getFriends().isEmpty());
			assertEquals(0, list.getAdapter().getCount());
		} finally {
			System.clearProperty("vk.accessToken");
		}
	}
}
