/*
 * Checks that the text tool's settings and the layer editor refuse to close on bad input and close
 * on good input. Each case types into the fields and presses OK or Save, and isFinishing tells
 * whether the dialog accepted the input.
 */
package net.mitatia.andcad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The dialogs stay open on input that the drawing can't take. */
@RunWith(HostRunner.class)
public class DialogRulesTest {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void textNeedsWordsAndASizeOfAtLeastOne() {
		// ToolSettings picks its form from LAYOUT_ID, here the text form.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ToolSettings.class).putExtra("LAYOUT_ID", R.layout.andtext);
		ToolSettings t = Robolectric.buildActivity(ToolSettings.class, i).setup().get();
		type(t, R.id.txtString, "");
		assertFalse(Host.click(t, R.id.btnOK).isFinishing());
		type(t, R.id.txtString, "a");
		// A size below one is refused even with the text filled in, and "." is not a number, so it
		// is refused too.
		type(t, R.id.txtSize, "0.5");
		assertFalse(Host.click(t, R.id.btnOK).isFinishing());
		type(t, R.id.txtSize, ".");
		assertFalse(Host.click(t, R.id.btnOK).isFinishing());
		type(t, R.id.txtSize, "1");
		assertTrue(Host.click(t, R.id.btnOK).isFinishing());
	}

	@Test
	public void aLayerNeedsAUniqueNameAndAWidthOfAtLeastAHalf() {
		// Two layers are seeded in the preferences; "walls" is then refused against the stored
		// "Walls", so names clash regardless of case.
		Host.prefs().edit().putInt("LAYER_COUNT", 2).putString("LAYER_NAME0", "0").putString("LAYER_NAME1", "Walls").commit();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LayerEditor.class).putExtra("LAYERID", -1);
		LayerEditor e = Robolectric.buildActivity(LayerEditor.class, i).setup().get();
		type(e, R.id.txtName, "walls");
		assertFalse(Host.click(e, R.id.btnSave).isFinishing());
		type(e, R.id.txtName, "doors");
		// 0.4 is under the half minimum and "-" is not a number; 0.5, the minimum itself, is
		// accepted.
		type(e, R.id.txtWidth, "0.4");
		assertFalse(Host.click(e, R.id.btnSave).isFinishing());
		type(e, R.id.txtWidth, "-");
		assertFalse(Host.click(e, R.id.btnSave).isFinishing());
		type(e, R.id.txtWidth, "0.5");
		assertTrue(Host.click(e, R.id.btnSave).isFinishing());
	}
}
