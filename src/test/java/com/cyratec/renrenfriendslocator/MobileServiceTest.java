/*
 * Checks the options against the backend's UserOptions rows. The friends' options are built from
 * the rows on both sides, the user's and each friend's. Saving patches the row the filter finds,
 * or posts a new one, and then reports the saved state to the service's observers.
 */
package com.cyratec.renrenfriendslocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MobileServiceTest extends AppTest {

	@Test
	public void optionsComeFromBothSidesRows() throws Exception {
		startApp();
		Friend boris = Friend.getFriend("1002");
		// All four flags hold only when the user's row and the friend's row both set their values.
		assertTrue(boris.isObservable() && boris.isAllowedToObserve() && boris.isObserver() && boris.isPermitToObserve());
		Friend vera = Friend.getFriend("1003");
		assertFalse(vera.isObservable() || vera.isAllowedToObserve() || vera.isObserver());
		// Only this one flag is set, so each side's row fills its own flags and the two are not
		// merged.
		assertTrue(vera.isPermitToObserve());
	}

	@Test
	public void savingUpdatesTheUsersRowOrInsertsOne() throws Exception {
		startApp();
		List<Object> saved = new ArrayList<Object>();
		// Records each StateType that a finished Save reports.
		MicrosoftMobileService.getMobileService().addObserver((observable, data) -> saved.add(data));
		int rows = sServer.getRows("UserOptions").size();

		// The filter finds the existing row, so Save patches it: the id stays and the row count
		// does not change.
		Friend.getFriend("1002").setAllowedToObserve(false);
		waitFor(() -> saved.size() == 1);
		assertEquals(MicrosoftMobileService.StateType.FRIEND_OPTION_ALLOWENCE_SAVED, saved.get(0));
		assertEquals("options-1001-1002", optionsRow("1002").get("id").getAsString());
		assertFalse(optionsRow("1002").get("allowedToObserve").getAsBoolean());
		assertEquals(rows, sServer.getRows("UserOptions").size());

		// No row exists for this friend yet, so Save posts one and the count grows by one.
		Friend.getFriend("1004").setObservable(true);
		waitFor(() -> saved.size() == 2);
		assertEquals(MicrosoftMobileService.StateType.FRIEND_OPTION_OBSERVABLE_SAVED, saved.get(1));
		assertTrue(optionsRow("1004").get("observable").getAsBoolean());
		assertEquals(rows + 1, sServer.getRows("UserOptions").size());
	}
}
