/*
 * Tests the ortho, snap and grid toggles. A tap flips each one's stored preference, and a long
 * press opens its settings, which change how new lines are placed. Settings with bad numbers stay
 * open until a valid value is entered.
 */
package net.mitatia.andcad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class ToggleTest {

	/**
	 * Toolbar indexes of the three toggles.
	 */
	private static final int ORTHO = 13, SNAP = 14, GRID = 15;

	/** Long-presses the toggle, ticks the given boxes in its settings and saves them. */
	private static ToolSettings settings(GameActivity a, Game g, int toggle, int... ticked) {
		Host.holdTool(g, toggle);
		ToolSettings s = Host.next(a, ToolSettings.class);
		for (int box : ticked) {
			((CheckBox) s.findViewById(box)).setChecked(true);
		}
		return s;
	}

	private static void save(Game g, ToolSettings s) {
		Host.click(s, R.id.btnOK);
		g.updateGame();
	}

	@Test
	public void tappingTheTogglesTurnsThemOnAndOff() {
		Game g = Host.start(Host.launch(), R.id.btnEmpty);
		Host.tapTool(g, ORTHO);
		Host.tapTool(g, SNAP);
		Host.tapTool(g, GRID);
		// Snap and ortho start off and the grid starts shown, so one tap of each inverts all
		// three.
		assertTrue(Host.prefs().getBoolean("ORTHO", false));
		assertTrue(Host.prefs().getBoolean("SNAP", false));
		assertFalse(Host.prefs().getBoolean("DISPLAY_GRID", true));
		// With ortho on, the drag from 100,100 to 200,130 ends level at y 100.
		assertEquals(100f, Host.line(g, 100, 100, 200, 130).y[1], 0.01f); // ortho: straight
		Host.tapTool(g, ORTHO);
		assertFalse(Host.prefs().getBoolean("ORTHO", true));
		assertEquals(330f, Host.line(g, 100, 300, 200, 330).y[1], 0.01f);
		Host.draw(g);
	}

	@Test
	public void orthoSettingsBendANewLineTo45Degrees() {
		GameActivity a = Host.launch();
		Game g = Host.start(a, R.id.btnEmpty);
		// With 45-degree steps, the drag of 100 across and 60 down is bent to 100 down, ending at
		// y 200. A drop of only 20 stays level.
		save(g, settings(a, g, ORTHO, R.id.chkOrtho, R.id.chk45s));
		Element bent = Host.line(g, 100, 100, 200, 160);
		assertEquals(200f, bent.y[1], 0.01f);
		Element straight = Host.line(g, 100, 300, 200, 320);
		assertEquals(300f, straight.y[1], 0.01f);
	}

	@Test
	public void snapSettingsPullANewLineOntoAnEndAndTheGrid() {
		GameActivity a = Host.launch();
		Game g = Host.start(a, R.id.btnEmpty);
		Host.line(g, 100, 100, 300, 100);
		ToolSettings s = settings(a, g, SNAP, R.id.chkSnaps, R.id.chkSnapGrid);
		((EditText) s.findViewById(R.id.txtSnapTolerance)).setText("1.5");
		// A tolerance of 1.5 is refused, so the settings stay open.
		assertFalse(Host.click(s, R.id.btnOK).isFinishing());
		((EditText) s.findViewById(R.id.txtSnapTolerance)).setText("15");
		save(g, s);

		// The start 305,108 lies about 9.4 from the end 300,100, which is within the tolerance of
		// 15, so it snaps there. The end 305,400 snaps to the grid point 300,400.
		Element snapped = Host.line(g, 305, 108, 305, 400);
		assertEquals(300f, snapped.x[0], 0.01f); // onto the end of the first line
		assertEquals(100f, snapped.y[0], 0.01f);
		assertEquals(300f, snapped.x[1], 0.01f); // onto the grid, 20 apart
		assertEquals(400f, snapped.y[1], 0.01f);
		Element free = Host.line(g, 150, 250, 233, 250);
		// 233 is 7 from 240 and 13 from 220, so it snaps to 240.
		assertEquals(240f, free.x[1], 0.01f);
	}

	@Test
	public void gridSettingsChangeItsSpacingAndRefuseTooSmallOrNoNumber() {
		GameActivity a = Host.launch();
		Game g = Host.start(a, R.id.btnEmpty);
		ToolSettings s = settings(a, g, GRID);
		((EditText) s.findViewById(R.id.txtDensity)).setText("4");
		Host.click(s, R.id.btnOK);
		assertFalse(s.isFinishing());
		((EditText) s.findViewById(R.id.txtDensity)).setText(".");
		assertFalse(Host.click(s, R.id.btnOK).isFinishing());
		((EditText) s.findViewById(R.id.txtDensity)).setText("50");
		save(g, s);
		// Reads the game's private field to check that the saved density was applied.
		assertEquals(50f, (Float) Host.field(g, "gridDensity"), 0.01f);
		Host.draw(g);
	}
}
