/*
 * Tests the layer tools: the colour wheel and the painter in the simple set, and the layer manager
 * in the empty set. The manager's rows are reached by view ids: 1000 plus the layer index opens
 * the editor, 2000 plus it makes the layer current, 3000 plus it hides the layer and 4000 plus it
 * asks to delete it. Changes made in the manager reach the drawing after its Save or a reply and
 * the next updateGame.
 */
package net.mitatia.andcad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class LayersTest {

	private static final int LAYER = 2, PAINTER = 3, ERASE = 12;

	@Test
	public void theColourWheelSetsTheCurrentColourAndThePainterMovesAnElementToIt() {
		GameActivity a = Host.launch();
		Game g = Host.start(a, R.id.btnSimple);
		Element first = Host.line(g, 100, 100, 300, 100);

		Host.tapTool(g, LAYER);
		// straight down from the centre, in the outer ring: sector 90 / 30 + 4 = 7
		Host.pickColor(Host.next(a, ToolSettings.class), 90, 0.4f);
		// The picked colour reaches the layer set on the next update.
		g.updateGame();
		assertEquals(Paints.CYAN, Host.layers(g).color());
		Element second = Host.line(g, 100, 200, 300, 200);
		// In the simple set a colour is a layer, so the new line lands on the cyan layer while the
		// first one's layer has another colour.
		assertEquals(Paints.CYAN, Host.layers(g).getColor(second.layerIndex));
		assertFalse(Host.layers(g).getColor(first.layerIndex) == Paints.CYAN);

		Host.tapTool(g, PAINTER);
		// The painter moves the tapped line onto the current, cyan layer.
		Host.tap(g, 200, 100);
		assertEquals(second.layerIndex, first.layerIndex);
	}

	/** Opens the layer manager from the toolbar's layer icon. */
	private static LayerManager manager(GameActivity a, Game g) {
		Host.tapTool(g, LAYER);
		return Host.next(a, LayerManager.class);
	}

	@Test
	public void theManagerAddsEditsHidesAndDeletesLayersThatTheDrawingUses() {
		GameActivity a = Host.launch();
		Game g = Host.start(a, R.id.btnEmpty);

		LayerManager m = manager(a, g);
		LayerEditor editor = Host.next(Host.click(m, R.id.btnAdd), LayerEditor.class);
		((EditText) editor.findViewById(R.id.txtName)).setText("walls");
		((EditText) editor.findViewById(R.id.txtWidth)).setText("2.5");
		((Spinner) editor.findViewById(R.id.cmbLineType)).setSelection(Paints.HIDDEN);
		// The layer's colour is picked on the same wheel and at the same spot as above, so it
		// comes out cyan.
		ToolSettings wheel = Host.next(Host.click(editor, R.id.imgColor), ToolSettings.class);
		Host.reply(editor, Host.pickColor(wheel, 90, 0.4f));
		Host.click(editor, R.id.btnSave);
		Host.reply(m, editor);
		// The new layer is index 1, after layer 0.
		Host.click(m, 2000 + 1); // makes the new layer current
		g.updateGame();

		LayerSet layers = Host.layers(g);
		assertEquals("walls", layers.getName(1));
		assertEquals(Paints.CYAN, layers.getColor(1));
		assertEquals(2.5f, layers.getLineWidth(1), 0.001f);
		assertEquals(Paints.HIDDEN, layers.getLineType(1));
		Element wall = Host.line(g, 100, 100, 300, 100);
		assertEquals(1, wall.layerIndex);

		m = manager(a, g);
		// The editor opens with the layer's stored name, ready to be renamed.
		editor = Host.next(Host.click(m, 1000 + 1), LayerEditor.class);
		assertEquals("walls", ((EditText) editor.findViewById(R.id.txtName)).getText().toString());
		((EditText) editor.findViewById(R.id.txtName)).setText("doors");
		Host.click(editor, R.id.btnSave);
		Host.reply(m, editor);
		Host.click(m, 2000); // layer 0 current again
		g.updateGame();
		assertEquals("doors", layers.getName(1));
		assertEquals(0, layers.currentLayer);

		m = manager(a, g);
		// Layer 1 is no longer current, so it can be hidden; the manager's Save applies the
		// change.
		Host.click(m, 3000 + 1); // hide
		Host.click(m, R.id.btnSave);
		g.updateGame();
		assertFalse(layers.getVisibility(1));
		Host.tapTool(g, ERASE);
		Host.tap(g, 200, 100);
		assertFalse(wall.isErased); // a hidden element is not picked

		m = manager(a, g);
		// Deleting asks first; the right button confirms, and the layer is then marked erased.
		StandardDialog ask = Host.next(Host.click(m, 4000 + 1), StandardDialog.class);
		Host.reply(m, Host.click(ask, R.id.btnRight));
		Host.click(m, R.id.btnSave);
		g.updateGame();
		assertTrue(layers.getErased(1));
	}

	@Test
	public void anOpenedDrawingKeepsItsCurrentLayerMarkedAndInForceInTheManager() {
		GameActivity a = Host.launch();
		Game g = Host.start(a, R.id.btnEmpty);
		LayerManager m = manager(a, g);
		Host.addLayer(m, "walls");
		Host.click(m, 2000 + 1); // makes the new layer current
		g.updateGame();
		Host.line(g, 100, 100, 300, 100);
		Host.save(a, "walls", false);

		// Reopening rebuilds the drawing, and the layer saved as current must come back marked and
		// current.
		g = Host.open(a, "walls.acd");
		m = manager(a, g);
		assertTrue(((TextView) m.findViewById(2000 + 1)).getText().toString().endsWith(" *"));
		// Hiding is refused for the current layer, so it is still visible after Save.
		Host.click(m, 3000 + 1); // the current layer is not hidden
		Host.click(m, R.id.btnSave);
		g.updateGame();
		assertEquals(1, Host.layers(g).currentLayer);
		assertTrue(Host.layers(g).getVisibility(1));
	}

	@Test
	public void theCurrentLayerCanBeNeitherHiddenNorDeleted() {
		GameActivity a = Host.launch();
		Game g = Host.start(a, R.id.btnEmpty);
		LayerManager m = manager(a, g);
		// Hide and delete are both pressed on layer 0, the current one, and neither takes effect.
		Host.click(m, 3000);
		Host.click(m, 4000);
		Host.click(m, R.id.btnSave);
		g.updateGame();
		assertTrue(Host.layers(g).getVisibility(0));
		assertFalse(Host.layers(g).getErased(0));
	}
}
