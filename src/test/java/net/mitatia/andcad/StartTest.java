/*
 * Drives start-up on the host. A fresh activity opens the tour first. Choosing an empty layer set
 * gives a one-layer drawing in which dragging the line tool draws from press to release. Start-up
 * still works after the activity is recreated.
 */
package net.mitatia.andcad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(HostRunner.class)
public class StartTest {

	@Test
	public void tourOpensFirstWhenItsPreferenceIsOn() {
		// Host.next expects HelpTour to be the next activity the new one starts.
		GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
		Host.next(a, HelpTour.class);
	}

	@Test
	public void splashThenLayerSetChoiceThenALineIsDrawn() {
		GameActivity a = Host.launch();
		Game g = Host.start(a, R.id.btnEmpty);
		assertEquals(1, Host.layers(g).count());
		Host.draw(g);

		Host.tapTool(g, 4); // line
		// The press gives the line's first point and the release gives its second, so y[1] is 150.
		Host.drag(g, 100, 100, 200, 150);

		Element e = Host.elements(g).get(0);
		assertEquals(Element.LINE, e.elementType);
		assertEquals(100f, e.x[0], 0.01f);
		assertEquals(150f, e.y[1], 0.01f);
		assertTrue(g.hasChanges());
		Host.draw(g);
	}

	@Test
	public void theDrawingStartsAgainWhenTheActivityIsMadeAgain() {
		Host.launch();
		// The activity is recreated after setup, and the start must still reach the drawing.
		GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().recreate().get();
		Host.start(a, R.id.btnEmpty);
	}
}
