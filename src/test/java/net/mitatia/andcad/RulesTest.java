/*
 * Checks rules of the drawing model directly, with no screen involved. It covers how saving drops
 * an erased layer and the elements on it, how undo loses its redo history after a new change, how
 * DXF circles and arcs are read, and how arcs measure angles, hits and quadrant snaps. It also
 * checks that a text's bounds hold its anchor and that a point past a line's end is measured to
 * that end.
 */
package net.mitatia.andcad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import net.mitatia.common.math;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules under the jobs: the file format, undo's history, DXF import and the geometry. */
@RunWith(HostRunner.class)
public class RulesTest {

	@Test
	public void anErasedLayerIsLeftOutOfTheFileAndTheIndexesAfterItShiftDown() {
		// The new set already holds layer 0, so "a" becomes layer 1 and "b" layer 2.
		LayerSet layers = new LayerSet();
		layers.addLayer("a", Paints.RED, 1f, true, Paints.HIDDEN);
		layers.addLayer("b", Paints.BLUE, 2f, false, Paints.CENTER);
		layers.changeErase(1, true);
		layers.currentLayer = 2;
		ElementSet elements = new ElementSet();
		elements.add(new Element(Element.LINE, 1, 0, 0, 10, 10));
		elements.add(new Element(Element.CIRCLE, 2, 5, 5, 8, 5));

		// The same array goes to both saves, so the layer and element outputs agree on which
		// layers were left out.
		int[] erased = new int[layers.getErasedCount()];
		LayerSet layersBack = new LayerSet(layers.saveOutput(erased, false));
		ElementSet elementsBack = new ElementSet(elements.saveOutput(erased));

		// Three layers less the erased one leaves 2. "b" shifts from 2 to 1, the current layer
		// shifts from 2 to 1, the line on layer 1 is dropped and the circle moves to layer 1.
		assertEquals(2, layersBack.count());
		assertEquals("b", layersBack.getName(1));
		assertEquals(Paints.BLUE, layersBack.getColor(1));
		assertEquals(2f, layersBack.getLineWidth(1), 0f);
		assertEquals(Paints.CENTER, layersBack.getLineType(1));
		assertFalse(layersBack.getVisibility(1));
		assertEquals(1, layersBack.currentLayer);
		assertEquals(1, elementsBack.size());
		assertEquals(Element.CIRCLE, elementsBack.get(0).elementType);
		assertEquals(1, elementsBack.get(0).layerIndex);
	}

	@Test
	public void aChangeAfterUndoDropsTheRedoHistory() {
		Undo undo = new Undo();
		undo.addUndo(Undo.ADD, 0, null);
		undo.addUndo(Undo.ADD, 1, null);
		undo.addUndo(Undo.ADD, 2, null);
		// Undoing pops the newest first, so after two pops element 1 is the one just undone.
		undo.getUndo();
		Undo.UndoItem second = undo.getUndo();
		assertEquals(1, second.elementId);
		// Adding after an undo must clear the item that could have been redone.
		undo.addUndo(Undo.MOVE, 5, new float[] { 3, 4 });

		assertNull(undo.getRedo());
		Undo.UndoItem move = undo.getUndo();
		assertSame(second, move); // the slot is reused
		assertEquals(Undo.MOVE, move.action);
		assertEquals(4f, move.yOffset, 0f);
		// Once the last add is undone as well, nothing is left and the set reports no changes.
		assertEquals(0, undo.getUndo().elementId);
		assertNull(undo.getUndo());
		assertFalse(undo.hasChanges());
	}

