package com.cyratec.renrenfriendslocator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import replacement.ReplacementServer;

/**
 * Starts the replacement server before the Application, points the app's settings at it, and
 * starts the app as Android does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static ReplacementServer sServer;

	@BeforeClass
	public static void startServer() throws Exception {
		sServer = new ReplacementServer(new File("stubs/data.json"), 0);
		System.setProperty(LoadStages.VK_API_URL_SETTING, sServer.getUrl());
		System.setProperty(MicrosoftMobileService.MOBILE_SERVICE_URL_SETTING, sServer.getUrl());
	}

	@AfterClass
	public static void stopServer() {
		sServer.stop();
	}

	/**
	 * The app keeps its friends and sign-in in statics, which outlive each test's Application.
	 */
	@Before
	public void signOut() throws Exception {
		Friend.clear();
		LoadStages.setLoggedIn(false);
		// The interstitial keeps the first screen it was given, which is an earlier test's.
		Field interstitial = CustomInterstitialAd.class.getDeclaredField("sCustomInterstitialAd");
		interstitial.setAccessible(true);
		interstitial.set(null, null);
		// Likewise the position manager keeps the first Application's location service.
		Field positionManager = PositionManager.class.getDeclaredField("sPositionManager");
		positionManager.setAccessible(true);
		positionManager.set(null, null);
	}

	/**
	 * Runs the main looper, where the background requests post their results, until the
	 * condition holds.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Launches MainPagerActivity and waits for the loading chain to end with every photo.
	 */
	static MainPagerActivity startApp() throws InterruptedException {
		MainPagerActivity activity = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
		waitFor(() -> Friend.getFriends().size() > 0
				&& Friend.getFriends().stream().allMatch(friend -> friend.getPhoto() != null));
		return activity;
	}

	/**
	 * Taps the friend's row and opens the screen the app asked for.
	 */
	static FriendPagerActivity openFriend(MainPagerActivity activity, int position) {
		ListView list = activity.findViewById(android.R.id.list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent started = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(FriendPagerActivity.class, started).setup().get();
	}

	/**
	 * The options page shown on the friend screen.
	 */
	static View currentPage(FriendPagerActivity friendActivity) {
		ViewPager pager = friendActivity.getViewPager();
		return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
	}

	/**
	 * Sends a GCM message about the friend to the app.
	 */
	static void push(String friend, String valueName, String value) {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.putExtra("friend", friend).putExtra("valueName", valueName).putExtra(valueName, value);
		RuntimeEnvironment.getApplication().sendBroadcast(message);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The backend row the user wrote about the friend, or null.
	 */
	static JsonObject optionsRow(String friendId) {
		for (JsonElement row : sServer.getRows("UserOptions")) {
			if (row.getAsJsonObject().get("uid").getAsString().equals("1001")
					&& row.getAsJsonObject().get("friend").getAsString().equals(friendId)) {
				return row.getAsJsonObject();
			}
		}
		return null;
	}
}
