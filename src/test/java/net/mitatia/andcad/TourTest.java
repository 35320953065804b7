/*
 * Steps through the seven pages of the first-start tour. The first page has no Previous button and
 * the last has no Next. Closing with "show tips" unticked stores SHOW_TUTORIAL as false, and the
 * activity then goes on to an ordinary game.
 */
package net.mitatia.andcad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(HostRunner.class)
public class TourTest {

	@Test
	public void nextAndPreviousMoveThroughSevenPagesAndCloseStoresTheChoice() {
		GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
		HelpTour tour = Host.next(a, HelpTour.class);
		// The first page has no Previous button.
		assertNull(tour.findViewById(R.id.btnPrevious));
		// Six clicks of Next lead from page 1 to page 7, where Next is gone.
		for (int page = 2; page <= 7; page++) {
			Host.click(tour, R.id.btnNext);
		}
		assertNull(tour.findViewById(R.id.btnNext));
		Host.click(tour, R.id.btnPrevious);
		assertNotNull(tour.findViewById(R.id.btnNext));

		((CheckBox) tour.findViewById(R.id.chkShowTips)).setChecked(false);
		Host.click(tour, R.id.btnClose);
		assertTrue(tour.isFinishing());
		// Closing stores the unticked box as SHOW_TUTORIAL set to false.
		assertEquals(false, Host.prefs().getBoolean("SHOW_TUTORIAL", true));

		// Returns the tour's result to the activity, which then shows a plain Game.
		Host.reply(a, tour);
		assertEquals(Host.game(a).getClass(), Game.class);
	}
}
