package com.cyratec.renrenfriendslocator;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;

/**
 * The app's start command, not part of the test run (see README): starts the replacement server,
 * then the app as Android does, and prints what the main screen lists.
 */
public class StartApp extends AppTest {

	private static String indicator(View row, int id) {
		int drawable = Shadows.shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
		return row.getResources().getResourceEntryName(drawable);
	}

	@Test
	public void start() throws Exception {
		ListView list = startApp().findViewById(android.R.id.list);
		System.out.println("Signed in as " + Friend.getCurrentUser().getFullName() + "; friends (I watch, I let watch, watches me, lets me watch):");
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println(((TextView) row.findViewById(R.id.crime_list_item_titleTextView)).getText()
					+ ": " + indicator(row, R.id.friends_list_item_observableImageView)
					+ ", " + indicator(row, R.id.friends_list_item_allowedToObserveImageView)
					+ ", " + indicator(row, R.id.friends_list_item_observerImageView)
					+ ", " + indicator(row, R.id.friends_list_item_permitToObserveImageView));
		}
	}
}
