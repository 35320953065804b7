/*
 * Serves several menu screens from one activity class, choosing the layout from the LAYOUT_ID
 * extra. The main menu answers most buttons by setting a result code for its caller and finishing.
 * Open and Save start FileDialog for a result, using the layout id as the request code, and pass
 * the chosen filename back up. The About and Options screens are opened as new instances of this
 * class. The options screen loads saved preferences into checkboxes and spinners on creation and
 * writes them back when Done is pressed.
 */
package net.mitatia.andcad;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

/**
 * Which buttons get listeners depends on the layout, so onClick only sees ids that exist in the
 * current layout.
 */
public class CustomMenu extends Activity implements View.OnClickListener
{
	// Result codes
	
	public static final int EXIT = 100;		// Return Results
	/**
	 * These codes go to the caller through setResult. SAVE and OPEN also arrive as FileDialog
	 * result codes and are passed up unchanged.
	 */
	public static final int SAVE = 101;		// Return Results
	public static final int OPEN = 102;		// Return Results
	public static final int NEWFILE = 102;	// Return Results
	public static final int CAMERA = 103;	// Return Results

	// Default members
	private int layoutID;
	/**
	 * The two spinners are set only for the options layout. optionsDone reads them, so it must
	 * only run on that layout.
	 */
	private Spinner statusBarLocation;
	private Spinner layerSet;
	/**
	 * This is loaded in optionsReadSettings and reused by optionsDone, so the read must happen
	 * before Done can be pressed.
	 */
	private SharedPreferences settings;

	
	/* ****************************************************************** *
	 * onCreate -- Body of our activity                                   *
	 * ****************************************************************** */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The title bar can only be removed before any content view is set. Calling setContentView
		// first would make this request throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Get the initial layout
		layoutID = getIntent().getIntExtra("LAYOUT_ID", R.layout.menu);
		// If the extra is missing, the main menu layout is shown.
		setContentView(layoutID);
		
