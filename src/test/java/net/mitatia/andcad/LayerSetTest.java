/*
 * Covers the layer-set choice shown after the splash. Simple gives sixteen colour layers, and
 * custom loads the template saved through Edit, even when it is empty. Each help button also shows
 * its own text. Each test reaches the LayerSetDialog through Host.splash and reads the outcome
 * from Game's layers.
 */
package net.mitatia.andcad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TableLayout;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class LayerSetTest {

	@Test
	public void simpleGivesTheColourLayers() {
		Game g = Host.start(Host.launch(), R.id.btnSimple);
		assertTrue(g.simpleLayers());
		assertEquals(16, Host.layers(g).count());
		assertEquals(Paints.WHITE, Host.layers(g).color());
	}

	@Test
	public void customGivesTheTemplateSavedWithEditOnAFreshInstall() {
		GameActivity a = Host.launch();
		LayerSetDialog choice = Host.splash(a);
		assertFalse(Host.appFile("").exists());

		// The layer-set dialog stays open while Edit runs the layer manager, and saving there
		// writes layerTemplate.cfg to the app folder.
		LayerManager manager = Host.next(Host.click(choice, R.id.btnEdit), LayerManager.class);
		Host.addLayer(manager, "walls");
		Host.click(manager, R.id.btnSave);
		assertTrue(Host.appFile("layerTemplate.cfg").exists());

		// Custom reads that template back: layer 0 plus the added walls layer.
		Host.click(choice, R.id.btnCustom);
		Game g = Host.game(a);
		g.updateGame();
		assertFalse(g.simpleLayers());
		assertEquals(2, Host.layers(g).count());
		assertEquals("walls", Host.layers(g).getName(1));
	}

	@Test
	public void aTemplateWithNoLayersTakesANewOne() throws Exception {
		LayerSetDialog choice = Host.splash(Host.launch());
		Host.appFile("").mkdirs();
		// The template file, with an empty layer section, is written before Edit is pressed.
		Files.writeString(Host.appFile("layerTemplate.cfg").toPath(), "[START LAYERS]\n[END LAYERS]\n");

		LayerManager manager = Host.next(Host.click(choice, R.id.btnEdit), LayerManager.class);
		Host.addLayer(manager, "walls");
		// Only the added layer is listed, so the empty template gains no other row.
		assertEquals(1, ((TableLayout) manager.findViewById(R.id.tblLayers)).getChildCount());
	}

	@Test
	public void eachHelpButtonShowsItsText() {
		LayerSetDialog choice = Host.splash(Host.launch());
		TextView help = (TextView) choice.findViewById(R.id.txtHelp);
		Host.click(choice, R.id.btnHelpSimple);
		String simple = help.getText().toString();
		Host.click(choice, R.id.btnHelpEmpty);
		String empty = help.getText().toString();
		Host.click(choice, R.id.btnHelpCustom);
		String custom = help.getText().toString();
		// Each help button replaces the shared help text, and neighbouring texts must differ.
		assertFalse(simple.isEmpty());
		assertNotEquals(simple, empty);
		assertNotEquals(empty, custom);
	}
}
