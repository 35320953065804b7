/*
 * Shows one of several settings screens, chosen by an intent extra, and links its buttons, back
 * key and touches to the "DRAWING_SETTINGS" preferences. onCreate picks the layout from
 * "LAYOUT_ID" and wires the buttons, init loads the current values into the widgets, and onClick,
 * onKeyDown and onTouchEvent write the user's choice back and close the activity. Each path that
 * saves or cancels also writes SETTING_STATUS as UPDATED_SETTINGS, while the non-simple color
 * wheel returns its pick as an activity result instead. saveSettings checks the grid, snap and
 * text fields and keeps the screen open when input is refused.
 */
package net.mitatia.andcad;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import net.mitatia.common.math;

/**
 * Settings Activity for The AndCAD application.
 * Init method finds and displays the appropriate view and items.
 * The OnClick listener waits for user response and saves
 * changes to the SharedPrefs object.
 * 
 */
public class ToolSettings extends Activity implements View.OnClickListener {

	
	/**
	 * Opened in init in private mode; every save, cancel, zoom and color path edits through it, so
	 * init must run before any of them.
	 */
	private SharedPreferences settings;
	/**
	 * Layout resource chosen in onCreate; each method branches on it to decide which widgets exist
	 * and which keys are read or written.
	 */
	private int layoutID;
	/**
	 * Only read for the color wheel: true stores the pick as CURRENT_COLOR, false returns it to
	 * the caller in the result intent.
	 */
	private boolean isSimple;

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because Android refuses window features once the
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        Intent in = getIntent();
        // With no LAYOUT_ID extra the grid settings screen is shown.
        layoutID = in.getIntExtra("LAYOUT_ID", R.layout.settings_grid);
        setContentView(layoutID);
        
        // The color wheel gets only a cancel button, since touching the wheel makes the choice;
        // the zoom screen has no OK or Cancel, and each zoom button saves and closes at once.
        if(layoutID == R.layout.color_wheel){
        	// A missing IS_SIMPLE extra means simple mode, where the color goes into preferences.
        	isSimple = in.getBooleanExtra("IS_SIMPLE", true);
        	findViewById(R.id.btnCancel).setOnClickListener(this);
        } else if (layoutID == R.layout.zoom){
        	findViewById(R.id.btnZoomAll).setOnClickListener(this);
        	findViewById(R.id.btnZoom100).setOnClickListener(this);
        	findViewById(R.id.btnZoomIn).setOnClickListener(this);
        	findViewById(R.id.btnZoomOut).setOnClickListener(this);
        } else {
        	findViewById(R.id.btnOK).setOnClickListener(this);
        	findViewById(R.id.btnCancel).setOnClickListener(this);
        }
        