	@Test
	public void dxfCirclesAndArcsAreReadWithTheirYTurnedOver() {
		// Group codes 10 and 20 give the centre, 40 the radius, and 50 and 51 the start and end
		// angles. The circle centre (5, 2) is stored with y as -2; the arc has radius 10 about the
		// origin.
		String dxf = "ENTITIES\n  0\nCIRCLE\n  8\n10\n 10\n5.0\n 20\n2.0\n 40\n3.0\n"
				+ "  0\nARC\n 10\n0.0\n 20\n0.0\n 40\n10.0\n 50\n0.0\n 51\n90.0\n  0\nENDSEC\n";
		ElementSet e = Output.readDXFElements(dxf);
		Element circle = e.get(0);
		assertEquals(-2f, circle.y[0], 0f);
		assertEquals(3f, circle.getRadius(), 0.001f);
		Element arc = e.get(1);
		// The start at 0 degrees is (10, 0) in slot 2, and the end at 90 degrees is (0, 10),
		// stored in slot 0 as (0, -10).
		assertEquals(10f, arc.x[2], 0.001f); // start at 0 degrees
		assertEquals(-10f, arc.y[0], 0.001f); // end at 90 degrees, y turned over
		float[] angles = arc.getDXFArcAngles();
		assertEquals(0f, angles[0] % 360f, 0.01f);
		assertEquals(90f, angles[1], 0.01f);

		// A section holding only an unsupported POINT gives null rather than an empty set.
		assertNull(Output.readDXFElements("ENTITIES\n  0\nPOINT\n"));
	}

	@Test
	public void anArcThroughZeroDegreesIsHitAcrossIt() {
		// The points (8.66, -5), (10, 0) and (8.66, 5) lie on radius 10 about the origin. With y
		// growing downwards they sit at 330, 0 and 30 degrees, so the arc starts at 330 and sweeps
		// 60.
		Element arc = new Element(Element.ARC, 0, 8.660254f, -5, 10, 0, 8.660254f, 5, 0, 0);
		arc.getRectF(1f);
		float[] angles = arc.getArcAngles();
		assertEquals(330f, angles[0], 0.01f);
		assertEquals(60f, angles[1], 0.01f);
		assertEquals(0f, arc.distanceTo(10, 0), 0.01f);
		assertEquals(0f, arc.distanceTo(9.848f, 1.736f), 0.01f); // at 10 degrees
		// The point (-10, 0) lies at 180 degrees, off the arc. Its distance to either end,
		// sqrt(18.66² + 5²), is 19.32.
		assertEquals(19.32f, arc.distanceTo(-10, 0), 0.01f); // off the arc: to the nearer end
	}

	@Test
	public void anArcOffersOnlyTheQuadrantsThatLieOnIt() {
		// centre 0,0 and radius 10; angles run clockwise from the right, as y grows downwards
		Element from100To120 = new Element(Element.ARC, 0, -1.736f, 9.848f, -3.420f, 9.397f, -5f, 8.660f, 0, 0);
		// The quadrant at 0,10 lies at 90 degrees, outside 100 to 120, so it is not offered.
		assertEquals(10000f, from100To120.getNearestSnap(0, 10, 5, false, false, true, false)[0], 0f);
		Element from80To100 = new Element(Element.ARC, 0, 1.736f, 9.848f, 0, 10, -1.736f, 9.848f, 0, 0);
		// Here 90 degrees lies within 80 to 100, so the quadrant at 0,10 is offered, 0.5 away from
		// 0,10.5.
		assertEquals(0.5f, from80To100.getNearestSnap(0, 10.5f, 5, false, false, true, false)[0], 0.01f);
	}

	@Test
	public void aTextsBoundsStandWhereTheTextIs() {
		RectF r = new Element(Element.ANDTEXT, 0, 300, 400, "Walls", 20).getRectF(1f);
		assertTrue(r.toString(), r.left <= 300 && 300 <= r.right && r.top <= 400 && 400 <= r.bottom);
	}

	@Test
	public void aPointBeyondALinesEndIsMeasuredToThatEnd() {
		assertEquals(3f, math.DistanceToLine(0, 0, 10, 0, 5, 3), 0.001f);
		// Past the end at (10, 0), the point (13, 4) is measured to that end, sqrt(3² + 4²) = 5,
		// not to the line's extension, which is 4.
		assertEquals(5f, math.DistanceToLine(0, 0, 10, 0, 13, 4), 0.001f);
	}
}
