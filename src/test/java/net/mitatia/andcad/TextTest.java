/*
 * Covers the text and notes tools, whose dialog asks for the string before anything is placed.
 * Cancelling leaves the tap without effect, and OK places the element at the tap, or at the drag
 * for notes. With a text picked, the text tool changes it in place, and undo restores the old
 * string.
 */
package net.mitatia.andcad;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class TextTest {

	/**
	 * Toolbar indexes as Host.tapTool counts them.
	 */
	private static final int TEXT = 8, NOTES = 9, SELECT = 1, UNDO = 10;

	/** Picks the tool, then answers its dialog with the text, or cancels it when text is null. */
	private static ToolSettings answer(GameActivity a, Game g, int tool, String text) {
		Host.tapTool(g, tool);
		ToolSettings t = Host.next(a, ToolSettings.class);
		if (text == null) {
			Host.click(t, R.id.btnCancel);
		} else {
			((EditText) t.findViewById(R.id.txtString)).setText(text);
			Host.click(t, R.id.btnOK);
		}
		// Lets the game take in the dialog's result before the test goes on to tap.
		g.updateGame();
		return t;
	}

	@Test
	public void cancelledTextPlacesNothingAndOkPlacesTheTextWhereTapped() {
		GameActivity a = Host.launch();
		Game g = Host.start(a, R.id.btnEmpty);

		// After a cancel, the following tap must place nothing.
		answer(a, g, TEXT, null);
		Host.tap(g, 150, 200);
		assertEquals(0, Host.elements(g).size());

		answer(a, g, TEXT, "Hello");
		Host.tap(g, 150, 200);
		Element e = Host.elements(g).get(0);
		assertEquals(Element.ANDTEXT, e.elementType);
		assertEquals("Hello", e.txtString);
		assertEquals(150f, e.x[0], 0.01f);
		assertEquals(200f, e.y[0], 0.01f);
		Host.draw(g);
	}

	@Test
	public void cancelledNotesPlaceNothingAndOkPlacesTheNote() {
		GameActivity a = Host.launch();
		Game g = Host.start(a, R.id.btnEmpty);

		answer(a, g, NOTES, null);
		Host.tap(g, 150, 200);
		assertEquals(0, Host.elements(g).size());

		answer(a, g, NOTES, "memo");
		// A note is placed by dragging, and its y[0] takes the release point's y, 130.
		Host.drag(g, 100, 100, 120, 130);
		Element e = Host.elements(g).get(0);
		assertEquals(Element.NOTES, e.elementType);
		assertEquals("memo", e.txtString);
		assertEquals(130f, e.y[0], 0.01f);
		Host.draw(g);
	}

	@Test
	public void theToolChangesThePickedTextAndUndoBringsItBack() {
		GameActivity a = Host.launch();
		Game g = Host.start(a, R.id.btnEmpty);
		answer(a, g, TEXT, "Hello");
		Host.tap(g, 150, 200);

		// Picking the text first makes the next text dialog edit that text rather than add a
		// second one.
		Host.tapTool(g, SELECT);
		Host.tap(g, 150, 200);
		answer(a, g, TEXT, "Bye");
		assertEquals(1, Host.elements(g).size());
		assertEquals("Bye", Host.elements(g).get(0).txtString);

		// Undo restores the string that was there before the edit.
		Host.tapTool(g, UNDO);
		assertEquals("Hello", Host.elements(g).get(0).txtString);
	}
}
