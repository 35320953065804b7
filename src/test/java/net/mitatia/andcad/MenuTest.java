/*
 * Walks the app menu from end to end: save and open in the drawing and DXF formats, the overwrite
 * and save-changes questions, the options screen, and about, tour and exit. Each test goes through
 * Host's menu, save and open helpers, which start the child activities and hand their results back
 * up the chain. Files go to the app folder and are read back with java.nio to check their text.
 */
package net.mitatia.andcad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class MenuTest {

	@Test
	public void saveWritesTheDrawingAndDxfAndOpenReadsThemBack() throws Exception {
		GameActivity a = Host.launch();
		Game g = Host.start(a, R.id.btnEmpty);
		Host.line(g, 100, 100, 200, 150);

		Host.save(a, "a", false);
		// The second save reuses the name, so Host.save confirms the overwrite, and ticking DXF
		// also writes a.dxf.
		Host.save(a, "a", true);
		assertTrue(Files.readString(Host.appFile("a.acd").toPath()).contains("[LINE]"));
		assertTrue(Files.readString(Host.appFile("a.dxf").toPath()).contains("LINE"));

		// Open replaces the drawing with a new Game read from the file, and the line's end x
		// survives the round trip.
		Game opened = Host.open(a, "a.acd");
		assertNotSame(g, opened);
		assertEquals(1, Host.elements(opened).size());
		assertEquals(200f, Host.elements(opened).get(0).x[1], 0.01f);

		// Importing the DXF keeps the drawing coordinates: the line from (100, 100) to (200, 150)
		// returns with the same start x and end y.
		Game imported = Host.open(a, "a.dxf");
		assertNotSame(opened, imported);
		Element line = Host.elements(imported).get(0);
		assertEquals(Element.LINE, line.elementType);
		assertEquals(100f, line.x[0], 0.01f);
		assertEquals(150f, line.y[1], 0.01f);
	}

	@Test
	public void anExistingNameAsksBeforeOverwriting() throws Exception {
		GameActivity a = Host.launch();
		Game g = Host.start(a, R.id.btnEmpty);
		Host.line(g, 100, 100, 200, 150);
		Host.save(a, "a", false);
		Host.line(g, 300, 300, 350, 300);

		CustomMenu m = Host.menu(a);
		FileDialog f = Host.next(Host.click(m, R.id.btnSave), FileDialog.class);
		// With no name typed, OK goes straight to the overwrite question.
		Host.click(f, R.id.btnOK); // the name of the drawing is filled in
		StandardDialog ask = Host.next(f, StandardDialog.class);
		// The right button answers yes, and the results then travel back up through the save
		// dialog, the menu and the activity.
		Host.click(ask, R.id.btnRight);
		Host.reply(f, ask);
		Host.reply(m, f);
		Host.reply(a, m);

		String saved = Files.readString(Host.appFile("a.acd").toPath());
		// Splitting on the section mark gives one more piece than there are marks:
		// "x[LINE]y[LINE]z" gives three pieces, so two lines were saved.
		assertEquals(2, saved.split("\\[LINE\\]").length - 1);
	}

	@Test
	public void reopeningASimpleDrawingKeepsItsLayers() {
		GameActivity a = Host.launch();
		Game g = Host.start(a, R.id.btnSimple);
		// The current layer is set directly, so the line is drawn on the red layer without using
		// the wheel.
		Host.layers(g).currentLayer = 4;
		Host.line(g, 100, 100, 200, 150);
		Host.save(a, "simple", false);

		// Open loads the simple set from the file, so the layer count, the current layer and its
		// colour all come back.
		Game opened = Host.open(a, "simple.acd");
		assertNotSame(g, opened);
		LayerSet layers = Host.layers(opened);
		assertTrue(opened.simpleLayers());
		assertEquals(16, layers.count());
		assertEquals("0", layers.getName(0));
		assertEquals(4, layers.currentLayer);
		assertEquals(Paints.RED, layers.color());
		assertEquals(4, Host.elements(opened).get(0).layerIndex);
		Host.draw(opened);
	}

	@Test
	public void newAsksToSaveChangesFirst() {
		GameActivity a = Host.launch();
		Game g = Host.start(a, R.id.btnEmpty);
		Host.line(g, 100, 100, 200, 150);

		// With a changed drawing, New asks first, and the left button chooses to save.
		CustomMenu m = Host.click(Host.menu(a), R.id.btnNew);
		Host.reply(a, m);
		StandardDialog ask = Host.click(Host.next(a, StandardDialog.class), R.id.btnLeft);
		Host.reply(a, ask);
		// The save dialog follows, and once it is done a new Game replaces the old one.
		FileDialog f = Host.next(a, FileDialog.class);
		((android.widget.EditText) f.findViewById(R.id.txtFileName)).setText("kept");
		Host.click(f, R.id.btnOK);
		Host.reply(a, f);

		assertTrue(Host.appFile("kept.acd").exists());
		assertNotSame(g, Host.game(a));
	}

	@Test
	public void optionsAreStoredAndUsed() {
		GameActivity a = Host.launch();
		Game g = Host.start(a, R.id.btnEmpty);
		Host.line(g, 100, 100, 200, 150);

		CustomMenu m = Host.menu(a);
		CustomMenu options = Host.next(Host.click(m, R.id.btnOptions), CustomMenu.class);
		((CheckBox) options.findViewById(R.id.chkBackUndo)).setChecked(true);
		((CheckBox) options.findViewById(R.id.chkVolumeZoom)).setChecked(true);
		((CheckBox) options.findViewById(R.id.chkSearchZoom)).setChecked(true);
		((Spinner) options.findViewById(R.id.cmbStatusBar)).setSelection(DrawingSettings.STATUS_BAR_HIDDEN);
		((Spinner) options.findViewById(R.id.cmbLayerSet)).setSelection(DrawingSettings.EMPTY_LAYERS);
		// Done closes the options screen, and the menu's OK passes the result on to the activity.
		Host.click(options, R.id.btnDone);
		Host.reply(a, Host.click(m, R.id.btnOK));

		// With back undo on, Back undoes the line, which marks it erased.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Host.elements(g).get(0).isErased);
		// With volume zoom on, volume up zooms in once, by 1/0.75.
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(1f / 0.75f, (Float) Host.field(g, "zoomFactor"), 0.001f);
		// The search key switches from the line tool to pan and zoom.
		Host.tapTool(g, 4);
		a.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		assertEquals(Game.PANZOOM, (int) (Integer) Host.field(g, "currentTool"));

		// The status bar place and the layer set hold from the next drawing on.
		Host.reply(a, Host.click(Host.menu(a), R.id.btnNew));
		// The middle button discards the changes, so no save dialog follows.
		Host.reply(a, Host.click(Host.next(a, StandardDialog.class), R.id.btnMiddle));
		Game next = Host.surface(Host.game(a));
		// The new drawing takes the stored status bar choice: its toolbar is one icon, 48 pixels,
		// high, and no status text is drawn.
		assertEquals(Host.ICON, (int) (Integer) Host.field(next, "toolbarHeight"));
		Host.draw(next);
		Host.pause(3100);
		next.updateGame();
		// With the empty set stored, no layer-set dialog starts after the splash, and the drawing
		// has a single layer.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(1, Host.layers(next).count());
		assertNull(Host.statusText(next));
	}

	@Test
	public void theStatusLineShowsAtTheBottomOrTheTop() {
		GameActivity a = Host.launch();
		Game g = Host.start(a, R.id.btnEmpty);
		// By default the status text sits in the bottom strip, below y 776, which is half an icon
		// above the 800 pixel bottom.
		assertTrue(Host.statusText(g).y > Host.HEIGHT - Host.ICON / 2);

		Host.prefs().edit().putInt(DrawingSettings.STATUS_BAR, DrawingSettings.STATUS_BAR_TOP).commit();
		// An unchanged drawing starts anew without a question, and the stored top place then takes
		// effect.
		Host.reply(a, Host.click(Host.menu(a), R.id.btnNew));
		Game top = Host.start(a, R.id.btnEmpty);
		// At the top the text sits above y 24.
		assertTrue(Host.statusText(top).y < Host.ICON / 2);
	}

	@Test
	public void aboutTourAndExit() {
		GameActivity a = Host.launch();
		Host.start(a, R.id.btnEmpty);

		CustomMenu m = Host.menu(a);
		CustomMenu about = Host.next(Host.click(m, R.id.btnAbout), CustomMenu.class);
		assertTrue(Host.click(about, R.id.btnOK).isFinishing());

		// The tour starts HelpTour and closes the menu.
		Host.click(m, R.id.btnTour);
		Host.next(m, HelpTour.class);
		assertTrue(m.isFinishing());

		// With no changes, Exit finishes the activity at once.
		Host.reply(a, Host.click(Host.menu(a), R.id.btnExit));
		assertTrue(a.isFinishing());
	}

	@Test
	public void exitWithChangesAsksToSaveThem() {
		GameActivity a = Host.launch();
		Host.line(Host.start(a, R.id.btnEmpty), 100, 100, 200, 150);

		Host.reply(a, Host.click(Host.menu(a), R.id.btnExit));
		// With a changed drawing, Exit asks first; the middle button discards the changes, and the
		// activity then finishes.
		assertFalse(a.isFinishing());
		StandardDialog ask = Host.click(Host.next(a, StandardDialog.class), R.id.btnMiddle);
		Host.reply(a, ask);
		assertTrue(a.isFinishing());
	}
}
