package com.cyratec.renrenfriendslocator;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The system's side of Up, which Robolectric leaves out: the activity finishes and the parent named
 * by the up intent is brought back.
 */
@Implements(Activity.class)
public class ShadowNavigateUp extends ShadowActivity {

	@Implementation
	protected boolean navigateUpTo(Intent upIntent) {
		realActivity.startActivity(upIntent);
		realActivity.finish();
		return true;
	}
}
