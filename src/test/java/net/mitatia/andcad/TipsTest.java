/*
 * With the tour switched off, the first use of the line tool opens its help tip. Unticking "show
 * tips" in that tip keeps the next tool, circle, from opening one, and the circle can be drawn at
 * once.
 */
package net.mitatia.andcad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(HostRunner.class)
public class TipsTest {

	@Test
	public void theFirstUseOfAToolShowsItsTipUntilShowTipsIsUnticked() {
		// Turns off the tour so that the first activity started is not the tour.
		Host.prefs().edit().putBoolean("SHOW_TUTORIAL", false).commit();
		GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
		Game g = Host.start(a, R.id.btnEmpty);

		Host.tapTool(g, 4); // line
		HelpDialog tip = Host.next(a, HelpDialog.class);
		assertEquals(R.layout.help_line, tip.getIntent().getIntExtra("LAYOUT_ID", 0));
		((CheckBox) tip.findViewById(R.id.chkShowTips)).setChecked(false);
		Host.click(tip, R.id.btnOK);
		g.updateGame();

		Host.tapTool(g, 5); // circle
		assertNull(shadowOf(a).getNextStartedActivity());
		// The drag sets the centre at 200,200 and a radius of 40.
		Host.drag(g, 200, 200, 240, 200);
		assertEquals(Element.CIRCLE, Host.elements(g).get(0).elementType);
	}
}
