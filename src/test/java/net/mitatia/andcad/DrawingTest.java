/*
 * Drives the toolbar tools on an empty drawing and checks the elements and view they leave behind.
 * Tools are picked by their toolbar index through Host.tapTool, which scrolls the toolbar first,
 * and touches go straight to Game.onTouchEvent. Undo and redo are checked against the same element
 * objects, which change in place. Zoom is read back from Game's zoomFactor field.
 */
package net.mitatia.andcad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class DrawingTest {

	/**
	 * Toolbar icon indexes; with 48 pixel icons on a 480 wide screen, index 10 and up need the
	 * toolbar scrolled, so ERASE at 12 is tapped at 12 * 48 + 24 - (16 * 48 - 480) = 312.
	 */
	private static final int PAN = 0, SELECT = 1, CIRCLE = 5, RECTANGLE = 6,
			ARC = 7, UNDO = 10, REDO = 11, ERASE = 12;

	private static Game start() {
		return Host.start(Host.launch(), R.id.btnEmpty);
	}

	@Test
	public void rectangleCircleAndArcAreAddedWithTheirPoints() {
		Game g = start();
		Host.tapTool(g, RECTANGLE);
		Host.drag(g, 50, 60, 150, 160);
		Host.tapTool(g, CIRCLE);
		Host.drag(g, 200, 200, 240, 200);
		Host.tapTool(g, ARC);
		// The three taps lie on a circle round (200, 400), each 100 away from it, which the arc's
		// centre and radius must give back.
		Host.tap(g, 100, 400);
		Host.tap(g, 200, 300);
		Host.tap(g, 300, 400);

		ElementSet e = Host.elements(g);
		assertEquals(Element.RECTANGLE, e.get(0).elementType);
		assertEquals(160f, e.get(0).y[1], 0.01f);
		assertEquals(Element.CIRCLE, e.get(1).elementType);
		assertEquals(40f, e.get(1).getRadius(), 0.01f);
		Element arc = e.get(2);
		assertEquals(Element.ARC, arc.elementType);
		assertEquals(200f, arc.x[3], 0.5f); // centre
		assertEquals(400f, arc.y[3], 0.5f);
		assertEquals(100f, arc.getRadius(), 0.5f);
		Host.draw(g);
	}

	@Test
	public void threePointsInALineMakeNoArc() {
		Game g = start();
		Host.tapTool(g, ARC);
		Host.tap(g, 100, 100);
		// No circle passes through three points on one line, so no arc is added.
		Host.tap(g, 200, 100);
		Host.tap(g, 300, 100);
		assertEquals(0, Host.elements(g).size());
	}

	@Test
	public void selectMovesThePickedElementAndItsGripModifiesIt() {
		Game g = start();
		Host.line(g, 100, 100, 300, 100);
		Host.tapTool(g, SELECT);
		// The tap picks the line from two pixels off it; the drag then starts on its middle grip
		// at (200, 100) and moves the whole line down by 80.
		Host.tap(g, 200, 102);
		Host.drag(g, 200, 100, 200, 180); // the middle grip moves the line
		Element line = Host.elements(g).get(0);
		assertEquals(180f, line.y[0], 0.01f);
		assertEquals(180f, line.y[1], 0.01f);

		// Picking the moved line again puts its grips at the new place, so the end grip is now at
		// (300, 180).
		Host.tap(g, 200, 182);
		Host.drag(g, 300, 180, 360, 240); // the end grip moves that end only
		assertEquals(360f, line.x[1], 0.01f);
		assertEquals(240f, line.y[1], 0.01f);
		assertEquals(100f, line.x[0], 0.01f);

		// Each undo reverses one step: first the end move, then the whole move.
		Host.tapTool(g, UNDO);
		assertEquals(300f, line.x[1], 0.01f);
		Host.tapTool(g, UNDO);
		assertEquals(100f, line.y[0], 0.01f);
	}

	@Test
	public void eraseRemovesThePickedElementUndoBringsItBackRedoRepeats() {
		Game g = start();
		Host.line(g, 100, 100, 200, 100);
		Host.tapTool(g, ERASE);
		Host.tap(g, 300, 300); // nothing near
		Element line = Host.elements(g).get(0);
		assertFalse(line.isErased);
		Host.tap(g, 150, 105);
		assertTrue(line.isErased);

		Host.tapTool(g, UNDO);
		assertFalse(line.isErased);
		Host.tapTool(g, REDO);
		assertTrue(line.isErased);
		// The second undo takes back the line's creation, which also marks it erased; redo then
		// brings it back.
		Host.tapTool(g, UNDO);
		Host.tapTool(g, UNDO);
		assertTrue(line.isErased); // the line itself is undone
		Host.tapTool(g, REDO);
		assertFalse(line.isErased);
	}

	@Test
	public void panMovesTheViewAndTheZoomScreenChangesItsScale() {
		Game g = start();
		Host.tapTool(g, PAN);
		// Panning by (50, 60) shifts the view, so a line drawn at screen (100, 100) lands at (50,
		// 40) in the drawing.
		Host.drag(g, 200, 200, 250, 260);
		Host.line(g, 100, 100, 200, 100);
		Element line = Host.elements(g).get(0);
		assertEquals(50f, line.x[0], 0.01f);
		assertEquals(40f, line.y[0], 0.01f);

		// Zoom in divides the scale by 0.75; zoom out then takes it back to one, and 100% keeps it
		// there.
		assertEquals(1f / 0.75f, zoomWith(g, R.id.btnZoomIn), 0.001f);
		assertEquals(1f, zoomWith(g, R.id.btnZoomOut), 0.001f);
		assertEquals(1f, zoomWith(g, R.id.btnZoom100), 0.001f);
		// all: the line, 100 wide with 5% on each side, fills the 480 wide screen
		assertEquals(480f / 110f, zoomWith(g, R.id.btnZoomAll), 0.01f);
		Host.draw(g);
	}

	@Test
	public void zoomingToAllWithEverythingErasedKeepsTheScale() {
		Game g = start();
		Host.line(g, 100, 100, 200, 100);
		Host.tapTool(g, ERASE);
		Host.tap(g, 150, 100);
		// With nothing visible there is no extent to fit, and the scale stays at one.
		assertEquals(1f, zoomWith(g, R.id.btnZoomAll), 0.001f);
	}

	/**
	 * A long press on the pan icon opens its settings; the chosen button takes effect on the next
	 * updateGame, after which zoomFactor is read.
	 */
	private static float zoomWith(Game g, int button) {
		Host.holdTool(g, PAN);
		Host.click(Host.next((GameActivity) g.getContext(), ToolSettings.class), button);
		g.updateGame();
		return Host.field(g, "zoomFactor");
	}

	@Test
	public void aPinchZoomsAboutItsMiddle() {
		Game g = start();
		Host.tapTool(g, PAN);
		Host.touch(g, MotionEvent.ACTION_DOWN, 200, 200);
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		p[1].id = 1;
		MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		c[0].x = 200; c[0].y = 200; c[1].x = 300; c[1].y = 200;
		g.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_2_DOWN, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
		// The two fingers start 100 apart and end 200 apart, so the scale doubles, while the
		// middle stays at x 250.
		c[0].x = 150; c[1].x = 350;
		g.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
		g.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_2_UP, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
		Host.touch(g, MotionEvent.ACTION_UP, 150, 200);
		assertEquals(2f, (Float) Host.field(g, "zoomFactor"), 0.001f);

		// The pinch counts as one undo step, and undo puts the scale back to one.
		Host.tapTool(g, UNDO);
		assertEquals(1f, (Float) Host.field(g, "zoomFactor"), 0.001f);
	}
}
