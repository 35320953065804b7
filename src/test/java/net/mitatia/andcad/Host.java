package net.mitatia.andcad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Does the host's part for the tests: starts the activities as Android would, hands the drawing
 * its surface and frames, and touches it.
 */
final class Host {
	/**
	 * The screen is 480 by 800 with 48 px icons. TOOLBAR_Y is 30 px above the bottom edge, inside
	 * the toolbar row.
	 */
	static final int WIDTH = 480, HEIGHT = 800, ICON = 48, TOOLBAR_Y = HEIGHT - 30;

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("DRAWING_SETTINGS", 0);
	}

	/** Launches the app with the tour and tips off, as after a first run. */
	static GameActivity launch() {
		// commit, not apply, so the values are written before the activity reads them.
		prefs().edit().putBoolean("SHOW_TUTORIAL", false).putBoolean("SHOW_TIPS", false).commit();
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	static Game game(Activity a) {
		// The drawing is the content view's first child.
		View v = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		return (Game) v;
	}

	/** The surface appears, the splash passes and the layer set is chosen with the given button. */
	static Game start(GameActivity a, int layerSetButton) {
		click(splash(a), layerSetButton);
		// updateGame applies the layer-set choice.
		game(a).updateGame();
		return game(a);
	}

	/** The surface appears and the splash passes: the layer-set choice shows. */
	static LayerSetDialog splash(GameActivity a) {
		Game g = surface(game(a));
		draw(g);
		// A real sleep: each splash adds over three seconds to the run.
		pause(3100); // the splash shows for three seconds
		g.updateGame();
		return next(a, LayerSetDialog.class);
	}

	/** Touches the colour wheel at the angle (degrees, clockwise from right) and distance from its centre. */
	static ToolSettings pickColor(ToolSettings wheel, double angle, float fromCentre) {
		View image = wheel.findViewById(R.id.imgColors);
		int[] at = new int[2];
		image.getLocationInWindow(at);
		// The wheel is taken as square, and fromCentre is a fraction of its full width. For a 200
		// px wide wheel, 0.4 lands 80 px from the centre, at 0.8 of the radius. Angles run
		// clockwise because screen y grows downward.
		float half = image.getWidth() / 2f;
		float x = at[0] + half + (float) Math.cos(Math.toRadians(angle)) * fromCentre * half * 2;
		float y = at[1] + half + (float) Math.sin(Math.toRadians(angle)) * fromCentre * half * 2;
		MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0);
		wheel.onTouchEvent(e);
		e.recycle();
		return wheel;
	}

	/** Gives the drawing its surface, as the device does when it is shown. */
	static Game surface(Game g) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(g).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			// Only surfaceChanged is sent, with the fixed screen size.
			cb.surfaceChanged(holder, 0, WIDTH, HEIGHT);
		}
		return g;
	}

	/** In the layer manager: Add, names the new layer and saves it in the editor. */
	static void addLayer(LayerManager m, String name) {
		LayerEditor editor = next(click(m, R.id.btnAdd), LayerEditor.class);
		((EditText) editor.findViewById(R.id.txtName)).setText(name);
		click(editor, R.id.btnSave);
		// The reply is what lets the manager list the new layer.
		reply(m, editor);
	}

	/** Opens the app's menu, which GameActivity shows in place of the options menu. */
	static CustomMenu menu(GameActivity a) {
		// Preparing the options menu is what makes GameActivity start CustomMenu.
		a.onPrepareOptionsMenu(new RoboMenu(a));
		return next(a, CustomMenu.class);
	}

	/** Hands the finished child's result to the activity that started it for a result. */
	static void reply(Activity parent, Activity child) {
		ShadowActivity c = shadowOf(child);
		// The request code comes from next(). For a child not made there, get gives null and
		// unboxing it to int throws.
		shadowOf(parent).callOnActivityResult(requestCodes.get(child), c.getResultCode(), c.getResultIntent());
	}

	/** Menu, Save: types the name in the save dialog and saves, with DXF ticked if asked, over a file of that name. */
	static void save(GameActivity a, String name, boolean dxf) {
		CustomMenu m = menu(a);
		FileDialog f = next(click(m, R.id.btnSave), FileDialog.class);
		((EditText) f.findViewById(R.id.txtFileName)).setText(name);
		if (dxf) {
			click(f, R.id.chkExport);
		}
		click(f, R.id.btnOK);
		// The dialog stays open when the name is taken and starts the overwrite question.
		if (!f.isFinishing()) { // the name is taken: overwrite, yes
			reply(f, click(next(f, StandardDialog.class), R.id.btnRight));
		}
		// Replies go innermost first: the dialog to the menu, then the menu to the activity.
		reply(m, f);
		reply(a, m);
	}

	/** Menu, Open: picks the listed file, with import ticked for a DXF file. */
	static Game open(GameActivity a, String file) {
		CustomMenu m = menu(a);
		FileDialog f = next(click(m, R.id.btnOpen), FileDialog.class);
		if (file.endsWith(".dxf")) {
			click(f, R.id.chkImport);
		}
		fileRow(f, file).performClick();
		reply(m, f);
		// Read before the menu's reply reaches the activity, as that reply may start the save
		// question.
		boolean changed = game(a).hasChanges();
		reply(a, m);
		if (changed) { // asked to save the changes first: no
			reply(a, click(next(a, StandardDialog.class), R.id.btnMiddle));
		}
		// The opened drawing is a new view and needs its own surface.
		return surface(game(a));
	}

	static TextView fileRow(FileDialog f, String file) {
		LinearLayout rows = (LinearLayout) f.findViewById(R.id.tblFiles);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView row = (TextView) rows.getChildAt(i);
			// Exact match: rows show the file name with its extension.
			if (row.getText().toString().equals(file)) {
				return row;
			}
		}
		throw new AssertionError(file + " is not listed");
	}

	/**
	 * App files are kept in a hidden folder under external storage.
	 */
	static File appFile(String name) {
		return new File(Environment.getExternalStorageDirectory(), ".net.mitatia/andcad/" + name);
	}

	static Canvas draw(Game g) {
		Canvas c = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
		g.onDraw(c, 0f);
		return c;
	}

	/** Draws a frame and gives where the status text was drawn, or null when it was not. */
	static ShadowCanvas.TextHistoryEvent statusText(Game g) {
		ShadowCanvas c = shadowOf(draw(g));
		for (int i = 0; i < c.getTextHistoryCount(); i++) {
			if (c.getDrawnTextEvent(i).text.equals(field(g, "statusBarMsg"))) {
				return c.getDrawnTextEvent(i);
			}
		}
		return null;
	}

	/**
	 * Static, so entries from earlier tests stay in the map; keys are activity instances.
	 */
	private static final Map<Activity, Integer> requestCodes = new HashMap<>();

	/** The activity that {@code from} started last, created and shown. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Robolectric records each start in two queues. Both are taken, so a later
		// getNextStartedActivity sees only newer starts.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("nothing started", started);
		shadowOf(from).getNextStartedActivity(); // the same start, in the list of all starts
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		// setup runs create, start and resume.
		T a = Robolectric.buildActivity(type, started.intent).setup().get();
		requestCodes.put(a, started.requestCode);
		return a;
	}

	static <T extends Activity> T click(T a, int id) {
		a.findViewById(id).performClick();
		return a;
	}

	static void touch(Game g, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		g.onTouchEvent(e);
		e.recycle();
	}

	static void drag(Game g, float x1, float y1, float x2, float y2) {
		touch(g, MotionEvent.ACTION_DOWN, x1, y1);
		// One move at the midpoint, so the drag passes through a position between its ends.
		touch(g, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(g, MotionEvent.ACTION_UP, x2, y2);
	}

	static void tap(Game g, float x, float y) {
		touch(g, MotionEvent.ACTION_DOWN, x, y);
		touch(g, MotionEvent.ACTION_UP, x, y);
	}

	/** Scrolls the toolbar so that icon i shows, and gives its screen x. */
	static float toolX(Game g, int i) {
		// Icons 0 to 9 fit on screen: 9 * 48 + 48 = 480. Beyond that the bar is scrolled fully
		// left. The full bar is taken as 16 icons (768 px), so everything shifts by 288: icon 10
		// is at 10 * 48 + 24 - 288 = 216.
		if (i * ICON + ICON > WIDTH) {
			drag(g, WIDTH - 10, TOOLBAR_Y, 10, TOOLBAR_Y);
			return i * ICON + ICON / 2 - (16 * ICON - WIDTH);
		}
		// Otherwise it is scrolled back to the start, so x is the icon's plain position.
		drag(g, 10, TOOLBAR_Y, WIDTH - 10, TOOLBAR_Y);
		return i * ICON + ICON / 2;
	}

	static void tapTool(Game g, int i) {
		tap(g, toolX(g, i), TOOLBAR_Y);
	}

	/** Draws a line with the line tool and gives the element it added. */
	static Element line(Game g, float x1, float y1, float x2, float y2) {
		// 4 is the line tool's icon.
		tapTool(g, 4);
		drag(g, x1, y1, x2, y2);
		// The new line is the last element in the set.
		return elements(g).get(elements(g).size() - 1);
	}

	/** Presses icon i on the toolbar long enough to open its settings. */
	static void holdTool(Game g, int i) {
		float x = toolX(g, i);
		touch(g, MotionEvent.ACTION_DOWN, x, TOOLBAR_Y);
		pause(600);
		// updateGame runs while the finger is still down, so the hold is noticed before the
		// release.
		g.updateGame();
		touch(g, MotionEvent.ACTION_UP, x, TOOLBAR_Y);
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupt becomes a test failure.
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's own class, not its superclasses.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			// Unchecked: a wrong type fails with a ClassCastException where the caller stores the
			// result.
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static ElementSet elements(Game g) {
		return field(g, "elements");
	}

	static LayerSet layers(Game g) {
		return field(g, "layers");
	}
}
