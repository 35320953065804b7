/*
 * An Android SurfaceView that works as a touch drawing canvas. Touches move an integer state
 * machine in appState, which creates, selects, moves and reshapes Elements, pans and zooms the
 * view, and picks tools from a scrollable toolbar bitmap. Points are stored in drawing units. They
 * map to the screen as (point - zoomRect.left/top) * zoomFactor and back as screen / zoomFactor +
 * zoomRect.left/top. Settings and dialog results travel through SharedPreferences: SETTING_STATUS
 * is set dirty before an activity starts, and updateGame polls it until it reads updated. Edits
 * record Undo entries that doUndo and doRedo replay, while updateGame and onDraw read the same
 * fields the touch handler writes.
 */
package net.mitatia.andcad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import net.mitatia.common.math;

/**
 * Registers itself as its own SurfaceHolder.Callback, so the first surfaceChanged call, which is
 * the first point where the surface size is known, builds all drawing state and starts the
 * GameThread.
 */
public class Game extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * PANZOOM is both toolbar slot 0 and the currentOptions code for the zoom options screen.
	 * CAMERACAPTURE is the appState that setupCamera sets and cameraComplete clears.
	 */
	public static final int PANZOOM = 0;
	public static final int CAMERACAPTURE = 800;

	/**
	 * Values stored in appState while the app is starting up, using the toolbar or waiting for
	 * another activity. The tool constants below are compared with currentTool and toolbar slots,
	 * not with appState.
	 */
	private static final int IDLE = 1;
	private static final int LOADING = 0;
	private static final int TOOLBAR_DOWN = 4;
	private static final int TOOLBAR_SCROLL = 5;
	private static final int TOOLBAR_OPTIONS = 6;
	private static final int SHOW_LAYER_SET_DIALOG = 7;
	private static final int SHOW_HELP = 8;

	/**
	 * Milliseconds a finger must rest on the toolbar without scrolling before updateGame opens
	 * that slot's option screen.
	 */
	private static final int TOOLBAR_OPTIONS_TIME = 500;
	/**
	 * Number of tool slots. The icons array holds each tool's normal bitmap at its index and its
	 * highlighted bitmap at index + TOOL_COUNT, and the toggle slots start right after the tools.
	 */
	private static final int TOOL_COUNT = 13;
	private static final int TOGGLE_COUNT = 3;
	/**
	 * Seconds the loading splash stays up, counted from the first splash frame onDraw draws.
	 */
	private static final int LOAD_DURATION = 3;

	// tools
	private static final int ZOOM = 99;
	private static final int POLYLINE = 99;
	private static final int ROTATE = 99;
	private static final int ELLIPSE = 99;
	private static final int HELPME = 99;
	private static final int COPY = 99;
	/**
	 * Toolbar slot indexes: a tool's value is its slot number, its icon index and the value kept
	 * in currentTool.
	 */
	private static final int LAYER = 2;
	private static final int COLORPAINTER = 3;
	private static final int LINE = 4;
	private static final int CIRCLE = 5;
	private static final int RECTANGLE = 6;
	private static final int ARC = 7;
	private static final int ANDTEXT = 8;
	private static final int NOTES = 9;
	private static final int UNDO = 10;
	private static final int REDO = 11;
	private static final int ERASE = 12;
	/**
	 * Toggle indexes into toggleOptions and toggles, placed on the toolbar at slot TOOL_COUNT +
	 * index. GRID equals LAYER and SNAP equals SELECTION as numbers, but toggle values are only
	 * compared after TOOL_COUNT has been subtracted from the slot.
	 */
	private static final int GRID = 2;
	private static final int SNAP = 1;
	private static final int ORTHO = 0;
	private static final int SELECTION = 1;

	// application states
	private static final int DOLINE = 21;
	/**
	 * States for a shape being drawn. The arc goes through DOARCP2 to DOARCP4 across three taps.
	 * Text and notes go through *1, which waits for the placing touch, and *2, which follows the
	 * drag until release.
	 */
	private static final int DORECTANGLE = 22;
	private static final int DOCIRCLE = 23;
	private static final int DOELLIPSE = 24;
	private static final int DOARCP2 = 25;
	private static final int DOARCP3 = 26;
	private static final int DOARCP4 = 27;
	private static final int DOTEXT1 = 28;
	private static final int DOTEXT2 = 29;
	private static final int DONOTES1 = 30;
	private static final int DONOTES2 = 31;
	private static final int DOZOOM = 32;
	private static final int ZOOMEND = 33;
	private static final int DOPAN = 20;

	/**
	 * MOVE states are the DO state plus 100, and MODIFY states are the DO state plus 200.
	 * selectNode enters them when a handle of the selected element is grabbed.
	 */
	private static final int MOVELINE = 121;
	private static final int MOVERECTANGLE = 122;
	private static final int MOVECIRCLE = 123;
	private static final int MOVEELLIPSE = 124;
	private static final int MOVEARC = 125;
	private static final int MOVETEXT = 128;
	private static final int MOVENOTES = 130;
	private static final int MODIFYLINE = 221;
	private static final int MODIFYRECTANGLE = 222;
	private static final int MODIFYCIRCLE = 223;
	private static final int MODIFYELLIPSE = 224;
	private static final int MODIFYARC = 225;

	// drawing
	public SurfaceHolder surfaceHolder;
	/**
	 * Created in init but not started. surfaceChanged starts it once setupGame has built
	 * everything it reads.
	 */
	protected GameThread gameThread;
	/**
	 * Surface size taken from the first surfaceChanged call. setupToolbar and setupDrawing size
	 * the toolbar and zoomRect from it, so they must run after it is set.
	 */
	protected int width, height;
	private Paints paints;
	/**
	 * Element indexes are the ids that selectedElement and Undo entries refer to. Editing only
	 * appends elements or sets isErased, so those ids stay valid until a file load replaces the
	 * set.
	 */
	private ElementSet elements;
	private LayerSet layers;
	/**
	 * Current interaction state, drawn from the constants above. It is public and also read by
	 * updateGame and onDraw.
	 */
	public int appState;
	/**
	 * The shape being drawn. In selection mode it is instead a duplicate of the selected element,
	 * which doModify reshapes for the preview; the stored element changes only on release.
	 */
	private Element currentElement;
	private Bitmap bmpNote;
	private int handleSize;
	private boolean gridSnapEnabled, drawImage;
	/**
	 * Touch radius in screen pixels. Hit tests divide it by zoomFactor to compare it with
	 * drawing-unit distances, and the toolbar uses it as the drag distance that starts a scroll.
	 */
	private int tolerance;
	/**
	 * snapTolerance is in screen pixels and also sets how close a touch must be to grab a handle.
	 * snapSize is the screen radius of the red snap marker.
	 */
	private int snapTolerance, snapSize;
	private boolean endSnapEnabled, midSnapEnabled, quadSnapEnabled, centerSnapEnabled;
	private boolean ortho45s;
	private int currentTool;
	/**
	 * -1 means nothing is selected. Handles 0 to 3 name element points or corners, and 10 marks
	 * the move handle.
	 */
	private int selectedElement, selectedHandle;
	private boolean showToolbar;
	public boolean showTips;
	private Bitmap bmpToolbar;
	private Bitmap bmpLoading;
	/**
	 * toolbarOffset is the committed horizontal scroll of bmpToolbar, in pixels. statusBarLoc
	 * selects a status bar at the bottom, at the top, or none.
	 */
	private int toolbarHeight, toolbarOffset, statusBarLoc;
	/**
	 * toolbarRect is the window into bmpToolbar that is shown. toolbarView is where that window
	 * lands on screen. zoomRect's left and top are the drawing-unit point shown at the screen's
	 * top-left.
	 */
	private Rect toolbarRect, toolbarView, zoomRect;
	private Canvas dwgToolbar;
	/**
	 * Meaning depends on the state. baseLoc is the touch-down point for the toolbar and pan, the
	 * drawing point under the pinch center for zoom, and the grabbed handle's screen position for
	 * selection. dragLoc is the screen offset from baseLoc, or the pinch midpoint in screen pixels
	 * while zooming.
	 */
	private PointF baseLoc, dragLoc;
	/**
	 * Committed top-left of the view in drawing units, truncated to whole units. zoomRect is
	 * rebuilt from it whenever a pan or zoom ends.
	 */
	private Point viewBase;
	/**
	 * zoomFactor is screen pixels per drawing unit. gridDensity is the grid spacing in drawing
	 * units.
	 */
	private float zoomFactor, gridDensity;
	private Undo undo;
	private Paint currentPaint;
	private Bitmap[] icons, toggles;
	private boolean[] toggleOptions;
	private String statusBarMsg;
	/**
	 * Zero until onDraw draws the first splash frame. updateGame counts LOAD_DURATION from that
	 * moment.
	 */
	private long loadTime;
	private long toolbarDownStart;
	/**
	 * Drawing-unit position of the current snap point, with x = -1 when there is none. onDraw
	 * shows the marker only outside IDLE, and every touch release clears it.
	 */
	private Point nodeCenter;
	private Bitmap cameraImage;
	private SharedPreferences settings;
	/**
	 * Which option screen is open: a tool slot (LAYER, PANZOOM, ANDTEXT, NOTES) or TOOL_COUNT plus
	 * a toggle index. updateGame passes it to readSettings when the screen reports back.
	 */
	private int currentOptions;
	/**
	 * The tool that was active before the last changeTool. Text and note placement return to it
	 * once finished or cancelled.
	 */
	private int lastTool;
	private SharedPreferences.Editor editor;
	private Context context;

	/**
	 * File name given to the constructor, or the fixed string the other constructors set.
	 * setupGame and setupData treat that string, like null, as "no file to open".
	 */
	private String pendingOpen;
	protected boolean isReady;
	public String savedFileName;
	/**
	 * Captured at pinch start: [0] is zoomFactor then, and [1] is the distance between the two
	 * fingers then.
	 */
	private float[] zoomConstants;

	/**
	 * With no file to open, setupGame shows the loading splash, then the layer set dialog or the
	 * saved layer set.
	 */
	public Game(Context context) {
		super(context);
		this.context = context;
		pendingOpen = "T@L0ND35!GNS";
		init();
	}

	/**
	 * The file is opened in setupData on the first surfaceChanged. That path skips the splash and
	 * goes straight to IDLE.
	 */
	public Game(Context context, String fileToOpen) {
		super(context);
		this.context = context;
		pendingOpen = fileToOpen;
		init();
	}

	/**
	 * Layout-inflated form. It behaves like the no-file constructor.
	 */
	public Game(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		pendingOpen = "T@L0ND35!GNS";
		init();
	}

	public Game(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		pendingOpen = "T@L0ND35!GNS";
		init();
	}

	/**
	 * Asks the game thread to stop and does not wait for it to finish.
	 */
	public void exit() {
		gameThread.stopThread();
	}

	// initialization routine that will construct and create everything necessary for the game to run
	protected void init() {

		// Stays false until a file load, the splash path or surfaceChanged finishes. Outside
		// LOADING, onDraw paints nothing while it is false.
		isReady = false;
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		getHolder().addCallback(this);

		// Receives this view, so the thread reaches the game through it.
		gameThread = new GameThread(this);

		setFocusable(true);
	}

	/**
	 * Runs once, from the first surfaceChanged, after width and height are set. The order matters:
	 * undo, layers and paints must exist before readSettings writes layers.currentLayer and opens
	 * the editor, and before setupToolbar draws with paints, layers and toggleOptions. setupData
	 * runs last because a file load replaces layers and writes through the editor.
	 */
	protected void setupGame() {

		// Only the no-file start shows the splash. With a file, appState keeps its default of 0,
		// the LOADING value, until setupData sets IDLE.
		if ((pendingOpen == null) || (pendingOpen.equals("T@L0ND35!GNS"))) {
			setupLoader();
			appState = LOADING;
		}

		undo = new Undo();
		layers = new LayerSet();
		paints = new Paints();
		readSettings(-1);
		setupToolbar();
		setupDrawing();
		setupData();
	}

	private void setupLoader() {
		bmpLoading = BitmapFactory.decodeResource(getResources(), R.drawable.and_cad);
	}

	/**
	 * which < 0 reloads every group. TOOL_COUNT plus ORTHO, SNAP or GRID reloads one toggle group,
	 * and LAYER reloads the current layer. Any other code, such as ANDTEXT, NOTES or PANZOOM
	 * passed from currentOptions, reads nothing. The preferences and editor are opened on the
	 * first call.
	 */
	public void readSettings(int which) {

		if (settings == null) {
			settings = context.getSharedPreferences("DRAWING_SETTINGS", Context.MODE_PRIVATE);
			editor = settings.edit();
		}

		if (which < 0) { // everything

			// The array is allocated only on a full read. Single-group reads reuse the one made by
			// the full read in setupGame.
			toggleOptions = new boolean[TOGGLE_COUNT];
			showTips = settings.getBoolean("SHOW_TIPS", true);
			showToolbar = settings.getBoolean("SHOW_TOOLBAR", true);
			handleSize = settings.getInt("HANDLE_SIZE", 5);
			tolerance = settings.getInt("TOUCH_TOLERANCE", 20);
			statusBarLoc = settings.getInt("STATUS_BAR", 0);

			// Only the startup value -1 resets the current layer. The CURRENT_COLOR write is left
			// pending and is stored by the next commit on this editor.
			if (which == -1) {
				layers.currentLayer = 0;
				editor.putInt("CURRENT_COLOR", 0);
			}

		}
		// The section codes are TOOL_COUNT plus ORTHO, SNAP or GRID, matching the currentOptions
		// set from the toolbar toggles, or LAYER.
		if ((which == TOOL_COUNT + GRID) || (which < 0)) { // grid

			toggleOptions[GRID] = settings.getBoolean("DISPLAY_GRID", true);
			gridDensity = settings.getFloat("GRID_DENSITY", 20);

		}
		if ((which == TOOL_COUNT + SNAP) || (which < 0)) { // snap

			toggleOptions[SNAP] = settings.getBoolean("SNAP", false);
			snapTolerance = settings.getInt("SNAP_TOLERANCE", 50);
			endSnapEnabled = settings.getBoolean("SNAP_END", true);
			quadSnapEnabled = settings.getBoolean("SNAP_QUAD", false);
			midSnapEnabled = settings.getBoolean("SNAP_MID", true);
			centerSnapEnabled = settings.getBoolean("SNAP_CENTER", true);
			gridSnapEnabled = settings.getBoolean("SNAP_GRID", false);
			snapSize = settings.getInt("SNAP_SIZE", 10);

		}
		if ((which == TOOL_COUNT + ORTHO) || (which < 0)) { // ortho

			toggleOptions[ORTHO] = settings.getBoolean("ORTHO", false);
			ortho45s = settings.getBoolean("ORTHO_45", false);

		}

		// The default here is 1. updateGame's no-dialog start overwrites the result with layer 0
		// right after this read.
		if (which == LAYER) { // layers
			layers.currentLayer = settings.getInt("CURRENT_COLOR", 1);
		}

	}

	/**
	 * layerSet is the LAYER_SET preference chosen in the layer set dialog. Simple mode stores
	 * color 1 as current at once. A custom template that cannot be read falls back to a new
	 * default LayerSet. Any other value keeps the existing layers in managed mode.
	 */
	private void setupLayers(int layerSet) {
		if (layerSet == DrawingSettings.SIMPLE_LAYERS) { // simple colors
			layers.isSimple = true;
			layers.setupSimple();
			editor.putInt("CURRENT_COLOR", 1);
			editor.commit();
		} else if (layerSet == DrawingSettings.CUSTOM_LAYERS) { // template
			layers = Output.readCustomLayerTemplate(".net.mitatia/andcad/layerTemplate.cfg");
			if (layers == null) {
				layers = new LayerSet();
			}
			layers.isSimple = false;
		} else { // layer management
			layers.isSimple = false;
		}
	}

	/**
	 * Builds the toolbar strip: one icon-wide slot for each tool and toggle, so 16 slots in all.
	 * With 48-pixel icons the bitmap is 768 pixels wide, and toolbarRect shows a screen-wide
	 * window of it starting at toolbarOffset.
	 */
	private void setupToolbar() {

		icons = new Bitmap[(TOOL_COUNT * 2)];
		icons[PANZOOM] = BitmapFactory.decodeResource(getResources(), R.drawable.pan);
		icons[PANZOOM + TOOL_COUNT] = BitmapFactory.decodeResource(getResources(), R.drawable.pan2);
		icons[SELECTION] = BitmapFactory.decodeResource(getResources(), R.drawable.select);
		icons[SELECTION + TOOL_COUNT] = BitmapFactory.decodeResource(getResources(), R.drawable.select2);
		icons[LAYER] = BitmapFactory.decodeResource(getResources(), R.drawable.layer);
		icons[LAYER + TOOL_COUNT] = BitmapFactory.decodeResource(getResources(), R.drawable.layer2);
		icons[COLORPAINTER] = BitmapFactory.decodeResource(getResources(), R.drawable.painter);
		icons[COLORPAINTER + TOOL_COUNT] = BitmapFactory.decodeResource(getResources(),
				R.drawable.painter2);
		icons[LINE] = BitmapFactory.decodeResource(getResources(), R.drawable.line);
		icons[LINE + TOOL_COUNT] = BitmapFactory.decodeResource(getResources(), R.drawable.line2);
		icons[RECTANGLE] = BitmapFactory.decodeResource(getResources(), R.drawable.rectangle);
		icons[RECTANGLE + TOOL_COUNT] = BitmapFactory.decodeResource(getResources(), R.drawable.rectangle2);
		icons[ANDTEXT] = BitmapFactory.decodeResource(getResources(), R.drawable.text);
		icons[ANDTEXT + TOOL_COUNT] = BitmapFactory.decodeResource(getResources(), R.drawable.text2);
		icons[ARC] = BitmapFactory.decodeResource(getResources(), R.drawable.arc);
		icons[ARC + TOOL_COUNT] = BitmapFactory.decodeResource(getResources(), R.drawable.arc2);
		icons[CIRCLE] = BitmapFactory.decodeResource(getResources(), R.drawable.circle);
		icons[CIRCLE + TOOL_COUNT] = BitmapFactory.decodeResource(getResources(), R.drawable.circle2);
		icons[NOTES] = BitmapFactory.decodeResource(getResources(), R.drawable.note);
		icons[NOTES + TOOL_COUNT] = BitmapFactory.decodeResource(getResources(), R.drawable.note2);
		icons[UNDO] = BitmapFactory.decodeResource(getResources(), R.drawable.undo);
		icons[UNDO + TOOL_COUNT] = BitmapFactory.decodeResource(getResources(), R.drawable.undo);
		icons[REDO] = BitmapFactory.decodeResource(getResources(), R.drawable.redo);
		icons[REDO + TOOL_COUNT] = BitmapFactory.decodeResource(getResources(), R.drawable.redo);
		icons[ERASE] = BitmapFactory.decodeResource(getResources(), R.drawable.erase);
		icons[ERASE + TOOL_COUNT] = BitmapFactory.decodeResource(getResources(), R.drawable.erase2);

		toggles = new Bitmap[(TOGGLE_COUNT * 2)];
		toggles[ORTHO] = BitmapFactory.decodeResource(getResources(), R.drawable.ortho);
		toggles[ORTHO + TOGGLE_COUNT] = BitmapFactory.decodeResource(getResources(),
				R.drawable.ortho2);
		toggles[SNAP] = BitmapFactory.decodeResource(getResources(), R.drawable.snap);
		toggles[SNAP + TOGGLE_COUNT] = BitmapFactory.decodeResource(getResources(), R.drawable.snap2);
		toggles[GRID] = BitmapFactory.decodeResource(getResources(), R.drawable.grid);
		toggles[GRID + TOGGLE_COUNT] = BitmapFactory.decodeResource(getResources(), R.drawable.grid2);

		// For example, 48-pixel icons give a 72-pixel toolbar with the status bar and a 48-pixel
		// toolbar without it. toolbarView always covers the bottom toolbarHeight pixels of the
		// screen.
		if (statusBarLoc != DrawingSettings.STATUS_BAR_HIDDEN) {
			// The toolbar is 1.5 icons tall, leaving room for the status line, unless the status
			// bar is hidden.
			toolbarHeight = (int) (icons[0].getHeight() * 1.5f);
			toolbarView = new Rect(0, height - toolbarHeight, width, height);
		} else {
			toolbarHeight = icons[0].getHeight();
			toolbarView = new Rect(0, height - toolbarHeight, width, height);
		}

		// Every icon is assumed to share icons[0]'s width, which is used as the slot width
		// everywhere the toolbar is hit-tested or drawn.
		bmpToolbar = Bitmap.createBitmap((icons[0].getWidth() * (TOOL_COUNT + TOGGLE_COUNT)),
				toolbarHeight, Bitmap.Config.ARGB_8888);
		dwgToolbar = new Canvas(bmpToolbar);
		toolbarRect = new Rect(0, 0, width, toolbarHeight);

		// Startup selects the pan/zoom tool and the unscrolled toolbar.
		currentTool = 0;
		toolbarOffset = 0;

		// Renders the strip now, so the first frame already shows the active tool and the toggle
		// states.
		drawToolbar();
	}

	/**
	 * Starts the view at drawing point (0,0) with zoom 1, with no selection and no snap marker.
	 * The note icon is loaded here because notes are drawn and measured with it.
	 */
	private void setupDrawing() {

		bmpNote = BitmapFactory.decodeResource(getResources(), R.drawable.note_icon);
		statusBarMsg = "触摸&拖动来调整视图";
		nodeCenter = new Point(-1, -1);
		selectedElement = -1;
		selectedHandle = -1;
		viewBase = new Point(0, 0);
		zoomFactor = 1f;
		// At zoom 1 this window is exactly the screen size at the origin.
		zoomRect = new Rect(0, 0, (int) (width / zoomFactor),
				(int) (height / zoomFactor));
		baseLoc = new PointF(0, 0);
	}

	/**
	 * The no-file case keeps an empty set. A load replaces elements and, for .acd files, layers
	 * and the view.
	 */
	private void setupData() {

		if (elements == null) {
			elements = new ElementSet();
		} else {
			elements.clear();
		}

		if ((pendingOpen != null) && (!pendingOpen.equals("T@L0ND35!GNS"))) {
			// Names ending in .dxf are imported. Anything else goes to openFile, which adds .acd
			// when it is missing. Both paths mark the view ready at once, because no splash is
			// shown.
			if (pendingOpen.endsWith(".dxf")) { // dxf file
				openDXF(pendingOpen);
				appState = IDLE;
				isReady = true;
				savedFileName = "";
			} else { //must be acd
				savedFileName = ""; // openFile names the drawing with its path once it is read
				openFile(pendingOpen);
				appState = IDLE;
				isReady = true;
			}
		} else {
			savedFileName = "";
		}
	}

	/**
	 * Flips tip display and stores it immediately, so the choice survives a restart.
	 */
	public void toggleTips() {
		showTips = !showTips;
		editor.putBoolean("SHOW_TIPS", showTips);
		editor.commit();
	}

	/**
	 * The first call records the size, builds everything and starts the thread. Later calls keep
	 * the first width and height and only replace the thread with a new one. Both cases mark the
	 * view ready.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int _width, int _height) {

		if (!gameThread.isStarted) {
			width = _width;
			height = _height;
			setupGame();
			gameThread.startThread();
		} else {
			// restart the game thread on later surface changes
			gameThread.stopThread();
			gameThread = new GameThread(this);
			gameThread.startThread();
		}
		isReady = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	/**
	 * Pauses the thread, then blocks in join until its run method returns, retrying when the wait
	 * is interrupted, so no frame is drawn on a surface that is going away.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		boolean retry = true;
		gameThread.pauseThread();
		// wait for the thread to finish
		while (retry) {
			try {
				gameThread.join();
				retry = false;
			} catch (InterruptedException e) { }
		}
	}

	// this will handle movement & touch events
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Raw screen pixels. Each branch below converts them to drawing units with x / zoomFactor
		// + zoomRect.left where it needs to.
		float x = event.getX();
		float y = event.getY();

		// The toolbar claims a touch only from IDLE, only while it is shown, and only in its
		// bottom strip. The time is stored so that updateGame can turn a held touch into an
		// options request after TOOLBAR_OPTIONS_TIME.
		if ((event.getAction() == MotionEvent.ACTION_DOWN)
				&& (appState == IDLE) && (showToolbar) && (y > height - toolbarHeight)) {

			baseLoc = new PointF(x, y);
			appState = TOOLBAR_DOWN;
			toolbarDownStart = System.currentTimeMillis();
		} else if ((event.getAction() == MotionEvent.ACTION_DOWN) && (appState == IDLE)
				&& (currentTool == PANZOOM)) {

			baseLoc = new PointF(x, y);
			appState = DOPAN;
		} else if ((event.getAction() == MotionEvent.ACTION_MOVE) && (appState == DOPAN)) {

			doPan(x, y);
		} else if ((event.getAction() == MotionEvent.ACTION_UP) && (appState == DOPAN)) {

			endPan(x, y, true);
			appState = IDLE;
		} else if ((event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN)
				&& (appState == DOPAN)) {

			endPan(x, y, false);

			baseLoc = new PointF(((event.getX(0) + event.getX(1)) * 0.5f / zoomFactor)
					+ zoomRect.left, ((event.getY(0) + event.getY(1)) * 0.5f / zoomFactor)
					+ zoomRect.top);
			dragLoc = new PointF((event.getX(0) + event.getX(1)) * 0.5f, (event.getY(0) + event
					.getY(1)) * 0.5f);

			// Both values are fixed for the whole pinch. doZoom scales from them, so the zoom
			// follows the finger distance, not the previous frame.
			zoomConstants = new float[2];
			zoomConstants[0] = zoomFactor;
			zoomConstants[1] = math.Distance(event.getX(0), event.getY(0), event.getX(1),
					event.getY(1));
			appState = DOZOOM;
		} else if ((event.getAction() == MotionEvent.ACTION_MOVE) && (appState == DOZOOM)) {

			doZoom(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
		} else if ((appState == DOZOOM)
				&& ((event.getAction() == MotionEvent.ACTION_POINTER_UP) || (event.getAction() == MotionEvent.ACTION_POINTER_2_UP))) {

			// The view is committed when one finger lifts. ZOOMEND then waits for the last finger,
			// so the remaining finger does not start a pan or a shape.
			endZoom(event.getX(0), event.getY(0), event.getX(1), event.getY(1));

			appState = ZOOMEND;
		} else if ((event.getAction() == MotionEvent.ACTION_UP) && (appState == ZOOMEND)) {

			appState = IDLE;
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {

			if (currentTool == LINE) { // line

				// Both points start at the touch in drawing units, giving a zero-length shape that
				// the move events stretch. dragLoc is zeroed because the preview in onDraw adds it
				// to every point.
				currentElement = new Element(Element.LINE, layers.currentLayer);
				currentElement.x[0] = (x / zoomFactor) + zoomRect.left;
				currentElement.y[0] = (y / zoomFactor) + zoomRect.top;
				currentElement.x[1] = (x / zoomFactor) + zoomRect.left;
				currentElement.y[1] = (y / zoomFactor) + zoomRect.top;
				dragLoc = new PointF(0, 0);
				appState = DOLINE;

				if (toggleOptions[SNAP]) {
					// Only the start point snaps here; the end point snaps on every move.
					checkSnaps(0);
				}
			} else if (currentTool == RECTANGLE) { // rectangle

				currentElement = new Element(Element.RECTANGLE, layers.currentLayer);
				currentElement.x[0] = (x / zoomFactor) + zoomRect.left;
				currentElement.y[0] = (y / zoomFactor) + zoomRect.top;
				currentElement.x[1] = (x / zoomFactor) + zoomRect.left;
				currentElement.y[1] = (y / zoomFactor) + zoomRect.top;
				dragLoc = new PointF(0, 0);
				appState = DORECTANGLE;

				if (toggleOptions[SNAP]) {
					checkSnaps(0);
				}
			} else if (currentTool == CIRCLE) { // circle

				currentElement = new Element(Element.CIRCLE, layers.currentLayer);
				currentElement.x[0] = (x / zoomFactor) + zoomRect.left;
				currentElement.y[0] = (y / zoomFactor) + zoomRect.top;
				currentElement.x[1] = (x / zoomFactor) + zoomRect.left;
				currentElement.y[1] = (y / zoomFactor) + zoomRect.top;
				dragLoc = new PointF(0, 0);
				appState = DOCIRCLE;

				if (toggleOptions[SNAP]) {
					checkSnaps(0);
				}
			} else if (currentTool == ELLIPSE) { // ellipse

				currentElement = new Element(Element.ELLIPSE, layers.currentLayer);
				currentElement.x[0] = (x / zoomFactor) + zoomRect.left;
				currentElement.y[0] = (y / zoomFactor) + zoomRect.top;
				currentElement.x[1] = (x / zoomFactor) + zoomRect.left;
				currentElement.y[1] = (y / zoomFactor) + zoomRect.top;
				dragLoc = new PointF(0, 0);
				appState = DOELLIPSE;

				if (toggleOptions[SNAP]) {
					checkSnaps(0);
				}
			} else if (appState == DOARCP3) { // arc

				currentElement.x[2] = (x / zoomFactor) + zoomRect.left;
				currentElement.y[2] = (y / zoomFactor) + zoomRect.top;
				dragLoc = new PointF(0, 0);
				appState = DOARCP4;

				if (toggleOptions[SNAP]) {
					checkSnaps(2);
				}
			} else if ((currentTool == SELECTION) && (selectedElement > -1)) { // selection

				selectNode(x, y);

				if (selectedHandle > -1) {

					dragLoc = new PointF(x - baseLoc.x, y - baseLoc.y);
				} else {
					selectedElement = -1;
				}
			} else if (appState == DOTEXT1) { // text

				currentElement.x[0] = (x / zoomFactor) + zoomRect.left;
				currentElement.y[0] = (y / zoomFactor) + zoomRect.top;

				appState = DOTEXT2;
			} else if (appState == DONOTES1) { // notes

				currentElement.x[0] = (x / zoomFactor) + zoomRect.left;
				currentElement.y[0] = (y / zoomFactor) + zoomRect.top;

				appState = DONOTES2;
			}

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			// A held toolbar touch that slides more than tolerance pixels becomes a scroll. It
			// then leaves TOOLBAR_DOWN, so the long-press options no longer open.
			if (appState == TOOLBAR_DOWN) {

				if (Math.abs(x - baseLoc.x) > tolerance) {
					appState = TOOLBAR_SCROLL;
					doToolbarScroll(x, y);
				}
			} else if (appState == TOOLBAR_SCROLL) {

				doToolbarScroll(x, y);
			} else if (appState == DOLINE) { // line

				// Snapping is tried first, and ortho is applied only when nothing snapped, so a
				// snap point always wins over the straightened position.
				currentElement.x[1] = (x / zoomFactor) + zoomRect.left;
				currentElement.y[1] = (y / zoomFactor) + zoomRect.top;

				if (toggleOptions[SNAP]) {

					if (!checkSnaps(1)) {
						if (toggleOptions[ORTHO]) {
							checkOrtho();
						}
					}

				} else {
					if (toggleOptions[ORTHO]) {
						checkOrtho();
					}
				}
			} else if (appState == DORECTANGLE) { // rectangle

				currentElement.x[1] = (x / zoomFactor) + zoomRect.left;
				currentElement.y[1] = (y / zoomFactor) + zoomRect.top;
				if (toggleOptions[SNAP]) {

					if (!checkSnaps(1)) {
						if (toggleOptions[ORTHO]) {
							checkOrtho();
						}
					}

				} else {
					if (toggleOptions[ORTHO]) {
						checkOrtho();
					}
				}
			} else if (appState == DOCIRCLE) { // circle

				currentElement.x[1] = (x / zoomFactor) + zoomRect.left;
				currentElement.y[1] = (y / zoomFactor) + zoomRect.top;

				if (toggleOptions[SNAP]) {

					if (!checkSnaps(1)) {
						if (toggleOptions[ORTHO]) {
							checkOrtho();
						}
					}

				} else {
					if (toggleOptions[ORTHO]) {
						checkOrtho();
					}
				}
			} else if (appState == DOELLIPSE) { // ellipse

				currentElement.x[1] = (x / zoomFactor) + zoomRect.left;
				currentElement.y[1] = (y / zoomFactor) + zoomRect.top;

				if (toggleOptions[SNAP]) {

					if (!checkSnaps(1)) {
						if (toggleOptions[ORTHO]) {
							checkOrtho();
						}
					}

				} else {
					if (toggleOptions[ORTHO]) {
						checkOrtho();
					}
				}
			} else if (appState == DOARCP2) { // arc

				currentElement.x[1] = (x / zoomFactor) + zoomRect.left;
				currentElement.y[1] = (y / zoomFactor) + zoomRect.top;

				if (toggleOptions[SNAP]) {

					if (!checkSnaps(1)) {
						if (toggleOptions[ORTHO]) {
							checkOrtho();
						}
					}

				} else {
					if (toggleOptions[ORTHO]) {
						checkOrtho();
					}
				}
			} else if (appState == DOARCP4) { // arc

				currentElement.x[2] = (x / zoomFactor) + zoomRect.left;
				currentElement.y[2] = (y / zoomFactor) + zoomRect.top;

				if (toggleOptions[SNAP]) {

					if (!checkSnaps(2)) {
						if (toggleOptions[ORTHO]) {
							checkOrtho();
						}
					}

				} else {
					if (toggleOptions[ORTHO]) {
						checkOrtho();
					}
				}
			}

			else if ((appState == MOVELINE) || (appState == MOVENOTES)
					|| (appState == MOVETEXT) || (appState == MOVEARC)
					|| (appState == MOVEELLIPSE) || (appState == MOVERECTANGLE)
					|| (appState == MOVECIRCLE)) { // move

				// The whole element follows the finger. A snap rewrites dragLoc so that the
				// grabbed handle lands exactly on the snap point.
				dragLoc = new PointF(x - baseLoc.x, y - baseLoc.y);

				if (toggleOptions[SNAP]) {

					if (!checkMoveSnaps(x, y)) {
						if (toggleOptions[ORTHO]) {
							checkMoveOrtho();
						}
					}

				} else {
					if (toggleOptions[ORTHO]) {
						checkMoveOrtho();
					}
				}

			} else if ((appState == MODIFYLINE) || (appState == MODIFYARC)
					|| (appState == MODIFYELLIPSE) || (appState == MODIFYRECTANGLE)
					|| (appState == MODIFYCIRCLE)) { // modify

				dragLoc = new PointF(x - baseLoc.x, y - baseLoc.y);

				if (toggleOptions[SNAP]) {

					if (!checkMoveSnaps(x, y)) {
						if (toggleOptions[ORTHO]) {
							checkMoveOrtho();
						}
					}

				} else {
					if (toggleOptions[ORTHO]) {
						checkMoveOrtho();
					}
				}

				// Runs after the snap and ortho changes, so the reshaped preview uses the adjusted
				// offset.
				doModify();

			} else if (appState == DOTEXT2) { // text

				// The anchor follows the finger until release, with snapping applied to the anchor
				// itself.
				currentElement.x[0] = (x / zoomFactor) + zoomRect.left;
				currentElement.y[0] = (y / zoomFactor) + zoomRect.top;

				if (toggleOptions[SNAP]) {
					checkSnaps(0);
				}
				
			} else if (appState == DONOTES2) { // notes

				currentElement.x[0] = (x / zoomFactor) + zoomRect.left;
				currentElement.y[0] = (y / zoomFactor) + zoomRect.top;

				if (toggleOptions[SNAP]) {
					checkSnaps(0);
				}
				
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			// A short toolbar tap that never became a scroll or a long press selects the slot
			// under the finger.
			if (appState == TOOLBAR_DOWN) {

				appState = IDLE;
				changeTool(x, y);
			} else if (appState == TOOLBAR_SCROLL) {

				endToolbarScroll(x, y);
				appState = IDLE;
			} else if (appState == TOOLBAR_OPTIONS) { // wait for settings view

				// do nothing...
			} else if (appState == DOLINE) { // line

				// The end helpers apply snap and ortho once more to the release point before
				// storing the shape. That matters when no move event came after the last snap.
				endLine((x / zoomFactor) + zoomRect.left, (y / zoomFactor) + zoomRect.top);
				appState = IDLE;
			} else if (appState == DORECTANGLE) { // rectangle

				endRectangle((x / zoomFactor) + zoomRect.left, (y / zoomFactor)
						+ zoomRect.top);
				appState = IDLE;
			} else if (appState == DOCIRCLE) { // circle

				endCircle((x / zoomFactor) + zoomRect.left, (y / zoomFactor) + zoomRect.top);
				appState = IDLE;
			} else if (appState == DOELLIPSE) { // ellipse

				endEllipse((x / zoomFactor) + zoomRect.left, (y / zoomFactor) + zoomRect.top);
				appState = IDLE;
			} else if (appState == DOTEXT2) { // text

				endAndText((x / zoomFactor) + zoomRect.left, (y / zoomFactor) + zoomRect.top);
				appState = IDLE;
			} else if (appState == DONOTES2) { // notes

				endNotes((x / zoomFactor) + zoomRect.left, (y / zoomFactor) + zoomRect.top);
				appState = IDLE;
			} else if ((currentTool == ARC) && (appState == IDLE)) { // arc

				currentElement = new Element(Element.ARC, layers.currentLayer);
				currentElement.x[0] = (x / zoomFactor) + zoomRect.left;
				currentElement.y[0] = (y / zoomFactor) + zoomRect.top;
				currentElement.x[1] = (x / zoomFactor) + zoomRect.left;
				currentElement.y[1] = (y / zoomFactor) + zoomRect.top;
				currentElement.x[2] = (x / zoomFactor) + zoomRect.left;
				currentElement.y[2] = (y / zoomFactor) + zoomRect.top;
				dragLoc = new PointF(0, 0);
				appState = DOARCP2;

				if (toggleOptions[SNAP]) {
					checkSnaps(0);
				}

				statusBarMsg = "点击&松开来确定 2 点";
			} else if (appState == DOARCP2) { // arc

				currentElement.x[1] = (x / zoomFactor) + zoomRect.left;
				currentElement.y[1] = (y / zoomFactor) + zoomRect.top;

				appState = DOARCP3;

				if (toggleOptions[SNAP]) {

					checkSnaps(1);
				}

				statusBarMsg = "点击，拖动&松开来确定弧终点";
			} else if (appState == DOARCP4) { // arc

				endArc((x / zoomFactor) + zoomRect.left, (y / zoomFactor) + zoomRect.top);
				appState = IDLE;

				statusBarMsg = "点击&松开来确定弧起点";
			} else if (currentTool == COLORPAINTER) { // color changer

				float[] nearest = getNearestElement((x / zoomFactor) + zoomRect.left, (y / zoomFactor)
						+ zoomRect.top);
				// The hit radius is tolerance converted to drawing units. For example, 20 pixels
				// at zoom 2 reaches 10 units from the element.
				if ((nearest != null) && (nearest[1] > -1) && (nearest[0] <= (tolerance / zoomFactor))) {

					float[] extra = { elements.get((int) nearest[1]).layerIndex };
					undo.addUndo(Undo.LAYERPAINTER, (int) nearest[1], extra);

					elements.get((int) nearest[1]).layerIndex = layers.currentLayer;
				} else {
					statusBarMsg = "无元素选择";
				}

			} else if (currentTool == SELECTION) {
				if ((appState == MOVELINE) || (appState == MOVENOTES)
						|| (appState == MOVETEXT) || (appState == MOVEARC)
						|| (appState == MOVEELLIPSE) || (appState == MOVERECTANGLE)
						|| (appState == MOVECIRCLE) || (appState == MODIFYLINE)
						|| (appState == MODIFYARC) || (appState == MODIFYELLIPSE)
						|| (appState == MODIFYRECTANGLE) || (appState == MODIFYCIRCLE)) {

					// The release point goes through the same snap and ortho steps as the moves
					// did, so the stored result matches the last preview.
					dragLoc = new PointF(x - baseLoc.x, y - baseLoc.y);

					if (toggleOptions[SNAP]) {

						if (!checkMoveSnaps(x, y)) {
							if (toggleOptions[ORTHO]) {
								checkMoveOrtho();
							}
						}
					} else {
						if (toggleOptions[ORTHO]) {
							checkMoveOrtho();
						}
					}

					if ((appState == MOVELINE) || (appState == MOVENOTES)
							|| (appState == MOVETEXT) || (appState == MOVEARC)
							|| (appState == MOVEELLIPSE) || (appState == MOVERECTANGLE)
							|| (appState == MOVECIRCLE)) {
						// Move states shift every point of the element; the other states change
						// only the grabbed handle.
						endMove(dragLoc.x, dragLoc.y);
					} else {
						endModify(dragLoc.x, dragLoc.y);
					}
				} else {

					float[] nearest = getNearestElement((x / zoomFactor) + zoomRect.left,
							(y / zoomFactor) + zoomRect.top);
					// Only an element within the touch radius is selected. The status message
					// depends on whether that element is edited by dragging or through the text or
					// note dialog.
					if ((nearest != null) && (nearest[1] > -1) && (nearest[0] <= (tolerance / zoomFactor))) {
						selectedElement = (int) nearest[1];
						if (elements.get(selectedElement).elementType == Element.ANDTEXT) { // text
							statusBarMsg = "拖动改变位置或者使用“文字工具”来修改";
						} else if (elements.get(selectedElement).elementType == Element.NOTES) { // note
							statusBarMsg = "拖动改变位置或者使用“注释工具”来修改";
						} else {
							statusBarMsg = "拖动适当注释来修改对象";
						}
					} else {
						selectedElement = -1;
						statusBarMsg = "点击选择任何对象";
					}
				}
			} else if (currentTool == ERASE) {

				float[] nearest = getNearestElement((x / zoomFactor) + zoomRect.left, (y / zoomFactor)
						+ zoomRect.top);
				if ((nearest != null) && (nearest[1] > -1)) {
					if (nearest[0] <= (tolerance / zoomFactor)) {
						elements.get((int) nearest[1]).isErased = true;
						undo.addUndo(Undo.DELETE, (int) nearest[1], null);
					}
				}
			}

			// Any release clears the snap marker, so a marker from this gesture is not drawn in
			// the next state.
			nodeCenter.x = -1;
			nodeCenter.y = -1;
		}

		// Runs on the UI thread and delays each touch event by about 16 ms, which limits how often
		// events change state.
		try {
			// short pause between touch events
			Thread.sleep(16);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Returning true claims the whole gesture, so the move and release events keep arriving.
		return true;
	}

	/**
	 * Updates only the preview copy in currentElement. The grabbed point's drawing-unit position
	 * is (baseLoc + dragLoc) / zoomFactor + zoomRect. Handles 2 and 3 are the mixed corners
	 * (x0,y1) and (x1,y0). Lines and circles are not changed here: onDraw previews them straight
	 * from dragLoc and baseLoc.
	 */
	private void doModify() {

		if ((appState == MODIFYRECTANGLE) || (appState == MODIFYELLIPSE)) {

			if ((selectedHandle == 0) || (selectedHandle == 1)) {

				currentElement.x[selectedHandle] = ((baseLoc.x + dragLoc.x) / zoomFactor)
						+ zoomRect.left;
				currentElement.y[selectedHandle] = ((baseLoc.y + dragLoc.y) / zoomFactor)
						+ zoomRect.top;
			} else if (selectedHandle == 2) {

				currentElement.x[0] = ((baseLoc.x + dragLoc.x) / zoomFactor) + zoomRect.left;
				currentElement.y[1] = ((baseLoc.y + dragLoc.y) / zoomFactor) + zoomRect.top;
			} else if (selectedHandle == 3) {

				currentElement.x[1] = ((baseLoc.x + dragLoc.x) / zoomFactor) + zoomRect.left;
				currentElement.y[0] = ((baseLoc.y + dragLoc.y) / zoomFactor) + zoomRect.top;
			}

		} else if (appState == MODIFYARC) {

			currentElement.x[selectedHandle] = ((baseLoc.x + dragLoc.x) / zoomFactor)
					+ zoomRect.left;
			currentElement.y[selectedHandle] = ((baseLoc.y + dragLoc.y) / zoomFactor)
					+ zoomRect.top;
		}
	}

	/**
	 * x and y are the screen drag offset. They are divided by zoomFactor to get drawing units, so
	 * a 40-pixel drag at zoom 2 moves every point 20 units. Text and notes use only point 0, and
	 * arcs also carry points 2 and 3. The drawing-unit offset is recorded so that undo can
	 * subtract it.
	 */
	private void endMove(float x, float y) {

		Element e = elements.get(selectedElement);
		e.x[0] += x / zoomFactor;
		e.y[0] += y / zoomFactor;

		// text and notes only use the first point
		if ((e.elementType != Element.ANDTEXT) && (e.elementType != Element.NOTES)) {
			e.x[1] += x / zoomFactor;
			e.y[1] += y / zoomFactor;
		}

		if (e.elementType == Element.ARC) { // arc
			e.x[2] += x / zoomFactor;
			e.y[2] += y / zoomFactor;
			e.x[3] += x / zoomFactor;
			e.y[3] += y / zoomFactor;
		}

		float[] extra = { x / zoomFactor, y / zoomFactor };
		undo.addUndo(Undo.MOVE, selectedElement, extra);

		selectedHandle = -1;
		selectedElement = -1;
		appState = IDLE;
	}

	/**
	 * The offsets are already in drawing units. doRedo passes them negated to move the element
	 * forward again.
	 */
	private void undoMove(int elementId, float x, float y) {

		Element e = elements.get(elementId);
		e.x[0] -= x;
		e.y[0] -= y;

		if ((e.elementType != Element.ANDTEXT) && (e.elementType != Element.NOTES)) {
			e.x[1] -= x;
			e.y[1] -= y;
		}

		if (e.elementType == Element.ARC) { // arc
			e.x[2] -= x;
			e.y[2] -= y;
			e.x[3] -= x;
			e.y[3] -= y;
		}
	}

	/**
	 * By default the undo entry keeps the drawing-unit drag offset. For a circle, any handle moves
	 * x[1] to the release point, and the entry keeps the change in x[1]: with x[1] at (110,100)
	 * and a release at (130,100), it stores (20,0) and undo restores 110.
	 */
	private void endModify(float x, float y) {

		Element e = elements.get(selectedElement);
		float rx = x / zoomFactor;
		float ry = y / zoomFactor;

		if ((e.elementType == Element.LINE) || (e.elementType == Element.ARC)) { // line or arc

			e.x[selectedHandle] += x / zoomFactor;
			e.y[selectedHandle] += y / zoomFactor;

		} else if (e.elementType == Element.CIRCLE) { // circle

			rx = ((baseLoc.x + dragLoc.x) / zoomFactor) + zoomRect.left - e.x[1];
			ry = ((baseLoc.y + dragLoc.y) / zoomFactor) + zoomRect.top - e.y[1];

			e.x[1] = ((baseLoc.x + dragLoc.x) / zoomFactor) + zoomRect.left;
			e.y[1] = ((baseLoc.y + dragLoc.y) / zoomFactor) + zoomRect.top;

		} else if ((appState == MODIFYELLIPSE) || (appState == MODIFYRECTANGLE)) {

			if ((selectedHandle == 0) || (selectedHandle == 1)) {

				e.x[selectedHandle] += x / zoomFactor;
				e.y[selectedHandle] += y / zoomFactor;
			} else if (selectedHandle == 2) {

				e.x[0] += x / zoomFactor;
				e.y[1] += y / zoomFactor;
			} else if (selectedHandle == 3) {

				e.x[1] += x / zoomFactor;
				e.y[0] += y / zoomFactor;
			}
		}

		// doUndo reads these back as xOffset, yOffset and coordIndex.
		float[] extra = { rx, ry, selectedHandle };
		undo.addUndo(Undo.MODIFY, selectedElement, extra);

		selectedHandle = -1;
		selectedElement = -1;
		appState = IDLE;
	}

	/**
	 * Mirrors endModify's point choice for each type, so subtracting the recorded offset restores
	 * the same points.
	 */
	private void undoModify(int elementId, int handleId, float x, float y) {

		Element e = elements.get(elementId);

		if ((e.elementType == Element.LINE) || (e.elementType == Element.ARC)) { // line or arc

			e.x[handleId] -= x;
			e.y[handleId] -= y;

		} else if (e.elementType == Element.CIRCLE) { // circle

			e.x[1] -= x;
			e.y[1] -= y;

		} else if ((e.elementType == Element.ELLIPSE) || (e.elementType == Element.RECTANGLE)) { // ellipse or rectangle

			if ((handleId == 0) || (handleId == 1)) {

				e.x[handleId] -= x;
				e.y[handleId] -= y;
			} else if (handleId == 2) {

				e.x[0] -= x;
				e.y[1] -= y;
			} else if (handleId == 3) {

				e.x[1] -= x;
				e.y[0] -= y;
			}
		}
	}

	/**
	 * Converts each handle to screen pixels and takes the first one within snapTolerance, tested
	 * in a fixed order. Endpoints come before the middle, so on a short line the ends win. For
	 * example, an end at (100,50) with zoomRect at (60,20) and zoom 2 sits at screen (80,60), and
	 * a touch at (100,60) is 20 pixels away, inside a 50-pixel tolerance.
	 */
	private void selectNode(float x, float y) {

		selectedHandle = -1;
		Element e = elements.get(selectedElement);

		if (e.elementType == Element.LINE) { // line

			if (math.Distance(x, y, (e.x[0] - zoomRect.left) * zoomFactor,
					(e.y[0] - zoomRect.top) * zoomFactor) <= snapTolerance) {

				selectedHandle = 0;
				baseLoc = new PointF((e.x[0] - zoomRect.left) * zoomFactor,
						(e.y[0] - zoomRect.top) * zoomFactor);
				appState = MODIFYLINE;
			} else if (math.Distance(x, y, (e.x[1] - zoomRect.left) * zoomFactor,
					(e.y[1] - zoomRect.top) * zoomFactor) <= snapTolerance) {

				selectedHandle = 1;
				baseLoc = new PointF((e.x[1] - zoomRect.left) * zoomFactor,
						(e.y[1] - zoomRect.top) * zoomFactor);
				appState = MODIFYLINE;
			} else if (math.Distance(x, y, ((e.x[0] + e.x[1]) * 0.5f - zoomRect.left)
					* zoomFactor, ((e.y[0] + e.y[1]) * 0.5f - zoomRect.top) * zoomFactor) <= snapTolerance) {

				// The midpoint is the move handle. Its screen position becomes baseLoc, so the
				// drag offset is measured from it.
				selectedHandle = 10;
				baseLoc = new PointF(((e.x[0] + e.x[1]) * 0.5f - zoomRect.left) * zoomFactor,
						((e.y[0] + e.y[1]) * 0.5f - zoomRect.top) * zoomFactor);
				appState = MOVELINE;
			}

		} else if (e.elementType == Element.RECTANGLE) { // rectangle

			if (math.Distance(x, y, (e.x[0] - zoomRect.left) * zoomFactor,
					(e.y[0] - zoomRect.top) * zoomFactor) <= snapTolerance) {

				selectedHandle = 0;
				baseLoc = new PointF((e.x[0] - zoomRect.left) * zoomFactor,
						(e.y[0] - zoomRect.top) * zoomFactor);
				appState = MODIFYRECTANGLE;
			} else if (math.Distance(x, y, (e.x[1] - zoomRect.left) * zoomFactor,
					(e.y[1] - zoomRect.top) * zoomFactor) <= snapTolerance) {

				selectedHandle = 1;
				baseLoc = new PointF((e.x[1] - zoomRect.left) * zoomFactor,
						(e.y[1] - zoomRect.top) * zoomFactor);
				appState = MODIFYRECTANGLE;
			} else if (math.Distance(x, y, ((e.x[0] + e.x[1]) * 0.5f - zoomRect.left)
					* zoomFactor, ((e.y[0] + e.y[1]) * 0.5f - zoomRect.top) * zoomFactor) <= snapTolerance) {

				selectedHandle = 10;
				baseLoc = new PointF(((e.x[0] + e.x[1]) * 0.5f - zoomRect.left) * zoomFactor,
						((e.y[0] + e.y[1]) * 0.5f - zoomRect.top) * zoomFactor);
				appState = MOVERECTANGLE;
			} else if (math.Distance(x, y, (e.x[0] - zoomRect.left) * zoomFactor,
					(e.y[1] - zoomRect.top) * zoomFactor) <= snapTolerance) {

				selectedHandle = 2;
				baseLoc = new PointF((e.x[0] - zoomRect.left) * zoomFactor,
						(e.y[1] - zoomRect.top) * zoomFactor);
				appState = MODIFYRECTANGLE;
			} else if (math.Distance(x, y, (e.x[1] - zoomRect.left) * zoomFactor,
					(e.y[0] - zoomRect.top) * zoomFactor) <= snapTolerance) {

				selectedHandle = 3;
				baseLoc = new PointF((e.x[1] - zoomRect.left) * zoomFactor,
						(e.y[0] - zoomRect.top) * zoomFactor);
				appState = MODIFYRECTANGLE;
			}

		} else if (e.elementType == Element.ELLIPSE) { // ellipse

			if (math.Distance(x, y, (e.x[0] - zoomRect.left) * zoomFactor,
					(e.y[0] - zoomRect.top) * zoomFactor) <= snapTolerance) {

				selectedHandle = 0;
				baseLoc = new PointF((e.x[0] - zoomRect.left) * zoomFactor,
						(e.y[0] - zoomRect.top) * zoomFactor);
				appState = MODIFYELLIPSE;
			} else if (math.Distance(x, y, (e.x[1] - zoomRect.left) * zoomFactor,
					(e.y[1] - zoomRect.top) * zoomFactor) <= snapTolerance) {

				selectedHandle = 1;
				baseLoc = new PointF((e.x[1] - zoomRect.left) * zoomFactor,
						(e.y[1] - zoomRect.top) * zoomFactor);
				appState = MODIFYELLIPSE;
			} else if (math.Distance(x, y, ((e.x[0] + e.x[1]) * 0.5f - zoomRect.left)
					* zoomFactor, ((e.y[0] + e.y[1]) * 0.5f - zoomRect.top) * zoomFactor) <= snapTolerance) {

				selectedHandle = 10;
				baseLoc = new PointF(((e.x[0] + e.x[1]) * 0.5f - zoomRect.left) * zoomFactor,
						((e.y[0] + e.y[1]) * 0.5f - zoomRect.top) * zoomFactor);
				appState = MOVEELLIPSE;
			} else if (math.Distance(x, y, (e.x[0] - zoomRect.left) * zoomFactor,
					(e.y[1] - zoomRect.top) * zoomFactor) <= snapTolerance) {

				selectedHandle = 2;
				baseLoc = new PointF((e.x[0] - zoomRect.left) * zoomFactor,
						(e.y[1] - zoomRect.top) * zoomFactor);
				appState = MODIFYELLIPSE;
			} else if (math.Distance(x, y, (e.x[1] - zoomRect.left) * zoomFactor,
					(e.y[0] - zoomRect.top) * zoomFactor) <= snapTolerance) {

				selectedHandle = 3;
				baseLoc = new PointF((e.x[1] - zoomRect.left) * zoomFactor,
						(e.y[0] - zoomRect.top) * zoomFactor);
				appState = MODIFYELLIPSE;
			}

		} else if (e.elementType == Element.CIRCLE) { // circle

			// For circles, the center moves the circle. The four quadrant points at left, right,
			// top and bottom all reshape it through x[1], whatever handle number they carry.
			if (math.Distance(x, y, (e.x[0] - zoomRect.left) * zoomFactor,
					(e.y[0] - zoomRect.top) * zoomFactor) <= snapTolerance) {

				selectedHandle = 10;
				baseLoc = new PointF((e.x[0] - zoomRect.left) * zoomFactor,
						(e.y[0] - zoomRect.top) * zoomFactor);
				appState = MOVECIRCLE;
			} else if (math.Distance(x, y, (e.x[0] - e.getRadius() - zoomRect.left) * zoomFactor,
					(e.y[0] - zoomRect.top) * zoomFactor) <= snapTolerance) {

				selectedHandle = 2;
				baseLoc = new PointF((e.x[0] - e.getRadius() - zoomRect.left) * zoomFactor,
						(e.y[0] - zoomRect.top) * zoomFactor);
				appState = MODIFYCIRCLE;
			} else if (math.Distance(x, y, (e.x[0] + e.getRadius() - zoomRect.left) * zoomFactor,
					(e.y[0] - zoomRect.top) * zoomFactor) <= snapTolerance) {

				selectedHandle = 0;
				baseLoc = new PointF((e.x[0] + e.getRadius() - zoomRect.left) * zoomFactor,
						(e.y[0] - zoomRect.top) * zoomFactor);
				appState = MODIFYCIRCLE;
			} else if (math.Distance(x, y, (e.x[0] - zoomRect.left) * zoomFactor,
					(e.y[0] - e.getRadius() - zoomRect.top) * zoomFactor) <= snapTolerance) {

				selectedHandle = 3;
				baseLoc = new PointF((e.x[0] - zoomRect.left) * zoomFactor,
						(e.y[0] - e.getRadius() - zoomRect.top) * zoomFactor);
				appState = MODIFYCIRCLE;
			} else if (math.Distance(x, y, (e.x[0] - zoomRect.left) * zoomFactor,
					(e.y[0] + e.getRadius() - zoomRect.top) * zoomFactor) <= snapTolerance) {

				selectedHandle = 1;
				baseLoc = new PointF((e.x[0] - zoomRect.left) * zoomFactor,
						(e.y[0] + e.getRadius() - zoomRect.top) * zoomFactor);
				appState = MODIFYCIRCLE;
			}

		} else if (e.elementType == Element.ARC) { // arc

			// Points 0 to 2 are the arc's defining points. Point 3 is its move handle, drawn in
			// magenta.
			if (math.Distance(x, y, (e.x[0] - zoomRect.left) * zoomFactor,
					(e.y[0] - zoomRect.top) * zoomFactor) <= snapTolerance) {

				selectedHandle = 0;
				baseLoc = new PointF((e.x[0] - zoomRect.left) * zoomFactor,
						(e.y[0] - zoomRect.top) * zoomFactor);
				appState = MODIFYARC;
			} else if (math.Distance(x, y, (e.x[1] - zoomRect.left) * zoomFactor,
					(e.y[1] - zoomRect.top) * zoomFactor) <= snapTolerance) {

				selectedHandle = 1;
				baseLoc = new PointF((e.x[1] - zoomRect.left) * zoomFactor,
						(e.y[1] - zoomRect.top) * zoomFactor);
				appState = MODIFYARC;
			} else if (math.Distance(x, y, (e.x[2] - zoomRect.left) * zoomFactor,
					(e.y[2] - zoomRect.top) * zoomFactor) <= snapTolerance) {

				selectedHandle = 2;
				baseLoc = new PointF((e.x[2] - zoomRect.left) * zoomFactor,
						(e.y[2] - zoomRect.top) * zoomFactor);
				appState = MODIFYARC;
			} else if (math.Distance(x, y, (e.x[3] - zoomRect.left) * zoomFactor,
					(e.y[3] - zoomRect.top) * zoomFactor) <= snapTolerance) {

				selectedHandle = 10;
				baseLoc = new PointF((e.x[3] - zoomRect.left) * zoomFactor,
						(e.y[3] - zoomRect.top) * zoomFactor);
				appState = MOVEARC;
			}

		} else if (e.elementType == Element.ANDTEXT) { // text

			if (math.Distance(x, y, (e.x[0] - zoomRect.left) * zoomFactor,
					(e.y[0] - zoomRect.top) * zoomFactor) <= snapTolerance) {

				selectedHandle = 10;
				baseLoc = new PointF((e.x[0] - zoomRect.left) * zoomFactor,
						(e.y[0] - zoomRect.top) * zoomFactor);
				appState = MOVETEXT;
			}

		} else if (e.elementType == Element.NOTES) { // note

			if (math.Distance(x, y, (e.x[0] - zoomRect.left) * zoomFactor,
					(e.y[0] - zoomRect.top) * zoomFactor) <= snapTolerance) {

				selectedHandle = 10;
				baseLoc = new PointF((e.x[0] - zoomRect.left) * zoomFactor,
						(e.y[0] - zoomRect.top) * zoomFactor);
				appState = MOVENOTES;
			}

		}

		// appState changes only when a handle matched. Only then is a duplicate made, which the
		// move and modify previews draw while the stored element stays untouched.
		if (appState != IDLE) {
			currentElement = new Element();
			currentElement.makeDuplicate(e);
		}

	}

	/**
	 * The tip window is shown first, when tips are on. Several entry types swap their saved value
	 * with the current one, which lets the same entry be redone later: pan/zoom, layer painter and
	 * text edit. Add, delete, visibility, move and modify are reversed by flipping flags or
	 * applying offsets.
	 */
	public void doUndo() {

		if (showTips) {
			showTipWindow(R.layout.help_undo);
		}

		Undo.UndoItem item = undo.getUndo();

		if (item != null) {

			if (item.action == Undo.ADD) {

				// Undoing an add hides the element instead of removing it, so later indexes stay
				// valid.
				elements.get(item.elementId).isErased = true;
				statusBarMsg = "撤销：新的元素";
			} else if (item.action == Undo.DELETE) {

				elements.get(item.elementId).isErased = false;
				statusBarMsg = "撤销：擦除元素";
			} else if (item.action == Undo.LAYERMODE) {

				// The entry records only which layer changed, so undo flips its current
				// visibility.
				layers.changeVisibility(item.elementId, !layers.getVisibility(item.elementId));
				statusBarMsg = "撤销：图层可见性";
			} else if (item.action == Undo.MOVE) {

				undoMove(item.elementId, item.xOffset, item.yOffset);
				statusBarMsg = "撤销：移动元素";
			} else if (item.action == Undo.MODIFY) {

				undoModify(item.elementId, item.coordIndex, item.xOffset, item.yOffset);
				statusBarMsg = "撤销：修改元素";
			} else if (item.action == Undo.PANZOOM) {

				// The current view is saved into the entry before it is replaced, so redo swaps
				// back to it.
				float tempx = zoomRect.left;
				float tempy = zoomRect.top;
				float tempz = zoomFactor;
				undoPanZoom(item.xOffset, item.yOffset, item.zoomFactor);
				item.xOffset = tempx;
				item.yOffset = tempy;
				item.zoomFactor = tempz;
				statusBarMsg = "撤销：平移/缩放";
			} else if (item.action == Undo.LAYERPAINTER) {

				// Swaps the layer index with the one stored in the entry; doRedo performs the same
				// swap.
				int temp = elements.get(item.elementId).layerIndex;
				elements.get(item.elementId).layerIndex = item.coordIndex;
				item.coordIndex = temp;
				statusBarMsg = "撤销：更改元素图层";
			} else if (item.action == Undo.LAYERDELETE) {

				layers.changeErase(item.elementId, false);
				statusBarMsg = "撤销：擦除图层";
			} else if (item.action == Undo.TEXTEDIT) {

				// Swaps the text. Only text elements also swap height, because note entries are
				// recorded with a height of 0.
				String temp = elements.get(item.elementId).txtString;
				elements.get(item.elementId).txtString = item.txtString;
				item.txtString = temp;

				if (elements.get(item.elementId).elementType == Element.ANDTEXT) {
					float temp2 = elements.get(item.elementId).txtHeight;
					elements.get(item.elementId).txtHeight = item.txtHeight;
					item.txtHeight = temp2;
					statusBarMsg = "撤销：更改文本元素";
				} else {
					statusBarMsg = "撤销：更改注释";
				}
			} else if (item.action == Undo.CAMERAIMAGE) {

				drawImage = false;
				layers.changeErase("CAMERA IMAGE", true);
				statusBarMsg = "撤销：截图";
			}

		} else {
			if (undo.blankUndoCount < 2) {
				Toast.makeText(context, "所有都已撤销", Toast.LENGTH_LONG).show();
				statusBarMsg = "无内容撤销";
			}
		}
	}

	/**
	 * Mirrors doUndo. Move and modify reuse the undo helpers with negated offsets, and the
	 * swap-based entries run the same code as undo.
	 */
	private void doRedo() {

		if (showTips) {
			showTipWindow(R.layout.help_redo);
		}

		Undo.UndoItem item = undo.getRedo();

		if (item != null) {

			if (item.action == Undo.ADD) {

				elements.get(item.elementId).isErased = false;
				statusBarMsg = "重做：新的元素";
			} else if (item.action == Undo.DELETE) {

				elements.get(item.elementId).isErased = true;
				statusBarMsg = "重做：擦除元素";
			} else if (item.action == Undo.LAYERMODE) {

				layers.changeVisibility(item.elementId, !layers.getVisibility(item.elementId));
				statusBarMsg = "重做：图层可见性";
			} else if (item.action == Undo.MOVE) {

				undoMove(item.elementId, item.xOffset * -1f, item.yOffset * -1f);
				statusBarMsg = "重做：移动元素";
			} else if (item.action == Undo.MODIFY) {

				undoModify(item.elementId, item.coordIndex, item.xOffset * -1f,
						item.yOffset * -1f);
				statusBarMsg = "重做：修改元素";
			} else if (item.action == Undo.PANZOOM) {

				float tempx = zoomRect.left;
				float tempy = zoomRect.top;
				float tempz = zoomFactor;
				undoPanZoom(item.xOffset, item.yOffset, item.zoomFactor);
				item.xOffset = tempx;
				item.yOffset = tempy;
				item.zoomFactor = tempz;
				statusBarMsg = "重做：平移/缩放";
			} else if (item.action == Undo.LAYERPAINTER) {

				int temp = elements.get(item.elementId).layerIndex;
				elements.get(item.elementId).layerIndex = item.coordIndex;
				item.coordIndex = temp;
				statusBarMsg = "重做：更改元素图层";
			} else if (item.action == Undo.LAYERDELETE) {

				layers.changeErase(item.elementId, true);
				statusBarMsg = "重做：擦除图层";
			} else if (item.action == Undo.TEXTEDIT) {

				String temp = elements.get(item.elementId).txtString;
				elements.get(item.elementId).txtString = item.txtString;
				item.txtString = temp;

				if (elements.get(item.elementId).elementType == Element.ANDTEXT) {
					float temp2 = elements.get(item.elementId).txtHeight;
					elements.get(item.elementId).txtHeight = item.txtHeight;
					item.txtHeight = temp2;
					statusBarMsg = "重做：更改文本元素";
				} else {
					statusBarMsg = "重做：更改注释";
				}
			} else if (item.action == Undo.CAMERAIMAGE) {

				drawImage = true;
				layers.changeErase("CAMERA IMAGE", false);
				statusBarMsg = "重做：截图";
			}

		} else {
			if (undo.blankUndoCount < 2) {
				Toast.makeText(context, "所有都已重做", Toast.LENGTH_LONG).show();
				statusBarMsg = "无内容重做";
			}
		}
	}

	/**
	 * Returns null only when there are no elements. Otherwise it returns [distance, index] in
	 * drawing units, or [10000, -1] when no visible, non-erased element reports a distance above
	 * -1. Callers check the index and compare the distance with tolerance / zoomFactor.
	 */
	public float[] getNearestElement(float x, float y) {

		float[] ret = new float[2];

		if (elements.size() > 0) {

			int c = elements.size();
			int shortestIndex = -1;
			float shortest = 10000;
			float dist;

			for (int i = 0; i < c; i++) {
				Element e = elements.get(i);
				if (!e.isErased && layers.getVisibility(e.layerIndex)
						&& !layers.getErased(e.layerIndex)) {
					dist = e.distanceTo(x, y);
					if (dist > -1) {
						if (dist < shortest) {
							shortest = dist;
							shortestIndex = i;
						}
					}
				}
			}

			ret[0] = shortest;
			ret[1] = shortestIndex;

			return ret;
		}

		return null;
	}

	/**
	 * For lines, the end point snaps to horizontal or vertical. With ortho45s it snaps to the
	 * nearer of an axis and a 45-degree diagonal: offsets (30,10) give a horizontal line because
	 * 30-10 > 10, while (30,20) give the diagonal (30,30) with the sign kept. Rectangles and
	 * ellipses are squared to their longer side. In any other state nothing changes.
	 */
	private void checkOrtho() {

		float x, y;

		if (appState == DOLINE) {

			x = Math.abs(currentElement.x[0] - currentElement.x[1]);
			y = Math.abs(currentElement.y[0] - currentElement.y[1]);

			if (ortho45s) {
				if (x > y) {
					if ((x - y) > y) { // make x straight
						currentElement.y[1] = currentElement.y[0];
					} else {
						if (currentElement.y[1] > currentElement.y[0]) {
							currentElement.y[1] = currentElement.y[0] + x;
						} else {
							currentElement.y[1] = currentElement.y[0] - x;
						}
					}
				} else {
					if ((y - x) > x) { // make y straight
						currentElement.x[1] = currentElement.x[0];
					} else {
						if (currentElement.x[1] > currentElement.x[0]) {
							currentElement.x[1] = currentElement.x[0] + y;
						} else {
							currentElement.x[1] = currentElement.x[0] - y;
						}
					}
				}
			} else {

				if (x > y) {
					currentElement.y[1] = currentElement.y[0];
				} else {
					currentElement.x[1] = currentElement.x[0];
				}
			}
		} else if ((appState == DORECTANGLE) || (appState == DOELLIPSE)) {

			x = Math.abs(currentElement.x[1] - currentElement.x[0]);
			y = Math.abs(currentElement.y[1] - currentElement.y[0]);

			if (x > y) {
				if (currentElement.y[1] > currentElement.y[0]) {
					currentElement.y[1] = currentElement.y[0] + x;
				} else {
					currentElement.y[1] = currentElement.y[0] - x;
				}
			} else {
				if (currentElement.x[1] > currentElement.x[0]) {
					currentElement.x[1] = currentElement.x[0] + y;
				} else {
					currentElement.x[1] = currentElement.x[0] - y;
				}
			}

		}

	}

	/**
	 * The same straightening, applied to the screen drag offset of a move or reshape. With offsets
	 * (30,-20) and 45-degree mode, dragLoc.y becomes -30.
	 */
	private void checkMoveOrtho() {

		if (ortho45s) {
			if (Math.abs(dragLoc.x) > Math.abs(dragLoc.y)) {
				if ((Math.abs(dragLoc.x) - Math.abs(dragLoc.y)) > Math.abs(dragLoc.y)) { // make y
																							// straight
					dragLoc.y = 0;
				} else {
					if (dragLoc.y > 0) {
						dragLoc.y = 0 + Math.abs(dragLoc.x);
					} else {
						dragLoc.y = 0 - Math.abs(dragLoc.x);
					}
				}
			} else {
				if ((Math.abs(dragLoc.y) - Math.abs(dragLoc.x)) > Math.abs(dragLoc.x)) { // make x
																							// straight
					dragLoc.x = 0;
				} else {
					if (dragLoc.x > 0) {
						dragLoc.x = 0 + Math.abs(dragLoc.y);
					} else {
						dragLoc.x = 0 - Math.abs(dragLoc.y);
					}
				}
			}
		} else {
			if (Math.abs(dragLoc.x) > Math.abs(dragLoc.y)) {
				dragLoc.y = 0;
			} else {
				dragLoc.x = 0;
			}
		}
	}

	/**
	 * index selects which point of currentElement snaps. The nearest snap of any visible element
	 * wins if it lies within snapTolerance / zoomFactor drawing units, for example 25 units at
	 * zoom 2. Otherwise, when grid snap is on, the nearest grid point is tried with the same
	 * radius. Returns whether the point moved, and sets or clears the marker to match.
	 */
	private boolean checkSnaps(int index) {

		float x = 0, y = 0, shortest = 10000;
		float[] ret;

		if (elements.size() > 0) {

			int c = elements.size();

			for (int i = 0; i < c; i++) {
				Element e = elements.get(i);
				if (!e.isErased && layers.getVisibility(e.layerIndex)
						&& !layers.getErased(e.layerIndex)) {
					ret = e.getNearestSnap(currentElement.x[index], currentElement.y[index],
							(int) (snapTolerance / zoomFactor), endSnapEnabled, midSnapEnabled,
							quadSnapEnabled, centerSnapEnabled);
					if (ret != null) {
						if (ret[0] < shortest) {
							shortest = ret[0];
							x = ret[1];
							y = ret[2];
						}
					}
				}
			}
		}

		if (shortest <= (snapTolerance / zoomFactor)) {

			currentElement.x[index] = x;
			currentElement.y[index] = y;
			nodeCenter.x = (int) x;
			nodeCenter.y = (int) y;
			return true;

		} else {

			if (gridSnapEnabled) {
				// Rounds to the nearest grid multiple and handles negative values separately,
				// because % keeps the sign. With spacing 20, 33 rounds to 40, -33 to -40 and 27 to
				// 20.
				x = Math.abs(currentElement.x[index] % gridDensity);
				if (currentElement.x[index] >= 0) {
					if (x > (gridDensity * 0.5f)) {
						x = (float) (Math.ceil(currentElement.x[index] / gridDensity) * gridDensity);
					} else {
						x = (float) (Math.floor(currentElement.x[index] / gridDensity) * gridDensity);
					}
				} else {
					if (x > (gridDensity * 0.5f)) {
						x = (float) (Math.floor(currentElement.x[index] / gridDensity) * gridDensity);
					} else {
						x = (float) (Math.ceil(currentElement.x[index] / gridDensity) * gridDensity);
					}
				}

				y = Math.abs(currentElement.y[index] % gridDensity);
				if (currentElement.y[index] >= 0) {
					if (y > (gridDensity * 0.5f)) {
						y = (float) (Math.ceil(currentElement.y[index] / gridDensity) * gridDensity);
					} else {
						y = (float) (Math.floor(currentElement.y[index] / gridDensity) * gridDensity);
					}
				} else {
					if (y > (gridDensity * 0.5f)) {
						y = (float) (Math.floor(currentElement.y[index] / gridDensity) * gridDensity);
					} else {
						y = (float) (Math.ceil(currentElement.y[index] / gridDensity) * gridDensity);
					}
				}

				// A grid point farther away than the snap radius is ignored, which leaves the
				// point where the finger put it.
				if (math.Distance(x, y, currentElement.x[index], currentElement.y[index]) < (snapTolerance / zoomFactor)) {
					currentElement.x[index] = x;
					currentElement.y[index] = y;
					nodeCenter.x = (int) x;
					nodeCenter.y = (int) y;
					return true;
				}
			}
		}

		nodeCenter.x = -1;
		nodeCenter.y = -1;
		return false;

	}

	/**
	 * Takes the finger's screen position. On a snap it rewrites dragLoc so that baseLoc + dragLoc
	 * falls on the snap point in screen pixels. For example, a snap at (50,40) with zoomRect at
	 * the origin, zoom 2 and baseLoc at (90,70) gives dragLoc (10,10).
	 */
	private boolean checkMoveSnaps(float x, float y) {

		float rx = 0, ry = 0, shortest = 10000;
		float[] ret;

		if (elements.size() > 0) {

			int c = elements.size();

			for (int i = 0; i < c; i++) {
				Element e = elements.get(i);
				if (!e.isErased && layers.getVisibility(e.layerIndex)
						&& !layers.getErased(e.layerIndex)) {
					ret = e.getNearestSnap((x / zoomFactor) + zoomRect.left, (y / zoomFactor)
							+ zoomRect.top, (int) (snapTolerance / zoomFactor),
							endSnapEnabled, midSnapEnabled, quadSnapEnabled, centerSnapEnabled);
					if (ret != null) {
						if (ret[0] < shortest) {
							shortest = ret[0];
							rx = ret[1];
							ry = ret[2];
						}
					}
				}
			}
		}

		if (shortest <= (snapTolerance / zoomFactor)) {

			dragLoc.x = ((rx - zoomRect.left) * zoomFactor) - baseLoc.x;
			dragLoc.y = ((ry - zoomRect.top) * zoomFactor) - baseLoc.y;
			nodeCenter.x = (int) rx;
			nodeCenter.y = (int) ry;
			return true;

		} else {

			if (gridSnapEnabled) {
				rx = (x / zoomFactor) + zoomRect.left;
				float tx = Math.abs(rx % gridDensity);
				if (rx >= 0) {
					if (tx > (gridDensity * 0.5f)) {
						rx = (float) (Math.ceil(rx / gridDensity) * gridDensity);
					} else {
						rx = (float) (Math.floor(rx / gridDensity) * gridDensity);
					}
				} else {
					if (tx > (gridDensity * 0.5f)) {
						rx = (float) (Math.floor(rx / gridDensity) * gridDensity);
					} else {
						rx = (float) (Math.ceil(rx / gridDensity) * gridDensity);
					}
				}

				ry = (y / zoomFactor) + zoomRect.top;
				float ty = Math.abs(ry % gridDensity);
				if (ry >= 0) {
					if (ty > (gridDensity * 0.5f)) {
						ry = (float) (Math.ceil(ry / gridDensity) * gridDensity);
					} else {
						ry = (float) (Math.floor(ry / gridDensity) * gridDensity);
					}
				} else {
					if (ty > (gridDensity * 0.5f)) {
						ry = (float) (Math.floor(ry / gridDensity) * gridDensity);
					} else {
						ry = (float) (Math.ceil(ry / gridDensity) * gridDensity);
					}
				}

				// This test works in screen pixels, so the raw snapTolerance is used without
				// dividing by zoomFactor.
				if (math.Distance(x, y, (rx - zoomRect.left) * zoomFactor,
						(ry - zoomRect.top) * zoomFactor) <= snapTolerance) {

					dragLoc.x = ((rx - zoomRect.left) * zoomFactor) - baseLoc.x;
					dragLoc.y = ((ry - zoomRect.top) * zoomFactor) - baseLoc.y;
					nodeCenter.x = (int) rx;
					nodeCenter.y = (int) ry;
					return true;
				}
			}
		}

		nodeCenter.x = -1;
		nodeCenter.y = -1;
		return false;

	}

	/**
	 * The end helpers each set the final point, apply snap and then ortho, append the element, and
	 * record an add using the new element's index, which is size - 1 once it is appended.
	 */
	private void endEllipse(float x, float y) {

		currentElement.x[1] = x;
		currentElement.y[1] = y;

		if (toggleOptions[SNAP]) {

			if (!checkSnaps(1)) {
				if (toggleOptions[ORTHO]) {
					checkOrtho();
				}
			}

		} else {
			if (toggleOptions[ORTHO]) {
				checkOrtho();
			}
		}

		elements.add(currentElement);

		// add to undo
		undo.addUndo(Undo.ADD, elements.size() - 1, null);

	}

	/**
	 * Text and notes snap only their single anchor point. Afterwards they return to the tool in
	 * use before the dialog opened.
	 */
	private void endAndText(float x, float y) {
	  
		currentElement.x[0] = x;
		currentElement.y[0] = y;

		if (toggleOptions[SNAP]) {

			if (!checkSnaps(0)) {
				if (toggleOptions[ORTHO]) {
					checkOrtho();
				}
			}

		} else {
			if (toggleOptions[ORTHO]) {
				checkOrtho();
			}
		}

		elements.add(currentElement);

		// add to undo
		undo.addUndo(Undo.ADD, elements.size() - 1, null);
		
		changeTool(lastTool); //restore to last tool
		
	}
	
	private void endNotes(float x, float y) {
	  
		currentElement.x[0] = x;
		currentElement.y[0] = y;

		if (toggleOptions[SNAP]) {

			if (!checkSnaps(0)) {
				if (toggleOptions[ORTHO]) {
					checkOrtho();
				}
			}

		} else {
			if (toggleOptions[ORTHO]) {
				checkOrtho();
			}
		}

		elements.add(currentElement);

		// add to undo
		undo.addUndo(Undo.ADD, elements.size() - 1, null);
		
		changeTool(lastTool); //restore to last tool
		
	}

	/**
	 * A null bounding rect means the three points do not define a circle. Such an arc is not
	 * added, and the user is told to draw a line instead.
	 */
	private void endArc(float x, float y) {

		currentElement.x[2] = x;
		currentElement.y[2] = y;

		if (toggleOptions[SNAP]) {

			if (!checkSnaps(2)) {
				if (toggleOptions[ORTHO]) {
					checkOrtho();
				}
			}

		} else {
			if (toggleOptions[ORTHO]) {
				checkOrtho();
			}
		}

		if (currentElement.getRectF(zoomFactor) == null) { // points are collinear

			Toast.makeText(context, "多点是共线，使用直线命令代替。", Toast.LENGTH_LONG).show();

		} else {

			elements.add(currentElement);

			// add to undo
			undo.addUndo(Undo.ADD, elements.size() - 1, null);

		}

	}

	/**
	 * Circles take the snap test on release. Ortho runs only when snapping is on and found
	 * nothing, and checkOrtho leaves circles unchanged.
	 */
	private void endCircle(float x, float y) {

		currentElement.x[1] = x;
		currentElement.y[1] = y;

		if (toggleOptions[SNAP]) {

			if (!checkSnaps(1)) {
				if (toggleOptions[ORTHO]) {
					checkOrtho();
				}
			}

		}

		elements.add(currentElement);

		// add to undo
		undo.addUndo(Undo.ADD, elements.size() - 1, null);

	}

	private void endRectangle(float x, float y) {

		currentElement.x[1] = x;
		currentElement.y[1] = y;

		if (toggleOptions[SNAP]) {

			if (!checkSnaps(1)) {
				if (toggleOptions[ORTHO]) {
					checkOrtho();
				}
			}

		} else {
			if (toggleOptions[ORTHO]) {
				checkOrtho();
			}
		}

		elements.add(currentElement);

		// add to undo
		undo.addUndo(Undo.ADD, elements.size() - 1, null);

	}

	private void endLine(float x, float y) {

		currentElement.x[1] = x;
		currentElement.y[1] = y;

		if (toggleOptions[SNAP]) {

			if (!checkSnaps(1)) {
				if (toggleOptions[ORTHO]) {
					checkOrtho();
				}
			}

		} else {
			if (toggleOptions[ORTHO]) {
				checkOrtho();
			}
		}

		elements.add(currentElement);

		// add to undo
		undo.addUndo(Undo.ADD, elements.size() - 1, null);

	}

	/**
	 * Converts a tool index to a screen x inside that slot of the current toolbar window, then
	 * handles it as a tap. For example, with 48-pixel icons, tool 4 and offset 96, x = 101 and
	 * (101 + 96) / 48 rounds down to slot 4.
	 */
	public void changeTool(int tool) {
		changeTool((tool * icons[0].getWidth()) - toolbarOffset + 5, 5f);
	}

	/**
	 * x is a screen position. Adding toolbarOffset and dividing by the icon width gives the slot
	 * under the finger. lastTool is saved first so that text and note placement can return to it.
	 */
	private void changeTool(float x, float y) {

		selectedHandle = -1;
		lastTool = currentTool;

		float slot = (float) Math.floor((x + toolbarOffset)
				/ icons[0].getWidth());

		// Picking a tool clears the selection, except when the text or notes tool is picked while
		// a matching element is selected; that element is then edited by the dialog.
		if ((slot < TOOL_COUNT) && (selectedElement > -1)) {
			if (((slot != ANDTEXT) || (elements.get(selectedElement).elementType != Element.ANDTEXT))
					&& ((slot != NOTES) || (elements.get(selectedElement).elementType != Element.NOTES))) {
				selectedElement = -1;
			}
		}

		if (slot < TOOL_COUNT) {

			// Undo and redo act at once and do not become the current tool. If the call opened a
			// tip window, SHOW_HELP is kept, so updateGame waits for the window to close.
			if (slot == UNDO) {
				doUndo();
				if (appState != SHOW_HELP) {
					appState = IDLE;
				}
			} else if (slot == REDO) {
				doRedo();
				if (appState != SHOW_HELP) {
					appState = IDLE;
				}
			} else if (slot == LAYER) {

				// The layer slot opens the simple color wheel or the layer manager without
				// changing currentTool. The layers are cached before the manager starts.
				appState = TOOLBAR_OPTIONS;
				currentOptions = LAYER;

				editor.putInt("SETTING_STATUS", DrawingSettings.DIRTY_SETTINGS);
				editor.commit();

				if (layers.isSimple) { // simple color

					Intent i = new Intent(context, ToolSettings.class);
					i.putExtra("LAYOUT_ID", R.layout.color_wheel);
					i.putExtra("IS_SIMPLE", true);
					context.startActivity(i);
				} else {

					layers.cacheLayers(context, false);
					context.startActivity(new Intent(context, LayerManager.class));
				}
			} else {

				currentTool = (int) slot;

				if (currentTool == PANZOOM) {

					if (showTips) {
						showTipWindow(R.layout.help_pan);
					}
					statusBarMsg = "触摸&拖动来调整视图";

				} else if (currentTool == SELECTION) {

					if (showTips) {
						showTipWindow(R.layout.help_select);
					}
					statusBarMsg = "点击选择任意对象";

				} else if (currentTool == LAYER) {
				} else if (currentTool == LINE) {

					if (showTips) {
						showTipWindow(R.layout.help_line);
					}
					statusBarMsg = "触摸，拖动＆松开来确定起点和终点";
				} else if (currentTool == RECTANGLE) {

					if (showTips) {
						showTipWindow(R.layout.help_rectangle);
					}
					statusBarMsg = "触摸，拖动&松开来确定对角";
				} else if (currentTool == ARC) {

					if (showTips) {
						showTipWindow(R.layout.help_arc);
					}
					statusBarMsg = "点击&松开来确定弧起点";
				} else if (currentTool == CIRCLE) {

					if (showTips) {
						showTipWindow(R.layout.help_circle);
					}
					statusBarMsg = "触摸确定中心，拖动&松开来确定半径";
				} else if (currentTool == ELLIPSE) {

					if (showTips) {
						showTipWindow(R.layout.help_ellipse);
					}
					statusBarMsg = "触摸，拖动&松开来确定对角";
				} else if (currentTool == ERASE) {

					if (showTips) {
						showTipWindow(R.layout.help_erase);
					}
					statusBarMsg = "点击擦除任意对象";
				} else if (currentTool == POLYLINE) {

					Toast.makeText(getContext(), "poly", Toast.LENGTH_SHORT).show();
				} else if (currentTool == COPY) {

					Toast.makeText(getContext(), "duplicate", Toast.LENGTH_SHORT).show();
				} else if (currentTool == ROTATE) {

					Toast.makeText(getContext(), "rotate", Toast.LENGTH_SHORT).show();
				} else if (currentTool == COLORPAINTER) {

					if (showTips) {
						showTipWindow(R.layout.help_changer);
					}
					statusBarMsg = "点击何对象将其设置到当前图层";
				} else if (currentTool == REDO) {
					if (showTips) {
						showTipWindow(R.layout.help_redo);
					}
				} else if (currentTool == ANDTEXT) {

					// Text and notes open their dialog and wait in TOOLBAR_OPTIONS. The dialog is
					// prefilled when a matching element is selected, and updateGame reads the
					// result.
					appState = TOOLBAR_OPTIONS;
					currentOptions = ANDTEXT;

					editor.putInt("SETTING_STATUS", DrawingSettings.DIRTY_SETTINGS);
					editor.commit();

					Intent i = new Intent(context, ToolSettings.class);
					i.putExtra("LAYOUT_ID", R.layout.andtext);
					
					if (selectedElement > -1) {
						i.putExtra("TEXT_STRING", elements.get(selectedElement).txtString);
						i.putExtra("TEXT_HEIGHT", elements.get(selectedElement).txtHeight);
					}
					
					context.startActivity(i);
					
				} else if (currentTool == NOTES) {

					appState = TOOLBAR_OPTIONS;
					currentOptions = NOTES;

					editor.putInt("SETTING_STATUS", DrawingSettings.DIRTY_SETTINGS);
					editor.commit();

					Intent i = new Intent(context, ToolSettings.class);
					i.putExtra("LAYOUT_ID", R.layout.notes);
					
					if (selectedElement > -1) {
						i.putExtra("TEXT_STRING", elements.get(selectedElement).txtString);
					}
					
					context.startActivity(i);
					
				}

				// Every other tool returns to IDLE at once, unless a tip window is waiting to be
				// closed.
				if ((currentTool != ANDTEXT) && (currentTool != NOTES)
				    && (appState != SHOW_HELP)) { // need to wait for help to release
					appState = IDLE;
				}
			}

		} else { // toggles

			// slot is at least TOOL_COUNT here, so slot - TOOL_COUNT indexes the toggles. For
			// example, a 16-icon-wide strip gives slot = 13, 14 or 15: ORTHO, SNAP or GRID.
			toggleOptions[(int) (slot - TOOL_COUNT)] = !toggleOptions[(int) (slot - TOOL_COUNT)];

			if ((slot - TOOL_COUNT) == ORTHO) {
				editor.putBoolean("ORTHO", toggleOptions[(int) (slot - TOOL_COUNT)]);
				if (toggleOptions[(int) (slot - TOOL_COUNT)]) {
					statusBarMsg = "正交模式：开启";
				} else {
					statusBarMsg = "正交模式：关闭";
				}
			} else if ((slot - TOOL_COUNT) == SNAP) {
				editor.putBoolean("SNAP", toggleOptions[(int) (slot - TOOL_COUNT)]);
				if (toggleOptions[(int) (slot - TOOL_COUNT)]) {
					statusBarMsg = "捕捉：开启";
				} else {
					statusBarMsg = "捕捉：关闭";
				}
			} else if ((slot - TOOL_COUNT) == GRID) {
				editor.putBoolean("DISPLAY_GRID", toggleOptions[(int) (slot - TOOL_COUNT)]);
				if (toggleOptions[(int) (slot - TOOL_COUNT)]) {
					statusBarMsg = "网格：开启";
				} else {
					statusBarMsg = "网格：关闭";
				}
			}
			// One commit stores whichever toggle changed, so it persists across restarts.
			editor.commit();

			if (showTips) {
				if ((slot - TOOL_COUNT) == ORTHO) {
					showTipWindow(R.layout.help_ortho);
				} else if ((slot - TOOL_COUNT) == SNAP) {
					showTipWindow(R.layout.help_snap);
				} else if ((slot - TOOL_COUNT) == GRID) {
					showTipWindow(R.layout.help_grid);
				}
			}
		}

		// check & update toolbar
		drawToolbar();
	}

	/**
	 * Preview scroll. Dragging left by 100 pixels from offset 0 shows offset 100. The value is
	 * clamped between 0 and the strip width minus the screen width, and toolbarOffset is left
	 * unchanged until release.
	 */
	private void doToolbarScroll(float x, float y) {

		float offset = toolbarOffset + (baseLoc.x - x);

		if (offset < 0) {
			offset = 0;
		}
		if (offset > (bmpToolbar.getWidth() - width)) {
			offset = bmpToolbar.getWidth() - width;
		}

		toolbarRect.left = (int) offset;
		toolbarRect.right = (int) offset + width;
	}

	/**
	 * Commits the scroll with the same clamping. Later taps add this offset to find the slot.
	 */
	private void endToolbarScroll(float x, float y) {

		toolbarOffset = (int) (toolbarOffset + (baseLoc.x - x));

		if (toolbarOffset < 0) {
			toolbarOffset = 0;
		}
		if (toolbarOffset > (bmpToolbar.getWidth() - width)) {
			toolbarOffset = bmpToolbar.getWidth() - width;
		}

		toolbarRect.left = toolbarOffset;
		toolbarRect.right = toolbarOffset + width;
	}

	/**
	 * Moves the view against the finger and scales by zoom. From viewBase (0,0), dragging 60
	 * pixels right at zoom 2 gives left = -30, so the content follows the finger.
	 */
	private void doPan(float x, float y) {

		float left = viewBase.x - ((x - baseLoc.x) / zoomFactor);
		float top = viewBase.y - ((y - baseLoc.y) / zoomFactor);

		zoomRect = new Rect((int) left, (int) top, (int) (width + left), (int) (height + top));
	}

	/**
	 * The view is captured before it changes, so the undo entry restores where the pan began. The
	 * offset is truncated to whole drawing units.
	 */
	private void endPan(float x, float y, boolean storeUndo) {

		float[] extra = { viewBase.x, viewBase.y, zoomFactor };

		viewBase.x -= (int) ((x - baseLoc.x) / zoomFactor);
		viewBase.y -= (int) ((y - baseLoc.y) / zoomFactor);

		zoomRect = new Rect(viewBase.x, viewBase.y, viewBase.x + width, viewBase.y + height);

		if (storeUndo) {
			undo.addUndo(Undo.PANZOOM, -1, extra);
		}

	}

	/**
	 * r is the current finger distance over the starting one. At 300 over 200, zoom goes from 1 to
	 * 1.5. left = baseLoc.x - midpoint / newZoom, which keeps the drawing point under the original
	 * pinch center at the same screen position.
	 */
	private void doZoom(float x1, float y1, float x2, float y2) {

		float r = math.Distance(x1, y1, x2, y2) / zoomConstants[1];

		zoomFactor = zoomConstants[0] * r;

		float left = baseLoc.x - ((dragLoc.x / zoomConstants[0]) / r);
		float top = baseLoc.y - ((dragLoc.y / zoomConstants[0]) / r);

		zoomRect = new Rect((int) left, (int) top, (int) (width + left), (int) (height + top));
	}

	/**
	 * Handles the zoom option screen's choices. Every choice that changes the view records the
	 * previous viewBase and zoom for undo.
	 */
	public void doZoom(int level) {

		if (level == DrawingSettings.ZOOM_100) { // fixed at 1:1 view

			float[] extra = { viewBase.x, viewBase.y, zoomFactor };

			// Keeps the center of the area above the toolbar fixed. With width 480, zoom 2 and
			// left 100, that center is at drawing x 220, and viewBase.x becomes 220 - 240 = -20 at
			// zoom 1.
			baseLoc = new PointF((0.5f * width) / zoomFactor + zoomRect.left,
					(0.5f * (height - toolbarHeight)) / zoomFactor + zoomRect.top);
			viewBase.x = (int) (baseLoc.x - (0.5f * width));
			viewBase.y = (int) (baseLoc.y - (0.5f * (height - toolbarHeight)));

			zoomFactor = 1f;

			zoomRect = new Rect(viewBase.x, viewBase.y, viewBase.x + width, viewBase.y + height);

			undo.addUndo(Undo.PANZOOM, -1, extra);

		} else if (level == DrawingSettings.ZOOM_ALL) { // zoom in on all drawing elements

			RectF bounds = findDrawingBounds();

			// With nothing visible to fit, 1:1 is used instead.
			if (bounds == null) {
				doZoom(DrawingSettings.ZOOM_100);
			} else {

				float[] extra = { viewBase.x, viewBase.y, zoomFactor };

				// A negative inset grows the bounds by 5% of their size on each side, so the
				// outermost elements are not drawn at the screen edge.
				bounds.inset((float) (bounds.width() * -0.05), (float) (bounds.height() * -0.05));

				// Takes the smaller of the width and height ratios, so the whole drawing fits
				// above the toolbar. Bounds of 960 by 700 on a 480-wide area with 700 usable
				// pixels give zoom 0.5.
				zoomFactor = width / bounds.width();
				if (((height - toolbarHeight) / bounds.height()) < zoomFactor) {
					zoomFactor = (height - toolbarHeight) / bounds.height();
				}

				viewBase.x = (int) (bounds.centerX() - ((0.5f * width) / zoomFactor));
				viewBase.y = (int) (bounds.centerY() - ((0.5f * (height - toolbarHeight)) / zoomFactor));

				zoomRect = new Rect(viewBase.x, viewBase.y, viewBase.x + width, viewBase.y
						+ height);

				undo.addUndo(Undo.PANZOOM, -1, extra);
			}
		} else if ((level == DrawingSettings.ZOOM_IN) || (level == DrawingSettings.ZOOM_OUT)) {
			// zoom in and out about the screen center

			float[] extra = { viewBase.x, viewBase.y, zoomFactor };

			baseLoc = new PointF((0.5f * width) / zoomFactor + zoomRect.left,
					(0.5f * (height - toolbarHeight)) / zoomFactor + zoomRect.top);

			if (level == DrawingSettings.ZOOM_IN) {
				// Each step multiplies or divides the zoom by 0.75. For example, 1.0 becomes 1.333
				// on zoom in and 0.75 on zoom out.
				zoomFactor = zoomFactor / 0.75f;
			} else {
				zoomFactor = zoomFactor * 0.75f;
			}

			viewBase.x = (int) (baseLoc.x - ((0.5f * width) / zoomFactor));
			viewBase.y = (int) (baseLoc.y - ((0.5f * (height - toolbarHeight)) / zoomFactor));

			zoomRect = new Rect(viewBase.x, viewBase.y, viewBase.x + width, viewBase.y + height);

			undo.addUndo(Undo.PANZOOM, -1, extra);
		}
	}

	/**
	 * Uses the same formula as the pinch preview, but commits it into viewBase. The undo entry
	 * keeps the zoom from the start of the pinch.
	 */
	private void endZoom(float x1, float y1, float x2, float y2) {

		float[] extra = { viewBase.x, viewBase.y, zoomConstants[0] };

		float r = math.Distance(x1, y1, x2, y2) / zoomConstants[1];

		zoomFactor = zoomConstants[0] * r;

		viewBase.x = (int) (baseLoc.x - ((dragLoc.x / zoomConstants[0]) / r));
		viewBase.y = (int) (baseLoc.y - ((dragLoc.y / zoomConstants[0]) / r));

		zoomRect = new Rect(viewBase.x, viewBase.y, viewBase.x + width, viewBase.y + height);

		undo.addUndo(Undo.PANZOOM, -1, extra);
	}

	/**
	 * Sets the view directly from stored values. Undo and redo use it for pan and zoom entries.
	 */
	private void undoPanZoom(float x, float y, float z) {

		viewBase.x = (int) x;
		viewBase.y = (int) y;
		zoomFactor = z;

		zoomRect = new Rect(viewBase.x, viewBase.y, viewBase.x + width, viewBase.y + height);

	}

	/**
	 * Starts from an inverted rect and widens it with every visible, non-erased element. Notes are
	 * padded by the note icon size. A camera image stretches the bounds from the origin to its
	 * pixel size. Returns null when nothing widened the rect, or when there are no elements and no
	 * image.
	 */
	private RectF findDrawingBounds() {

		RectF rec = null;
		int c = elements.size();

		if (c > 0) {

			rec = new RectF(100000f, 100000f, -100000f, -100000f);

			for (int i = 0; i < c; i++) {

				Element e = elements.get(i);
				if (!e.isErased && layers.getVisibility(e.layerIndex)
						&& !layers.getErased(e.layerIndex)) {

					if (e.elementType == Element.NOTES) { // note

						if (e.x[0] - bmpNote.getWidth() < rec.left) {
							rec.left = e.x[0] - bmpNote.getWidth();
						}
						if (e.x[0] + bmpNote.getWidth() > rec.right) {
							rec.right = e.x[0] + bmpNote.getWidth();
						}

						if (e.y[0] - bmpNote.getHeight() < rec.top) {
							rec.top = e.y[0] - bmpNote.getHeight();
						}
						if (e.y[0] + bmpNote.getHeight() > rec.bottom) {
							rec.bottom = e.y[0] + bmpNote.getHeight();
						}

					} else {
						RectF temp = e.getRectF(1f);
						if (temp.left < rec.left) {
							rec.left = temp.left;
						}
						if (temp.top < rec.top) {
							rec.top = temp.top;
						}
						if (temp.right > rec.right) {
							rec.right = temp.right;
						}
						if (temp.bottom > rec.bottom) {
							rec.bottom = temp.bottom;
						}
					}
				}
			}

			if (drawImage) {
				if (rec.left > 0) {
					rec.left = 0;
				}
				if (rec.top > 0) {
					rec.top = 0;
				}
				if (rec.right < cameraImage.getWidth()) {
					rec.right = cameraImage.getWidth();
				}
				if (rec.bottom < cameraImage.getHeight()) {
					rec.bottom = cameraImage.getHeight();
				}
			}
			if (rec.left > rec.right) { // every element is erased or hidden
				rec = null;
			}

		} else {

			if (drawImage) {
				rec = new RectF(0, 0, cameraImage.getWidth(), cameraImage.getHeight());
			}
		}

		return rec;
	}

	// this will draw the toolbar bitmap img
	private void drawToolbar() {

		dwgToolbar.drawPaint(paints.getFill(Paints.BLACK));

		// current layer color swatch
		dwgToolbar
				.drawRect(new Rect(LAYER * icons[0].getWidth(), 3, (LAYER * icons[0].getWidth())
						+ icons[0].getWidth(), 50), paints.getFill(layers.color()));

		for (int i = 0; i < TOOL_COUNT; i++) {

			if (i == currentTool) {
				dwgToolbar.drawBitmap(icons[i + TOOL_COUNT], icons[0].getWidth() * i, 0, null);
			} else {
				dwgToolbar.drawBitmap(icons[i], icons[0].getWidth() * i, 0, null);
			}

		}

		for (int i = 0; i < TOGGLE_COUNT; i++) {

			if (toggleOptions[i]) {
				dwgToolbar.drawBitmap(toggles[i + TOGGLE_COUNT], (i + TOOL_COUNT)
						* icons[0].getWidth(), 0, null);
			} else {
				dwgToolbar.drawBitmap(toggles[i], (i + TOOL_COUNT) * icons[0].getWidth(), 0, null);
			}

		}

	}

	/**
	 * Called for a held toolbar touch. The slot is taken from the touch-down point plus the
	 * committed offset. Only the layer, pan/zoom and three toggle slots have option screens. For
	 * other slots it returns false, appState stays TOOLBAR_DOWN, and the release then acts as a
	 * tap.
	 */
	private boolean displayToolOptions() {

		boolean ret = false;
		float x;

		x = baseLoc.x + toolbarOffset;
		x = (float) Math.floor(x / icons[0].getWidth());

		if (x == LAYER) {

			currentOptions = (int) x;
			ret = true;

			editor.putInt("SETTING_STATUS", DrawingSettings.DIRTY_SETTINGS);
			editor.commit();

			if (layers.isSimple) { // simple color

				Intent i = new Intent(context, ToolSettings.class);
				i.putExtra("LAYOUT_ID", R.layout.color_wheel);
				i.putExtra("IS_SIMPLE", true);
				context.startActivity(i);
			} else {

				layers.cacheLayers(context, false);
				context.startActivity(new Intent(context, LayerManager.class));
			}
		} else if (x == PANZOOM) {

			currentOptions = (int) x;
			ret = true;

			editor.putInt("SETTING_STATUS", DrawingSettings.DIRTY_SETTINGS);
			editor.commit();

			Intent i = new Intent(context, ToolSettings.class);
			i.putExtra("LAYOUT_ID", R.layout.zoom);
			context.startActivity(i);
		} else {
			if ((x - TOOL_COUNT) == ORTHO) {

				currentOptions = (int) x;
				ret = true;

				editor.putInt("SETTING_STATUS", DrawingSettings.DIRTY_SETTINGS);
				editor.commit();

				Intent intent = new Intent(context, ToolSettings.class);
				intent.putExtra("LAYOUT_ID", R.layout.settings_ortho);

				context.startActivity(intent);

			} else if ((x - TOOL_COUNT) == SNAP) {

				currentOptions = (int) x;
				ret = true;

				editor.putInt("SETTING_STATUS", DrawingSettings.DIRTY_SETTINGS);
				editor.commit();

				Intent intent = new Intent(context, ToolSettings.class);
				intent.putExtra("LAYOUT_ID", R.layout.settings_snap);

				context.startActivity(intent);

			} else if ((x - TOOL_COUNT) == GRID) {

				currentOptions = (int) x;

				ret = true;

				editor.putInt("SETTING_STATUS", DrawingSettings.DIRTY_SETTINGS);
				editor.commit();

				Intent intent = new Intent(context, ToolSettings.class);
				intent.putExtra("LAYOUT_ID", R.layout.settings_grid);

				context.startActivity(intent);

			}
		}

		return ret;
	}

	/**
	 * In simple mode, only the current color is read back. Otherwise, when the layer manager
	 * saved, its results are applied per index: existing layers are deleted or updated, and
	 * indexes past the current count are added. A visibility change is recorded for undo only when
	 * changeVisibility returns true.
	 */
	private void updateLayers() {

		int c;
		if (layers.isSimple) {
			layers.setByColor(settings.getInt("CURRENT_COLOR", 1));
		} else {
			if (settings.getInt("LAYER_ACTION", -1) == LayerManager.SAVE) { // modify
				c = settings.getInt("LAYER_COUNT", 0);

				if (c > 0) {
					for (int i = 0; i < c; i++) {
						if (i < layers.count()) {
							if (settings.getInt("LAYER_ACTION" + i, -1) == LayerManager.DELETE) { // delete!
								layers.changeErase(i, true);
								undo.addUndo(Undo.LAYERDELETE, i, null);
							} else {
								if (layers.changeVisibility(i,
										settings.getBoolean("LAYER_VISIBLE" + i, true))) {
									undo.addUndo(Undo.LAYERMODE, i, null);
								}
								layers.changeLineWidth(i, settings.getFloat("LAYER_WIDTH" + i, 1f));
								layers.changeLineType(i, settings.getInt("LAYER_LINETYPE" + i, 0));
								layers.changeColor(i, settings.getInt("LAYER_COLOR" + i, 1));
								layers.renameLayer(i, settings.getString("LAYER_NAME" + i,
										layers.getName(i)));
							}
						} else { // add
							layers.addLayer(settings.getString("LAYER_NAME" + i, "BLANK"), settings
									.getInt("LAYER_COLOR" + i, 1), settings.getFloat("LAYER_WIDTH"
									+ i, 1f), settings.getBoolean("LAYER_VISIBLE" + i, true),
									settings.getInt("LAYER_LINETYPE" + i, 0));
						}
					}
				}
			}
			layers.clearCache(context);
		}
	}

	/**
	 * Runs the steps that wait on time or on other activities: the splash timeout, the layer set
	 * dialog, the toolbar long press, and the results of option and help screens. Each wait polls
	 * the SETTING_STATUS preference.
	 */
	public void updateGame() {

		if (appState == LOADING) {

			// loadTime is set by the first splash frame, so with LOAD_DURATION 3 the splash ends
			// about 3000 ms after it first appears.
			if ((loadTime > 0)
					&& ((loadTime + LOAD_DURATION * 1000) < System.currentTimeMillis())) {

				if (settings.getBoolean("SHOW_LAYER_SET_DIALOG", true)) {

					appState = SHOW_LAYER_SET_DIALOG;
					editor.putInt("SETTING_STATUS", DrawingSettings.DIRTY_SETTINGS);
					editor.commit();

					context.startActivity(new Intent(context, LayerSetDialog.class));
				} else {
					// When the dialog is turned off, the saved layer set is applied directly and
					// drawing starts on layer 0.
					setupLayers(settings.getInt("LAYER_SET", 1));
					readSettings(LAYER);
					layers.currentLayer = 0;
					editor.putInt("CURRENT_COLOR", 0);
					appState = IDLE;
					isReady = true;
				}

			}
		} else if (appState == SHOW_LAYER_SET_DIALOG) {

			// The dialog writes UPDATED_SETTINGS once it has stored its choice. Setting
			// CURRENT_SETTINGS afterwards keeps that result from being handled twice.
			if (settings.getInt("SETTING_STATUS", DrawingSettings.DIRTY_SETTINGS) == DrawingSettings.UPDATED_SETTINGS) {

				setupLayers(settings.getInt("LAYER_SET", 1));
				readSettings(LAYER);

				editor.putInt("SETTING_STATUS", DrawingSettings.CURRENT_SETTINGS);
				editor.commit();

				appState = IDLE;
				isReady = true;
			}
		} else {

			if (isReady) {

				// A toolbar touch held for TOOLBAR_OPTIONS_TIME without a release or a scroll
				// opens the slot's option screen.
				if ((appState == TOOLBAR_DOWN)
						&& ((System.currentTimeMillis() - toolbarDownStart) >= TOOLBAR_OPTIONS_TIME)) {

					if (displayToolOptions()) {
						appState = TOOLBAR_OPTIONS;
					}

				} else if (appState == TOOLBAR_OPTIONS) {

					if (settings.getInt("SETTING_STATUS", DrawingSettings.DIRTY_SETTINGS) == DrawingSettings.UPDATED_SETTINGS) { // check for
																		// options
																		// changes

						readSettings(currentOptions);
						if (currentOptions == LAYER) {
							updateLayers();
						}

						drawToolbar();

						editor.putInt("SETTING_STATUS", DrawingSettings.CURRENT_SETTINGS);
						editor.commit();

						appState = IDLE;

						if (currentOptions == ANDTEXT) {
							// TEXT_CANCEL, written by a cancelled dialog, and an absent key (it is
							// removed after each use below) both mean the dialog was cancelled.
							if (DrawingSettings.TEXT_CANCEL.equals(settings.getString("TEXT_STRING", DrawingSettings.TEXT_CANCEL))) { // cancel

								appState = IDLE;
								changeTool(lastTool); //restore last tool
							} else {
								// With a text element selected, the old text and height are
								// recorded, then replaced. Without one, a new text element waits
								// in DOTEXT1 for the touch that places it.
								if (selectedElement > -1) { // user selected element
									
									undo.addUndo(Undo.TEXTEDIT, selectedElement, elements.get(selectedElement).txtString, elements.get(selectedElement).txtHeight);
									
									elements.get(selectedElement).txtString = settings.getString("TEXT_STRING", "TEXT");
									elements.get(selectedElement).txtHeight = settings.getFloat("TEXT_HEIGHT", 20f);
									
									appState = IDLE;
									changeTool(lastTool); //restore last tool
								} else { // set next click location
									
									currentElement = new Element(Element.ANDTEXT, layers.currentLayer);
									currentElement.txtHeight = settings.getFloat("TEXT_HEIGHT", 20f);
									currentElement.txtString = settings.getString("TEXT_STRING", "TEXT");
									dragLoc = new PointF(0, 0);
									appState = DOTEXT1;
									statusBarMsg = "点击或拖动文本对象到地方";
								}
							}

							// Removing the key makes a later dialog that writes nothing read as
							// cancelled.
							editor.remove("TEXT_STRING");
							editor.commit();
							
						} else if (currentOptions == NOTES) {
							if (DrawingSettings.TEXT_CANCEL.equals(settings.getString("TEXT_STRING", DrawingSettings.TEXT_CANCEL))) { // cancel

								appState = IDLE;
								changeTool(lastTool); //restore last tool
							} else {
								if (selectedElement > -1) { // user selected element
									
									undo.addUndo(Undo.TEXTEDIT, selectedElement, elements.get(selectedElement).txtString, 0f);
									
									elements.get(selectedElement).txtString = settings.getString("TEXT_STRING", "TEXT");
									
									appState = IDLE;
									changeTool(lastTool); //restore last tool
								} else { // set next click location
									
									currentElement = new Element(Element.NOTES, layers.currentLayer);
									currentElement.txtString = settings.getString("TEXT_STRING", "TEXT");
									dragLoc = new PointF(0, 0);
									appState = DONOTES1;
									statusBarMsg = "点击或拖动注释图标到地方";
								}
							}

							editor.remove("TEXT_STRING");
							editor.commit();
							
						} else if (currentOptions == PANZOOM) {

							// ZOOM_TO holds the chosen zoom level. It is removed after use, so a
							// later cancel falls back to ZOOM_CANCEL.
							int i = settings.getInt("ZOOM_TO", DrawingSettings.ZOOM_CANCEL);
							if (i != DrawingSettings.ZOOM_CANCEL) {
								doZoom(i);
							}

							editor.remove("ZOOM_TO");
							editor.commit();
						}
					}
				} else if (appState == SHOW_HELP) {

					// The help dialog reports back the same way. The tip setting is reread because
					// the dialog can turn tips off.
					if (settings.getInt("SETTING_STATUS", DrawingSettings.DIRTY_SETTINGS) == DrawingSettings.UPDATED_SETTINGS) { // check for
																		// options
																		// changes

						showTips = settings.getBoolean("SHOW_TIPS", true);

						editor.putInt("SETTING_STATUS", DrawingSettings.CURRENT_SETTINGS);
						editor.commit();

						appState = IDLE;
					}

				}

			}

		}

	}

	// this will handle on screen rendering
	public void onDraw(Canvas canvas, float interpolation) {
		int selected;

		// The splash is drawn while loading, and its first frame starts the load timer. Otherwise
		// the frame is built in layers: background, camera image, grid, stored elements, the shape
		// being edited, selection handles, snap marker, toolbar, then status bar.
		if (appState == LOADING) {

			if (loadTime == 0) {
				loadTime = System.currentTimeMillis();
			}

			canvas.drawPaint(paints.getFill(Paints.BLACK));
			canvas.drawBitmap(bmpLoading, (0.5f * width) - (0.5f * bmpLoading.getWidth()),
					(0.5f * height) - (0.5f * bmpLoading.getHeight()), null);

			// put version in bottom right corner
			Rect r = Paints.getTextBounds(20, getResources().getString(R.string.version),
					Paint.Align.CENTER);
			canvas.drawText(getResources().getString(R.string.version), width
					- r.width() - 10, height - r.height() - 10,
					paints.getText(Paints.WHITE, 20, Paint.Align.CENTER));

		} else {

			if (isReady) {

				canvas.drawPaint(paints.getFill(Paints.BLACK));

				// draw camera image
				if (drawImage && layers.getVisibility("CAMERA IMAGE")
						&& !layers.getErased("CAMERA IMAGE")) {

					// The photo's pixels are treated as drawing units: scaled by zoom, then
					// shifted so that zoomRect's corner lands at the screen origin.
					Matrix m = new Matrix();
					m.postScale(zoomFactor, zoomFactor);
					m.postTranslate(zoomRect.left * -1 * zoomFactor, zoomRect.top * -1 * zoomFactor);
					
					if (cameraImage != null) {
						canvas.drawBitmap(cameraImage, m, null);
					} else {
						Log.e("error", "cameraImage is null");
					}
				}

				// draw grid
				if (toggleOptions[GRID]) {

					// Grid spacing in screen pixels. Under 5 pixels the grid is skipped. The first
					// line's offset is (-left * zoom) mod spacing: with left 30, zoom 1 and
					// spacing 20, lines start at -10, which is drawing x 20.
					float gd = gridDensity * zoomFactor;

					if (gd >= 5) {

						currentPaint = paints.getContinuous(Paints.DARK_GRAY, 1f);

						float s = (0 - zoomRect.left) * zoomFactor;
						s = s % gd;

						for (float i = s; i < width; i += gd) {
							canvas.drawLine(i, 0, i, height, currentPaint);
						}

						s = ((0 - zoomRect.top) * zoomFactor) % gd;

						// Horizontal grid lines stop above the toolbar.
						for (float i = s; i < (height - toolbarHeight); i += gd) {
							canvas.drawLine(0, i, width, i, currentPaint);
						}

					}
				}

				// draw elements
				if (elements.size() > 0) {

					int c = elements.size();

					for (int i = 0; i < c; i++) {

						Element e = elements.get(i);

						// The paint comes from the element's layer. A selected element other than
						// text gets the selection paint; selected text is marked with a box around
						// it instead.
						currentPaint = paints.getStroke(layers.getColor(e.layerIndex),
								layers.getLineWidth(e.layerIndex),
								layers.getLineType(e.layerIndex));

						if ((selectedElement == i) && (e.elementType != Element.ANDTEXT)) {
							currentPaint = paints.getSelected(layers.getColor(e.layerIndex),
									layers.getLineWidth(e.layerIndex));
						}

						if (!e.isErased && layers.getVisibility(e.layerIndex) && !layers.getErased(e.layerIndex)) {

							if (e.elementType == Element.LINE) { // line
								canvas.drawLine((e.x[0] - zoomRect.left) * zoomFactor,
										(e.y[0] - zoomRect.top) * zoomFactor,
										(e.x[1] - zoomRect.left) * zoomFactor,
										(e.y[1] - zoomRect.top) * zoomFactor, currentPaint);
							} else if (e.elementType == Element.RECTANGLE) { // rectangle
								// getRectF returns the shape already scaled by zoom, so only the
								// zoomRect corner, scaled by zoom, is subtracted.
								RectF rec = e.getRectF(zoomFactor);
								rec.offset(zoomRect.left * -1 * zoomFactor, zoomRect.top * -1 * zoomFactor);
								canvas.drawRect(rec, currentPaint);
							} else if (e.elementType == Element.ELLIPSE) { // ellipse
								RectF rec = e.getRectF(zoomFactor);
								rec.offset(zoomRect.left * -1 * zoomFactor, zoomRect.top * -1 * zoomFactor);
								canvas.drawOval(rec, currentPaint);
							} else if (e.elementType == Element.CIRCLE) { // circle
								canvas.drawCircle((e.x[0] - zoomRect.left) * zoomFactor,
										(e.y[0] - zoomRect.top) * zoomFactor, e.getRadius()
												* zoomFactor, currentPaint);
							} else if (e.elementType == Element.ANDTEXT) { // text

								if (selectedElement == i) {
									Rect rec = Paints.getTextBounds(e.txtHeight * zoomFactor, e.txtString, Paint.Align.CENTER);
									rec.offset(
											(int) ((e.x[0] - zoomRect.left) * zoomFactor - (rec
													.width() * 0.5f)), (int) ((e.y[0] - zoomRect.top) * zoomFactor));
									rec.inset(-10, -10);

									canvas.drawRect(rec, paints.getHidden(Paints.MAGENTA, 2f));
								}

								canvas.drawText(e.txtString, (e.x[0] - zoomRect.left) * zoomFactor,
										(e.y[0] - zoomRect.top) * zoomFactor, paints.getText(
												layers.getColor(e.layerIndex), e.txtHeight
														* zoomFactor, Paint.Align.CENTER));
							} else if (e.elementType == Element.ARC) { // arc

								// Arcs whose points give no rect are skipped. endArc keeps such
								// arcs out of the set.
								RectF rec = e.getRectF(zoomFactor);
								if (rec != null) {
									rec.offset(zoomRect.left * -1 * zoomFactor, zoomRect.top * -1
											* zoomFactor);
									float[] ang = e.getArcAngles();
									canvas.drawArc(rec, ang[0], ang[1], false, currentPaint);
								}
							} else if (e.elementType == Element.NOTES) { // note

								if (selectedElement == i) {
									Rect rec = new Rect(0, 0, bmpNote.getWidth(), bmpNote
											.getHeight());
									rec.offset((int) ((e.x[0] - zoomRect.left) * zoomFactor - (rec
											.width() * 0.5f)), (int) ((e.y[0] - zoomRect.top)
											* zoomFactor - (rec.height() * 0.5f)));
									rec.inset(-10, -10);

									canvas.drawRect(rec, paints.getHidden(Paints.MAGENTA, 2f));
								}

								canvas.drawBitmap(bmpNote, (e.x[0] - zoomRect.left) * zoomFactor
										- (bmpNote.getWidth() * 0.5f), (e.y[0] - zoomRect.top)
										* zoomFactor - (bmpNote.getHeight() * 0.5f), null);
							}

						}

					}
				}

				// draw current or selected element
				if ((appState == DOLINE) || (appState == MOVELINE)) {

					canvas.drawLine((currentElement.x[0] - zoomRect.left) * zoomFactor
							+ dragLoc.x, (currentElement.y[0] - zoomRect.top) * zoomFactor
							+ dragLoc.y, (currentElement.x[1] - zoomRect.left) * zoomFactor
							+ dragLoc.x, (currentElement.y[1] - zoomRect.top) * zoomFactor
							+ dragLoc.y, paints.getStroke(layers.color(), layers.lineWidth(),
							layers.lineType()));

				} else if ((appState == DORECTANGLE) || (appState == MOVERECTANGLE)) {

					RectF rec = currentElement.getRectF(zoomFactor);
					rec.offset(zoomRect.left * -1 * zoomFactor + dragLoc.x, zoomRect.top * -1
							* zoomFactor + dragLoc.y);
					canvas.drawRect(rec,
							paints.getStroke(layers.color(), layers.lineWidth(), layers.lineType()));

				} else if ((appState == DOCIRCLE) || (appState == MOVECIRCLE)) {

					canvas.drawCircle((currentElement.x[0] - zoomRect.left) * zoomFactor
							+ dragLoc.x, (currentElement.y[0] - zoomRect.top) * zoomFactor
							+ dragLoc.y,
							currentElement.getRadius() * zoomFactor,
							paints.getStroke(layers.color(), layers.lineWidth(), layers.lineType()));

				} else if ((appState == DOELLIPSE) || (appState == MOVEELLIPSE)) {

					RectF rec = currentElement.getRectF(zoomFactor);
					rec.offset(zoomRect.left * -1 * zoomFactor + dragLoc.x, zoomRect.top * -1
							* zoomFactor + dragLoc.y);
					canvas.drawOval(rec,
							paints.getStroke(layers.color(), layers.lineWidth(), layers.lineType()));

				} else if ((appState == DOTEXT2) || (appState == MOVETEXT)) {

					canvas.drawText(currentElement.txtString, (currentElement.x[0] - zoomRect.left)
							* zoomFactor + dragLoc.x, (currentElement.y[0] - zoomRect.top)
							* zoomFactor + dragLoc.y, paints.getText(layers.color(),
							currentElement.txtHeight * zoomFactor, Paint.Align.CENTER));
				} else if ((appState == DONOTES2) || (appState == MOVENOTES)) {

					canvas.drawBitmap(bmpNote, (currentElement.x[0] - zoomRect.left) * zoomFactor
							- (bmpNote.getWidth() * 0.5f) + dragLoc.x, (currentElement.y[0]
							- zoomRect.top)
							* zoomFactor - (bmpNote.getHeight() * 0.5f) + dragLoc.y, null);
				} else if (appState == DOARCP2) {

					canvas.drawCircle((currentElement.x[0] - zoomRect.left) * zoomFactor
							+ dragLoc.x, (currentElement.y[0] - zoomRect.top) * zoomFactor
							+ dragLoc.y, handleSize, paints.getContinuous(Paints.BRIGHT_GREEN, 2f));

				} else if (appState == DOARCP3) {

					canvas.drawLine((currentElement.x[0] - zoomRect.left) * zoomFactor
							+ dragLoc.x, (currentElement.y[0] - zoomRect.top) * zoomFactor
							+ dragLoc.y, (currentElement.x[1] - zoomRect.left) * zoomFactor
							+ dragLoc.x, (currentElement.y[1] - zoomRect.top) * zoomFactor
							+ dragLoc.y, paints.getStroke(layers.color(), layers.lineWidth(),
							layers.lineType()));

					canvas.drawCircle((currentElement.x[0] - zoomRect.left) * zoomFactor
							+ dragLoc.x, (currentElement.y[0] - zoomRect.top) * zoomFactor
							+ dragLoc.y, handleSize, paints.getContinuous(Paints.BRIGHT_GREEN, 2f));

					canvas.drawCircle((currentElement.x[1] - zoomRect.left) * zoomFactor
							+ dragLoc.x, (currentElement.y[1] - zoomRect.top) * zoomFactor
							+ dragLoc.y, handleSize, paints.getContinuous(Paints.BRIGHT_GREEN, 2f));

				} else if ((appState == DOARCP4) || (appState == MOVEARC)) {

					RectF rec = currentElement.getRectF(zoomFactor);
					if (rec != null) {

						rec.offset(zoomRect.left * -1 * zoomFactor + dragLoc.x, zoomRect.top * -1
								* zoomFactor + dragLoc.y);
						float[] ang = currentElement.getArcAngles();
						canvas.drawArc(rec, ang[0], ang[1], false,
								paints.getStroke(layers.color(), layers.lineWidth(),
										layers.lineType()));

						if (appState == DOARCP4) {

							canvas.drawCircle((currentElement.x[0] - zoomRect.left)
									* zoomFactor + dragLoc.x, (currentElement.y[0] - zoomRect.top)
									* zoomFactor + dragLoc.y, handleSize, paints
									.getContinuous(Paints.BRIGHT_GREEN, 2f));

							canvas.drawCircle((currentElement.x[1] - zoomRect.left)
									* zoomFactor + dragLoc.x, (currentElement.y[1] - zoomRect.top)
									* zoomFactor + dragLoc.y, handleSize, paints
									.getContinuous(Paints.BRIGHT_GREEN, 2f));

						}

					}

				} else if ((appState == MODIFYLINE) || (appState == MODIFYARC) || (appState == MODIFYELLIPSE)
						|| (appState == MODIFYRECTANGLE) || (appState == MODIFYCIRCLE)) {

					// During a line reshape, only the grabbed end follows the finger.
					if ((appState == MODIFYLINE)) {

						if (selectedHandle == 0) {

							canvas.drawLine((currentElement.x[0] - zoomRect.left) * zoomFactor
									+ dragLoc.x, (currentElement.y[0] - zoomRect.top) * zoomFactor
									+ dragLoc.y, (currentElement.x[1] - zoomRect.left) * zoomFactor,
									(currentElement.y[1] - zoomRect.top) * zoomFactor, paints
											.getStroke(layers.color(), layers.lineWidth(), layers
													.lineType()));
						} else { // selectedHandle == 1

							canvas.drawLine((currentElement.x[0] - zoomRect.left) * zoomFactor,
									(currentElement.y[0] - zoomRect.top) * zoomFactor, (currentElement.x[1] - zoomRect.left)
											* zoomFactor + dragLoc.x, (currentElement.y[1] - zoomRect.top) * zoomFactor
											+ dragLoc.y, paints.getStroke(layers.color(), layers
											.lineWidth(), layers.lineType()));

						}
					} else if (appState == MODIFYRECTANGLE) {

						RectF rec = currentElement.getRectF(zoomFactor);
						rec.offset(zoomRect.left * -1 * zoomFactor, zoomRect.top * -1 * zoomFactor);
						canvas.drawRect(rec, paints.getStroke(layers.color(), layers.lineWidth(), layers
								.lineType()));

					} else if (appState == MODIFYELLIPSE) {

						RectF rec = currentElement.getRectF(zoomFactor);
						rec.offset(zoomRect.left * -1 * zoomFactor, zoomRect.top * -1 * zoomFactor);
						canvas.drawOval(rec, paints.getStroke(layers.color(), layers.lineWidth(), layers
								.lineType()));

					} else if (appState == MODIFYCIRCLE) {

						// The circle preview's radius is the distance from its center to the
						// finger, both in screen pixels.
						canvas.drawCircle((currentElement.x[0] - zoomRect.left) * zoomFactor,
								(currentElement.y[0] - zoomRect.top) * zoomFactor, math.Distance(
										(currentElement.x[0] - zoomRect.left) * zoomFactor,
										(currentElement.y[0] - zoomRect.top) * zoomFactor,
										(baseLoc.x + dragLoc.x), (baseLoc.y + dragLoc.y)), paints
										.getStroke(layers.color(), layers.lineWidth(), layers
												.lineType()));

					} else if (appState == MODIFYARC) {

						RectF rec = currentElement.getRectF(zoomFactor);
						if (rec != null) {

							rec.offset(zoomRect.left * -1 * zoomFactor, zoomRect.top * -1
									* zoomFactor);
							float[] ang = currentElement.getArcAngles();
							canvas.drawArc(rec, ang[0], ang[1], false, paints.getStroke(layers
									.color(), layers.lineWidth(), layers.lineType()));

						}

					}
				} else if ((currentTool == SELECTION) && ((selected = selectedElement) > -1)
						&& (selectedHandle == -1)) {

					Element e = elements.get(selected); // the touch thread may reset selectedElement

					if (e.elementType == Element.LINE) { // line

						canvas.drawCircle((e.x[0] - zoomRect.left) * zoomFactor, (e.y[0] - zoomRect.top) * zoomFactor,
								handleSize, paints.getContinuous(Paints.BRIGHT_GREEN, 2f));
						canvas.drawCircle((e.x[1] - zoomRect.left) * zoomFactor, (e.y[1] - zoomRect.top) * zoomFactor,
								handleSize, paints.getContinuous(Paints.BRIGHT_GREEN, 2f));

						canvas.drawCircle(((e.x[0] + e.x[1]) * 0.5f - zoomRect.left) * zoomFactor,
								((e.y[0] + e.y[1]) * 0.5f - zoomRect.top) * zoomFactor, handleSize, paints
										.getContinuous(Paints.MAGENTA, 2f));

					} else if (e.elementType == Element.RECTANGLE) { // rectangle

						canvas.drawCircle((e.x[0] - zoomRect.left) * zoomFactor, (e.y[0] - zoomRect.top) * zoomFactor,
								handleSize, paints.getContinuous(Paints.BRIGHT_GREEN, 2f));
						canvas.drawCircle((e.x[1] - zoomRect.left) * zoomFactor, (e.y[1] - zoomRect.top) * zoomFactor,
								handleSize, paints.getContinuous(Paints.BRIGHT_GREEN, 2f));

						canvas.drawCircle(((e.x[0] + e.x[1]) * 0.5f - zoomRect.left) * zoomFactor,
								((e.y[0] + e.y[1]) * 0.5f - zoomRect.top) * zoomFactor, handleSize, paints
										.getContinuous(Paints.MAGENTA, 2f));

						canvas.drawCircle((e.x[0] - zoomRect.left) * zoomFactor, (e.y[1] - zoomRect.top) * zoomFactor,
								handleSize, paints.getContinuous(Paints.BRIGHT_GREEN, 2f));
						canvas.drawCircle((e.x[1] - zoomRect.left) * zoomFactor, (e.y[0] - zoomRect.top) * zoomFactor,
								handleSize, paints.getContinuous(Paints.BRIGHT_GREEN, 2f));

					} else if (e.elementType == Element.CIRCLE) { // circle

						canvas.drawCircle((e.x[0] - zoomRect.left) * zoomFactor, (e.y[0] - zoomRect.top) * zoomFactor,
								handleSize, paints.getContinuous(Paints.MAGENTA, 2f));
						canvas.drawCircle((e.x[0] - e.getRadius() - zoomRect.left) * zoomFactor,
								(e.y[0] - zoomRect.top) * zoomFactor, handleSize, paints
										.getContinuous(Paints.BRIGHT_GREEN, 2f));
						canvas.drawCircle((e.x[0] + e.getRadius() - zoomRect.left) * zoomFactor,
								(e.y[0] - zoomRect.top) * zoomFactor, handleSize, paints
										.getContinuous(Paints.BRIGHT_GREEN, 2f));
						canvas.drawCircle((e.x[0] - zoomRect.left) * zoomFactor,
								(e.y[0] - e.getRadius() - zoomRect.top) * zoomFactor, handleSize, paints
										.getContinuous(Paints.BRIGHT_GREEN, 2f));
						canvas.drawCircle((e.x[0] - zoomRect.left) * zoomFactor,
								(e.y[0] + e.getRadius() - zoomRect.top) * zoomFactor, handleSize, paints
										.getContinuous(Paints.BRIGHT_GREEN, 2f));

					} else if (e.elementType == Element.ARC) { // arc

						canvas.drawCircle((e.x[0] - zoomRect.left) * zoomFactor, (e.y[0] - zoomRect.top) * zoomFactor,
								handleSize, paints.getContinuous(Paints.BRIGHT_GREEN, 2f));
						canvas.drawCircle((e.x[1] - zoomRect.left) * zoomFactor, (e.y[1] - zoomRect.top) * zoomFactor,
								handleSize, paints.getContinuous(Paints.BRIGHT_GREEN, 2f));
						canvas.drawCircle((e.x[2] - zoomRect.left) * zoomFactor, (e.y[2] - zoomRect.top) * zoomFactor,
								handleSize, paints.getContinuous(Paints.BRIGHT_GREEN, 2f));
						canvas.drawCircle((e.x[3] - zoomRect.left) * zoomFactor, (e.y[3] - zoomRect.top) * zoomFactor,
								handleSize, paints.getContinuous(Paints.MAGENTA, 2f));

					} else if (e.elementType == Element.ELLIPSE) { // ellipse

						canvas.drawCircle((e.x[0] - zoomRect.left) * zoomFactor, (e.y[0] - zoomRect.top) * zoomFactor,
								handleSize, paints.getContinuous(Paints.BRIGHT_GREEN, 2f));
						canvas.drawCircle((e.x[1] - zoomRect.left) * zoomFactor, (e.y[1] - zoomRect.top) * zoomFactor,
								handleSize, paints.getContinuous(Paints.BRIGHT_GREEN, 2f));

						canvas.drawCircle(((e.x[0] + e.x[1]) * 0.5f - zoomRect.left) * zoomFactor,
								((e.y[0] + e.y[1]) * 0.5f - zoomRect.top) * zoomFactor, handleSize, paints
										.getContinuous(Paints.MAGENTA, 2f));

						canvas.drawCircle((e.x[0] - zoomRect.left) * zoomFactor, (e.y[1] - zoomRect.top) * zoomFactor,
								handleSize, paints.getContinuous(Paints.BRIGHT_GREEN, 2f));
						canvas.drawCircle((e.x[1] - zoomRect.left) * zoomFactor, (e.y[0] - zoomRect.top) * zoomFactor,
								handleSize, paints.getContinuous(Paints.BRIGHT_GREEN, 2f));

					} else if ((e.elementType == Element.ANDTEXT)
							|| (e.elementType == Element.NOTES)) { // text or note

						canvas.drawCircle((e.x[0] - zoomRect.left) * zoomFactor, (e.y[0] - zoomRect.top) * zoomFactor,
								handleSize, paints.getContinuous(Paints.MAGENTA, 2f));
					}
				}

				// draw node
				if ((nodeCenter.x > -1) && (appState != IDLE)) {
					canvas.drawCircle((nodeCenter.x - zoomRect.left) * zoomFactor,
							(nodeCenter.y - zoomRect.top) * zoomFactor, snapSize, paints
									.getContinuous(Paints.RED, 1f));
				}

				// draw toolbar or status
				canvas.drawBitmap(bmpToolbar, toolbarRect, toolbarView, null);

				// draw status bar, at the bottom or the top of the screen, unless it is hidden
				if (statusBarLoc != DrawingSettings.STATUS_BAR_HIDDEN) {
					// The status strip is a third of the toolbar's height: with a 72-pixel toolbar
					// it is 24 pixels, at the top of the screen or over the bottom of the toolbar.
					int bottom = (statusBarLoc == DrawingSettings.STATUS_BAR_TOP) ? toolbarHeight / 3 : height;
					canvas.drawRect(0, bottom - (toolbarHeight / 3), width, bottom, paints.getFill(Paints.BLACK));
					// The status text sits in the strip, over the fill just painted; at the bottom,
					// the strip is the bottom third of the toolbar.
					canvas.drawText(statusBarMsg, 5, bottom - (toolbarHeight * 0.08f), paints
							.getText(1, (toolbarHeight * 0.2f), Paint.Align.LEFT));
				}

			}

		}

	}

	/**
	 * The current view is saved with the drawing, and savedFileName takes the name writeACD
	 * returns. A camera photo is kept beside the drawing under the same name with .jpg.
	 */
	public void saveFile(String fileName) {
		float[] zoom = { viewBase.x, viewBase.y, zoomFactor };
		String oldFile = savedFileName;
		savedFileName = Output.writeACD(fileName, layers, elements, zoom, drawImage);
		
		if (drawImage) {
			if (oldFile == "") {
				Output.renameFile(".net.mitatia/andcad/temp.jpg", savedFileName.replace(".acd", ".jpg"));
			} else if (!oldFile.equals(savedFileName)) { // saved under the same name: the photo stays
				Output.renameFile(oldFile.replace(".acd", ".jpg"), savedFileName.replace(".acd", ".jpg"));
			}
		} else {
			Output.deleteFile(savedFileName.replace(".acd", ".jpg"));
		}
		
	}

	/**
	 * Adds the .dxf extension when it is missing. Only layers and elements are exported.
	 */
	public void saveDXF(String fileName) {
		if (!fileName.endsWith(".dxf")) {
			fileName = fileName + ".dxf";
		}
		Output.writeDXF(fileName, layers, elements);
		statusBarMsg = "DXF 导出完成";
	}

	/**
	 * Both sets are replaced before reading. A failed import therefore leaves an empty drawing
	 * with default layers and an error status message.
	 */
	public void openDXF(String fileName) {

		elements = new ElementSet();
		layers = new LayerSet();
		String[] fileData = Output.readDXF(fileName);
		if (fileData != null) {
			elements = Output.readDXFElements(fileData[1]);
			if (elements == null) {
				statusBarMsg = "读取错误 " + fileName + ", 或者文件太大。";
				elements = new ElementSet();
			} else {
				statusBarMsg = "导入 DXF：" + fileName + " 成功完成";
			}
		} else {
			statusBarMsg = "试图导入发生错误 " + fileName + ".";
		}
	}

	/**
	 * Reads the whole file into one buffer, then parses the header, layer and element sections
	 * between their markers. Each section is parsed only when both of its markers are found; a
	 * missing section keeps the current data. An exception during the read or the parse shows an
	 * invalid-file toast.
	 */
	public void openFile(String fileName) {

		try {
			File root = Environment.getExternalStorageDirectory();
			if (root.canRead()) {
				if (!fileName.endsWith(".acd")) {
					fileName = fileName + ".acd";
				}
				File f = new File(root, ".net.mitatia/andcad/" + fileName);
				FileReader r = new FileReader(f);
				char[] buf = new char[(int) f.length()];
				r.read(buf);
				r.close();
				String s = new String(buf);
				
				int start = s.indexOf("[START HEADER]");
				int end = s.indexOf("[END HEADER]");
				if ((start > -1) && (end > -1)) {
					readHeader(s.substring(start, end));
				}
				start = s.indexOf("[START LAYERS]");
				end = s.indexOf("[END LAYERS]");
				if ((start > -1) && (end > -1)) {
					layers = new LayerSet(s.substring(start, end));
					// The loaded current layer is stored without a commit, so it is saved by the
					// next commit on this editor.
					editor.putInt("CURRENT_COLOR", layers.currentLayer);
				}
				start = s.indexOf("[START ELEMENTS]");
				end = s.indexOf("[END ELEMENTS]");
				if ((start > -1) && (end > -1)) {
					elements = new ElementSet(s.substring(start, end));
				}
				statusBarMsg = fileName + " 成功打开。";
				savedFileName = ".net.mitatia/andcad/" + fileName;
			} else {
				Log.d("debug", "不能读取");
			}
		} catch (IOException e) {
			Log.e("debug", "不能读取文件 " + e.getMessage());
			Toast.makeText(context, "无效或损坏的文件。", Toast.LENGTH_LONG).show();
		} catch (Exception x) {
			Log.e("debug", "不能读取文件 " + x.getMessage());
			Toast.makeText(context, "无效或损坏的文件。", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Each tag is followed on the next lines by its values: [VIEWBASE] by x, y and zoom, and
	 * [CAMERA IMAGE] by the photo's path.
	 */
	private void readHeader(String headerInfo) {

		String[] s = headerInfo.split("\n");

		for (int i = 0; i < s.length; i++) {
			if (s[i].compareToIgnoreCase("[VIEWBASE]") == 0) {
				viewBase.x = (int) Float.parseFloat(s[i + 1]);
				viewBase.y = (int) Float.parseFloat(s[i + 2]);
				zoomFactor = Float.parseFloat(s[i + 3]);
				zoomRect = new Rect(viewBase.x, viewBase.y, (int) (((float) width + viewBase.x) / zoomFactor), (int) (((float) height + viewBase.y) / zoomFactor));
				i += 3; // skip the values just read
			} else if (s[i].compareToIgnoreCase("[CAMERA IMAGE]") == 0) {
				drawImage = true;
				cameraImage = Output.readCameraImage(s[i + 1]);

				i += 1; // skip the value just read
			}

		}

	}

	/**
	 * Sets SHOW_HELP and a dirty SETTING_STATUS before starting the dialog. updateGame then waits
	 * for the dialog to report back, and callers check for SHOW_HELP before returning to IDLE.
	 */
	private void showTipWindow(int layout) {

		Intent i = new Intent(context, HelpDialog.class);
		i.putExtra("LAYOUT_ID", layout);

		editor.putInt("SETTING_STATUS", DrawingSettings.DIRTY_SETTINGS);
		editor.commit();
		appState = SHOW_HELP;

		context.startActivity(i);
	}

	/**
	 * Before the view is ready, no changes are reported.
	 */
	public boolean hasChanges() {

		if (isReady) {
			return undo.hasChanges();
		} else {
			return false;
		}
	}

	public boolean simpleLayers() {

		return layers.isSimple;
	}

	/**
	 * Puts appState into a value that updateGame does not handle. It stays there until
	 * cameraComplete sets IDLE.
	 */
	public void setupCamera() {
		appState = CAMERACAPTURE;
	}
	
	/**
	 * A taken photo is loaded, copied beside an already saved drawing, and placed on a new layer
	 * for camera images. An undo entry can then hide it. Both outcomes return to IDLE.
	 */
	public void cameraComplete(boolean didTake) {
	 	
		if (didTake) {
			drawImage = true;
			cameraImage = Output.readCameraImage(".net.mitatia/andcad/temp.jpg");
			if (savedFileName != "") {
				Output.renameFile(".net.mitatia/andcad/temp.jpg", savedFileName.replace(".acd", ".jpg"));
			}
			layers.addLayer("CAMERA IMAGE", Paints.WHITE, 1f, true, Paints.CONTINUOUS);
			statusBarMsg = "相机捕获添加到像机图像图层";
			undo.addUndo(Undo.CAMERAIMAGE, -1, null);
		} else {
			statusBarMsg = "像机捕获中止";
		}

		appState = IDLE;
	}
}