		// --------- SET UP BUTTONS -----------------------------------------------
		if (layoutID == R.layout.menu)
		{
			// configure buttons for layout "menu.xml"
			findViewById(R.id.btnNew).setOnClickListener(this);
			findViewById(R.id.btnOptions).setOnClickListener(this);
			findViewById(R.id.btnSave).setOnClickListener(this);
			findViewById(R.id.btnOpen).setOnClickListener(this);
			findViewById(R.id.btnTour).setOnClickListener(this);
			findViewById(R.id.btnExit).setOnClickListener(this);
			findViewById(R.id.btnAbout).setOnClickListener(this);
			findViewById(R.id.btnOK).setOnClickListener(this);
			findViewById(R.id.btnCamera).setOnClickListener(this);
		}
		else if(layoutID == R.layout.menu_options)
		{
			// read in the current settings
			optionsReadSettings();
			
			// configure buttons for layout "menu_options.xml"
			findViewById(R.id.btnDone).setOnClickListener(this);
			
			// configure the dropdowns
			// -- 1) Status Bar Location --------------------------------
			statusBarLocation = (Spinner)findViewById(R.id.cmbStatusBar);					
			// The stored STATUS_BAR int is used directly as the spinner position. For example, the
			// default STATUS_BAR_BOTTOM (0) selects the first entry.
			ArrayAdapter<CharSequence> locations = ArrayAdapter.createFromResource(this, R.array.StatusBarLocations, android.R.layout.simple_spinner_item);
			locations.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			statusBarLocation.setAdapter(locations);
			statusBarLocation.setSelection(settings.getInt(DrawingSettings.STATUS_BAR, DrawingSettings.STATUS_BAR_DEFAULT));
			
			// -- 2) Layer Set --------------------------------
			layerSet = (Spinner)findViewById(R.id.cmbLayerSet);					
			// Spinner position 0 does not name a stored layer set. It stands for the
			// SHOW_LAYER_SET_DIALOG flag, and positions 1 to 3 match the LAYER_SET values.
			ArrayAdapter<CharSequence> layerSets = ArrayAdapter.createFromResource(this, R.array.LayerSets, android.R.layout.simple_spinner_item);
			layerSets.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			layerSet.setAdapter(layerSets);
			
			// When the flag is on, it takes priority and position 0 is shown whatever LAYER_SET
			// holds. Otherwise the stored set is shown, which defaults to 1.
			if (settings.getBoolean(DrawingSettings.SHOW_LAYER_SET_DIALOG, DrawingSettings.SHOW_LAYER_SET_DIALOG_DEFAULT))
				layerSet.setSelection(DrawingSettings.SHOW_LAYER_DIALOG);	// 0	
			else
				layerSet.setSelection(settings.getInt(DrawingSettings.LAYER_SET, DrawingSettings.LAYER_SET_DEFAULT));
			
		}
		else if (layoutID == R.layout.menu_about)
		{
			// configure buttons for layout "menu_about.xml"
			findViewById(R.id.btnOK).setOnClickListener(this);
		}
		else if (layoutID == R.layout.menu_tools)
		{
			// configure buttons for layout "menu_tools.xml"
			findViewById(R.id.btnOK).setOnClickListener(this);					
		}
	}

	
	/* ****************************************************************** *
	 * onClick -- Show the appropriate activity                           *
	 * ****************************************************************** */
	@Override
	public void onClick(View v)
	{
		// based on button press
		switch (v.getId())
		{
			// NEWFILE is returned with no extras, so the caller gets only the code.
			case R.id.btnNew:
				setResult(NEWFILE);
				finish();
				break;
				
			// Open and Save do not finish here. They finish from onActivityResult once the file
			// dialog returns a name.
			case R.id.btnOpen:
				showFileDialog(R.layout.menu_open);
				break;
	
			case R.id.btnSave:
				showFileDialog(R.layout.menu_save);
				break;
		
			// HelpTour is started and this menu closes without setResult, so the caller gets the
			// default canceled result.
			case R.id.btnTour:
				// Show the tutorial
			    Intent i = new Intent(this, HelpTour.class);
			    startActivity(i);
				finish();				    		
				break;
				
			// About and Options open as separate activities that are not expecting a result,
			// leaving this menu underneath them.
			case R.id.btnAbout:
				showActivity(R.layout.menu_about);
				break;
		
			case R.id.btnOptions:
				showActivity(R.layout.menu_options);
				break;
		
			case R.id.btnExit:
				setResult(EXIT);
				finish();				    		
				break;
		
			// btnOK appears in the main, about and tools layouts. It closes whichever is showing
			// without setting a result.
			case R.id.btnOK:
				finish();
				break;

			// The layout check keeps optionsDone from running where the spinners and settings were
			// never set up.
			case R.id.btnDone:
				if (layoutID == R.layout.menu_options)
					optionsDone();
				break;

			// If the caller set SIMPLE_LAYERS, the camera is refused with a toast and the menu
			// stays open.
			case R.id.btnCamera:
				// check for simple layers dialog
				if (getIntent().getBooleanExtra("SIMPLE_LAYERS", false))
					Toast.makeText(this, "\u50cf\u673a\u56fe\u50cf\u5728\u7b80\u5355\u7684\u56fe\u5c42\u5e03\u5c40\u4e2d\u4e0d\u53ef\u7528\u3002", Toast.LENGTH_LONG).show();
				else
				{
					setResult(CAMERA);
					finish();
				}
				break;	
		}
	}

	
	/* ****************************************************************** *
	 * onActivityResult -- File Save/Open Activity is done                *
	 * ****************************************************************** */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The request code is the layout id given in showFileDialog, which is how save and open
		// replies are recognised.
		if (requestCode == R.layout.menu_save || requestCode == R.layout.menu_open)
		{
			// Any other result code, such as the dialog being backed out of, leaves this menu
			// open.
			if (resultCode == SAVE || resultCode == OPEN)
			{
				// return the filename entered
				if (data != null)
				{
					// A fresh intent carries only FILENAME, plus DXF when it is true. If data is
					// null, nothing is returned and the menu stays open.
					Intent i = new Intent();
					i.putExtra("FILENAME", data.getStringExtra("FILENAME"));
					if (data.getBooleanExtra("DXF", false))
						i.putExtra("DXF", true);
					setResult(resultCode, i);
					finish();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	
	

	/* ****************************************************************** *
	 * showActivity -- Show another dialog                                *
	 * ****************************************************************** */
	private void showActivity(int layout)
	{
		Intent i = new Intent(this, CustomMenu.class);
		i.putExtra("LAYOUT_ID", layout);
		startActivity(i);		
	}


	/* ****************************************************************** *
	 * showFileDialog -- Collect a filename for our drawing               *
	 * ****************************************************************** */
	private void showFileDialog(int layout)
	{
		// The current drawing name is passed from this menu's own intent so the dialog can show
		// it. The layout id doubles as the request code matched in onActivityResult.
		Intent i = new Intent(this, FileDialog.class);
		i.putExtra("FILENAME", getIntent().getStringExtra("FILENAME"));
		i.putExtra("LAYOUT_ID", layout);
		startActivityForResult(i, layout);						
	}
	
	
	/* ****************************************************************** *
	 * optionsReadSettings -- Read settings from XML file                 *
	 * ****************************************************************** */
	private void optionsReadSettings()
	{
		// Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
		settings = getSharedPreferences(DrawingSettings.SETTINGS_NAME, 0);
		((CheckBox)findViewById(R.id.chkBackUndo)).setChecked(settings.getBoolean(DrawingSettings.BACK_UNDO, DrawingSettings.BACK_UNDO_DEFAULT));
		((CheckBox)findViewById(R.id.chkSearchZoom)).setChecked(settings.getBoolean(DrawingSettings.SEARCH_ZOOM, DrawingSettings.SEARCH_ZOOM_DEFAULT));
		((CheckBox)findViewById(R.id.chkVolumeZoom)).setChecked(settings.getBoolean(DrawingSettings.VOLUME_ZOOM, DrawingSettings.VOLUME_ZOOM_DEFAULT));
		((CheckBox)findViewById(R.id.chkShowTips)).setChecked(settings.getBoolean(DrawingSettings.SHOW_TIPS, DrawingSettings.SHOW_TIPS_DEFAULT));		
		((CheckBox)findViewById(R.id.chkShowTour)).setChecked(settings.getBoolean(DrawingSettings.SHOW_TUTORIAL, true));
	}
	
	
	/* ****************************************************************** *
	 * optionsDone -- Write settings to XML file and go back              *
	 * ****************************************************************** */
	private void optionsDone()
	{
		// write out settings
		SharedPreferences.Editor editor = settings.edit();
		// Each checkbox is written back under the same key it was read from.
		editor.putBoolean(DrawingSettings.BACK_UNDO, ((CheckBox)findViewById(R.id.chkBackUndo)).isChecked());
		editor.putBoolean(DrawingSettings.SEARCH_ZOOM, ((CheckBox)findViewById(R.id.chkSearchZoom)).isChecked());
		editor.putBoolean(DrawingSettings.VOLUME_ZOOM, ((CheckBox)findViewById(R.id.chkVolumeZoom)).isChecked());
		editor.putBoolean(DrawingSettings.SHOW_TIPS, ((CheckBox)findViewById(R.id.chkShowTips)).isChecked());		
		editor.putBoolean(DrawingSettings.SHOW_TUTORIAL, ((CheckBox)findViewById(R.id.chkShowTour)).isChecked());
		editor.putInt(DrawingSettings.STATUS_BAR, statusBarLocation.getSelectedItemPosition());
		
		// Picking position 0 sets only the flag and leaves LAYER_SET as it was. Any other position
		// clears the flag and stores that position, for example 3 for CUSTOM_LAYERS.
		if (layerSet.getSelectedItemPosition() == DrawingSettings.SHOW_LAYER_DIALOG)
			editor.putBoolean(DrawingSettings.SHOW_LAYER_SET_DIALOG, true);
		else
		{
			editor.putBoolean(DrawingSettings.SHOW_LAYER_SET_DIALOG, false);
			editor.putInt(DrawingSettings.LAYER_SET, layerSet.getSelectedItemPosition());
		}			
		
		// commit writes to storage synchronously, so the settings are saved before the screen
		// closes.
		editor.commit();
		finish();
	}
}