        // Runs after setContentView so the findViewById calls in init find the chosen layout's
        // widgets.
        init();
    }
    
    /**
     * Initialize the view in question,
     * displaying the current settings. 
     */
    private void init() {
        // Mode 0 is Context.MODE_PRIVATE.
        settings = getSharedPreferences("DRAWING_SETTINGS", 0);
        
        if(layoutID == R.layout.settings_grid){
            EditText txtDensity = (EditText)findViewById(R.id.txtDensity);
            CheckBox chkDisplay = (CheckBox)findViewById(R.id.chkDisplay);
                  
            txtDensity.setText("" + settings.getFloat("GRID_DENSITY", 20));
            chkDisplay.setChecked(settings.getBoolean("DISPLAY_GRID", true));
        } else if (layoutID == R.layout.settings_ortho) {
            CheckBox chkOrtho = (CheckBox)findViewById(R.id.chkOrtho);
            CheckBox chk45s = (CheckBox)findViewById(R.id.chk45s);

            chkOrtho.setChecked(settings.getBoolean("ORTHO", false));
            chk45s.setChecked(settings.getBoolean("ORTHO_45", false));
        } else if (layoutID == R.layout.settings_snap){
        	CheckBox chkSnaps = (CheckBox)findViewById(R.id.chkSnaps);
        	CheckBox chkSnapEnd = (CheckBox)findViewById(R.id.chkSnapEnd);
        	CheckBox chkSnapQuad = (CheckBox)findViewById(R.id.chkSnapQuad);
        	CheckBox chkSnapMid = (CheckBox)findViewById(R.id.chkSnapMid);
        	CheckBox chkSnapCenter = (CheckBox)findViewById(R.id.chkSnapCenter);
        	CheckBox chkSnapGrid = (CheckBox)findViewById(R.id.chkSnapGrid);
        	EditText txtSnapTolerance = (EditText)findViewById(R.id.txtSnapTolerance);
        	
        	chkSnaps.setChecked(settings.getBoolean("SNAP", false));
        	chkSnapEnd.setChecked(settings.getBoolean("SNAP_END", true));
        	chkSnapQuad.setChecked(settings.getBoolean("SNAP_QUAD", false));
        	chkSnapMid.setChecked(settings.getBoolean("SNAP_MID", true));
        	chkSnapCenter.setChecked(settings.getBoolean("SNAP_CENTER", true));
        	chkSnapGrid.setChecked(settings.getBoolean("SNAP_GRID", false));
        	txtSnapTolerance.setText("" + settings.getInt("SNAP_TOLERANCE", 50));
        	
        } else if (layoutID == R.layout.andtext){
        	findViewById(R.id.btnCancel).setOnClickListener(this);
        	EditText txtHeight = (EditText)findViewById(R.id.txtSize);
        	EditText txtString = (EditText)findViewById(R.id.txtString);
        	
        	String init = getIntent().getStringExtra("TEXT_STRING");
        	// A height passed in the intent wins; without it the last saved TEXT_HEIGHT is shown,
        	// or 20.0 if none was ever saved.
        	float height = getIntent().getFloatExtra("TEXT_HEIGHT", settings.getFloat("TEXT_HEIGHT", 20.0f));
        	
        	txtHeight.setText(String.valueOf(height));
        	// With no TEXT_STRING extra the field keeps whatever the layout itself holds.
        	if(init != null) txtString.setText(init);
        	
        } else if (layoutID == R.layout.notes){
        	findViewById(R.id.btnCancel).setOnClickListener(this);
        	EditText txtString = (EditText)findViewById(R.id.txtString);
        	String init = getIntent().getStringExtra("TEXT_STRING");
        	if(init != null) txtString.setText(init);
        }
    }
    
    /**
     * Generic OnClick listener that decides what to do based 
     * on which logical UI element the user selected.
     * 
     */
    public void onClick(View v) {
    	if(v.getId() == R.id.btnOK){
    		// A refused save leaves the activity open with its toast, so the user can correct the
    		// field.
    		if(saveSettings()) finish();
    	} else if (v.getId() == R.id.btnCancel) {
    		cancelSettings();
    		finish();
    	} else if (v.getId() == R.id.btnZoomAll){
    		// Each zoom button stores its ZOOM_TO code and the updated status in one commit and
    		// then closes; the four branches differ only in the constant.
    		SharedPreferences.Editor editor = settings.edit();
    		editor.putInt("ZOOM_TO", DrawingSettings.ZOOM_ALL);
    		editor.putInt("SETTING_STATUS", DrawingSettings.UPDATED_SETTINGS);
    		editor.commit();
    		finish();
    	} else if (v.getId() == R.id.btnZoom100){
    		SharedPreferences.Editor editor = settings.edit();
    		editor.putInt("ZOOM_TO", DrawingSettings.ZOOM_100);
    		editor.putInt("SETTING_STATUS", DrawingSettings.UPDATED_SETTINGS);
    		editor.commit();
    		finish();
    	} else if (v.getId() == R.id.btnZoomIn){
    		SharedPreferences.Editor editor = settings.edit();
    		editor.putInt("ZOOM_TO", DrawingSettings.ZOOM_IN);
    		editor.putInt("SETTING_STATUS", DrawingSettings.UPDATED_SETTINGS);
    		editor.commit();
    		finish();
    	} else if (v.getId() == R.id.btnZoomOut){
    		SharedPreferences.Editor editor = settings.edit();
    		editor.putInt("ZOOM_TO", DrawingSettings.ZOOM_OUT);
    		editor.putInt("SETTING_STATUS", DrawingSettings.UPDATED_SETTINGS);
    		editor.commit();
    		finish();
    	}
    }
    
    /**
     * Save values in the shared prefs that identify
     * that the user canceled the setting changes.
     */
    private void cancelSettings(){
    	SharedPreferences.Editor editor = settings.edit();
    	// Only the text screen marks its string as canceled, and only the zoom screen writes
    	// ZOOM_CANCEL; other layouts, notes included, get only the status flag.
    	if(layoutID == R.layout.andtext) editor.putString("TEXT_STRING", DrawingSettings.TEXT_CANCEL);
        if(layoutID == R.layout.zoom) editor.putInt("ZOOM_TO", DrawingSettings.ZOOM_CANCEL);
        // Written on cancel as well, so the status changes even when no setting did.
        editor.putInt("SETTING_STATUS", DrawingSettings.UPDATED_SETTINGS);
        editor.commit();      
    }
    
    /**
     * Handle the back button as a cancel operation.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    boolean value;
	    // Back is handled exactly like Cancel, writing the status and closing; returning true
	    // stops the default back handling, while other keys go to the superclass.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	cancelSettings();
	        finish();
	        value = true;
	    } else {
	        value = super.onKeyDown(keyCode, event);
	    }
	    return value;
	}
    
    /**
     * OnTouch listener that specifically handles selections on the color wheel.
     */
    public boolean onTouchEvent(MotionEvent event) {
    	// Touches are consumed on every layout because true is returned, but only the color wheel
    	// reacts, and only when the finger lifts.
    	if(layoutID == R.layout.color_wheel){
    		if(event.getAction() ==  MotionEvent.ACTION_UP){
	    		ImageView wheel = (ImageView)findViewById(R.id.imgColors);
	           	float x,y, w;
	           	int off[] = {0,0};
	           	
	           	w = wheel.getWidth();
	           	wheel.getLocationInWindow(off);
	           	
	           	// Subtracting the wheel's window position turns the touch into wheel-local
	           	// coordinates.
	           	x = event.getX() - off[0];
	           	y = event.getY() - off[1];
	        	Intent i = new Intent();
	        	SharedPreferences.Editor ed = settings.edit();
	        	   
	           	// The wheel is treated as a circle of diameter w centred at (w/2, w/2): within w/4
	           	// of the centre is the inner three-color disc, within w/2 is the colored ring, and
	           	// beyond that, in the square's corners, white is picked. For w = 400 the centre is
	           	// (200, 200), the inner radius 100 and the outer radius 200.
	           	if(math.Distance(x, y, w * 0.5f, w * 0.5f) <= w * 0.25f){
	           		// Inner sectors by angle: above 30 and below 150 gives white, 150 up to 270
	           		// gives black, and everything else, including exactly 30, gives gray.
	           		float ang = math.AngleFromPoints(w * 0.5f, w * 0.5f, x, y);
	           		if(isSimple){
		           		// Determine which color is selected
		           		if(ang > 30 && ang < 150){
		           			ed.putInt("CURRENT_COLOR", Paints.WHITE);
		           		} else if (ang >= 150 && ang < 270){
		           			ed.putInt("CURRENT_COLOR", Paints.BLACK);
		           		} else {
		           			ed.putInt("CURRENT_COLOR", Paints.GRAY);
		           		}
	           		} else {
	           			if(ang > 30 && ang < 150){
	           				i.putExtra("COLOR_INDEX", Paints.WHITE);
		           		} else if (ang >= 150 && ang < 270){
		           			i.putExtra("COLOR_INDEX", Paints.BLACK);
		           		} else {
		           			i.putExtra("COLOR_INDEX", Paints.GRAY);
		           		}
	           		}
	           	} else if(math.Distance(x, y, w * 0.5f, w * 0.5f) <= w * 0.5f){
	           		float ang = math.AngleFromPoints(w * 0.5f, w * 0.5f, x, y);
	           		// The ring is split into 30-degree sectors numbered from 4 upward; an angle of
	           		// 95 gives floor(3.17) + 4 = 7, and an angle from 0 up to 30 gives 4.
	           		int index = (int)(Math.floor(ang / 30) + 4);
	           		if(isSimple){
		           		ed.putInt("CURRENT_COLOR", index);
	           		} else {
	           			i.putExtra("COLOR_INDEX", index);
	           		}
	           	} else {
	           		// Touches outside the circle fall back to white.
	           		if(isSimple){
	           			ed.putInt("CURRENT_COLOR", Paints.WHITE);
	           		} else {
	           			i.putExtra("COLOR_INDEX", Paints.WHITE);
	           		}
	           	}
	           	// Simple mode commits the color and status to preferences; otherwise the editor is
	           	// never committed, and the index goes back through the result intent with result
	           	// code 100.
	           	if(isSimple){
	        	   ed.putInt("SETTING_STATUS", DrawingSettings.UPDATED_SETTINGS);
	        	   ed.commit();
	           	} else {
	           		setResult(100, i);
	           	}
	           	finish();
    		}
    	}
    	return true;
    }
    
    /**
     * Save the current settings to the SharedPrefs object,
     * returns <b>true</b> on success and <b>false</b> on failure.
     *
     * @return boolean
     */
    private boolean saveSettings() {
    	// Layouts without a branch below, such as zoom or the color wheel, fall through and return
    	// false.
    	boolean ok = false;
    	
	    SharedPreferences.Editor editor = settings.edit();
	    
	    if(layoutID == R.layout.settings_grid){
	        EditText txtDensity = (EditText)findViewById(R.id.txtDensity);
	        CheckBox chkDisplay = (CheckBox)findViewById(R.id.chkDisplay);
	              
	        if(txtDensity.getText().toString().length() > 0){
	        	// Grid density must be at least 5; text that is no number is refused the same way.
	        	// Nothing is written unless it passes.
	        	float density;
	        	// For example "2.5" parses to 2.5 and is refused, "abc" becomes 0 and is refused
	        	// the same way, and "12" is accepted.
	        	try { density = Float.parseFloat(txtDensity.getText().toString()); } catch (NumberFormatException e) { density = 0; }
	        	if(density >= 5){
	        		   // Parsing again cannot throw here, since reaching this line means the text
	        		   // already parsed to a value of 5 or more.
	        		   editor.putFloat("GRID_DENSITY", Float.parseFloat(txtDensity.getText().toString()));
	        		   editor.putBoolean("DISPLAY_GRID", chkDisplay.isChecked());
	        		   editor.putInt("SETTING_STATUS", DrawingSettings.UPDATED_SETTINGS);
	        		   editor.commit();
	        		   ok = true;
	        	} else {
	        		Toast.makeText(this, "网格间距必须大于或等于 5。", Toast.LENGTH_LONG).show();
	        		ok = false;
	        	}
	        } else {
	        	Toast.makeText(this, "网格间距必须包含一个值。", Toast.LENGTH_LONG).show();
	        	ok = false;
	        }
	    } else if (layoutID == R.layout.settings_ortho){
	        CheckBox chkOrtho = (CheckBox)findViewById(R.id.chkOrtho);
	        CheckBox chk45s = (CheckBox)findViewById(R.id.chk45s);
	        
	        editor.putBoolean("ORTHO", chkOrtho.isChecked());
	        editor.putBoolean("ORTHO_45", chk45s.isChecked());
	        editor.putInt("SETTING_STATUS", DrawingSettings.UPDATED_SETTINGS);
	        editor.commit();
	        ok = true;
	    } else if (layoutID == R.layout.settings_snap){
	    	CheckBox chkSnaps = (CheckBox)findViewById(R.id.chkSnaps);
	    	CheckBox chkSnapEnd = (CheckBox)findViewById(R.id.chkSnapEnd);
	    	CheckBox chkSnapQuad = (CheckBox)findViewById(R.id.chkSnapQuad);
	    	CheckBox chkSnapMid = (CheckBox)findViewById(R.id.chkSnapMid);
	    	CheckBox chkSnapCenter = (CheckBox)findViewById(R.id.chkSnapCenter);
	    	CheckBox chkSnapGrid = (CheckBox)findViewById(R.id.chkSnapGrid);
	    	EditText txtSnapTolerance = (EditText)findViewById(R.id.txtSnapTolerance);
	    	
	    	// An empty tolerance only shows a toast, leaving ok false and nothing staged.
	    	if(txtSnapTolerance.getText().toString().length() > 0){
	    		// The six checkbox values are staged first; if the tolerance parse below fails,
	    		// for example on "12.5", the method returns before commit, so none of them reach
	    		// the preferences.
	    		editor.putBoolean("SNAP", chkSnaps.isChecked());
	    		editor.putBoolean("SNAP_END", chkSnapEnd.isChecked());
	    		editor.putBoolean("SNAP_CENTER", chkSnapCenter.isChecked());
	    		editor.putBoolean("SNAP_QUAD", chkSnapQuad.isChecked());
	    		editor.putBoolean("SNAP_MID", chkSnapMid.isChecked());
	    		editor.putBoolean("SNAP_GRID", chkSnapGrid.isChecked());
	    		// The snap tolerance is stored as an int, while grid density and text height are
	    		// stored as floats. Text that is no whole number is refused, and nothing is written.
	    		try {
	    			editor.putInt("SNAP_TOLERANCE", Integer.parseInt(txtSnapTolerance.getText().toString()));
	    		} catch (NumberFormatException e) {
	    			Toast.makeText(this, "捕捉公差必须是一个整数。", Toast.LENGTH_LONG).show();
	    			return false;
	    		}
	    		editor.putInt("SETTING_STATUS", DrawingSettings.UPDATED_SETTINGS);
	    		editor.commit();
	    		ok = true;
	    	} else {
	    		Toast.makeText(this, "捕捉公差必须包含一个值。", Toast.LENGTH_LONG).show();
	    	}
	    } else if (layoutID == R.layout.andtext){
	    	EditText txtHeight = (EditText)findViewById(R.id.txtSize);
	    	EditText txtString = (EditText)findViewById(R.id.txtString);
	    	boolean saveOK = true;
	    	if(txtHeight.getText().toString().length() > 0){
	    		// The text height must be 1.0 or more (text that is no number is refused the same
	    		// way), and the text itself must not be empty, before anything is saved.
	    		float height;
	    		try { height = Float.parseFloat(txtHeight.getText().toString()); } catch (NumberFormatException e) { height = 0; }
	    		if(height < 1.0f){
	    			Toast.makeText(this, "文字大小必须是 1.0 或更高。", Toast.LENGTH_LONG).show();
	    			saveOK = false;
	    		}
	    	} else {
	    		Toast.makeText(this, "文字大小必须包含一个值。", Toast.LENGTH_LONG).show();
	    		saveOK = false;
	    	}
	    	// When the height is refused only its toast appears; an empty text is reported only
	    	// once the height passes.
	    	if(saveOK) {
	    		if(txtString.getText().toString().length() > 0){
	        		// Line breaks become spaces, so "a\nb" is stored as "a b" and the saved string
	        		// is a single line.
	        		editor.putString("TEXT_STRING", txtString.getText().toString().replace("\n", " "));
	        		// This parse cannot throw, because saveOK stays true only when the height text
	        		// parsed to 1.0 or more.
	        		editor.putFloat("TEXT_HEIGHT", Float.parseFloat(txtHeight.getText().toString()));
	        		editor.putInt("SETTING_STATUS", DrawingSettings.UPDATED_SETTINGS);
	        		editor.commit();
	        		ok = true;
	    		} else {
	        		Toast.makeText(this, "文本区域不能为空。", Toast.LENGTH_LONG).show();
	    		}
	    	}
	    } else if (layoutID == R.layout.notes){
	    	EditText txtString = (EditText)findViewById(R.id.txtString);
	    	if(txtString.getText().toString().length() > 0){
	    		// Notes store only the string, with the same line-break replacement, and leave
	    		// TEXT_HEIGHT untouched.
	    		editor.putString("TEXT_STRING", txtString.getText().toString().replace("\n", " "));
	    		editor.putInt("SETTING_STATUS", DrawingSettings.UPDATED_SETTINGS);
	    		editor.commit();
	    		ok = true;
	    	} else {
	    		Toast.makeText(this, "文本区域不能为空。", Toast.LENGTH_LONG).show();
	    		ok = false;
	    	}
	    } 
	    
	    // True only when one of the branches above reached its commit.
	    return ok;
	}
}
