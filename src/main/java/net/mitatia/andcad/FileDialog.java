/*
 * Lets the user pick a drawing file on the save or open screen, chosen by the LAYOUT_ID extra.
 * displayFiles lists the drawing folder filtered by .acd or .dxf, and the check box switches the
 * filter. A new name returns at once. An existing name on the save screen first opens
 * StandardDialog, keeping the choice in selectedFile and isDXF until onActivityResult gets the
 * answer. Cancel finishes without setting a result.
 */
package net.mitatia.andcad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * Open/save file picker over the app's drawing folder on external storage. It returns result
 * CustomMenu.SAVE for a save, with the file name and an optional DXF flag, and CustomMenu.OPEN for
 * an open.
 */
public class FileDialog extends Activity implements OnClickListener {
	
	/**
	 * Holds whichever check box the layout has: chkExport on the save screen, chkImport on the
	 * open screen.
	 */
	private CheckBox chkExport;
	/**
	 * Every name in the drawing folder, whatever the extension shown; refreshed by displayFiles
	 * and searched by checkFileNames.
	 */
	private String[] files;
	private String selectedFile;
	private boolean isDXF;
	private int layoutID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//Basic setup
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        //Get the layout
        Intent startingIntent = getIntent();
        // Defaults to the open layout when the intent names none; every later branch compares
        // against this value.
        layoutID = startingIntent.getIntExtra("LAYOUT_ID", R.layout.menu_open);
        setContentView(layoutID);
        
        //Register the appropriate listeners
        if (layoutID == R.layout.menu_save) {
	        findViewById(R.id.btnOK).setOnClickListener(this);
	        
	        chkExport = (CheckBox) findViewById(R.id.chkExport);
	        chkExport.setOnClickListener(this);
	        
			EditText txt = (EditText) findViewById(R.id.txtFileName);
			String fileName = startingIntent.getStringExtra("FILENAME");
			// The folder path prefix is removed so the text box shows only the file name.
			if (fileName.length() > 0) {
				fileName = fileName.replace(".net.mitatia/andcad/", "");
			}
			txt.setText(fileName);
        } else if (layoutID == R.layout.menu_open) {
        	chkExport = (CheckBox) findViewById(R.id.chkImport);
	        chkExport.setOnClickListener(this);
        }        
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnDXF).setOnClickListener(this);
        
        //Fill the screen with displayed files
        displayFiles("acd");
	}
	
	public void onClick(View v) {
		if (v.getId() == R.id.btnOK) {
			//Save as button clicked
			if (layoutID == R.layout.menu_save) {
				EditText txt = (EditText) findViewById(R.id.txtFileName);
				// checkFileNames returns true when the name already exists. A false result returns
				// the name as typed, without the extension checkFileNames appends.
				if (checkFileNames(txt.getText().toString()) == false) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("FILENAME", txt.getText().toString());
					
					if (chkExport.isChecked()) {
						returnIntent.putExtra("DXF", true);
					}
					
					setResult(CustomMenu.SAVE,returnIntent);
					finish();
				} else {
					// These two fields keep the pending save until the overwrite prompt answers in
					// onActivityResult.
					selectedFile = txt.getText().toString();
					isDXF = chkExport.isChecked();
					
					Intent dialog = new Intent(this,StandardDialog.class);
				    dialog.putExtra("BUTTON_LEFT", "否");
				    dialog.putExtra("BUTTON_RIGHT", "是");
				    dialog.putExtra("TITLE", "覆盖现有文件？");
				    dialog.putExtra("MESSAGE", selectedFile + " 已经存在。\n您想替换吗？");
				    dialog.putExtra("ICON", R.drawable.question);
				    startActivityForResult(dialog,STANDARD_DIALOG);
				}
			}
		} else if (v.getId() == R.id.btnCancel) {
			//Cancel button clicked
			finish();
		} else if (v.getId() == R.id.chkExport) {
			//DXF check box on save dialog clicked
			if (layoutID == R.layout.menu_save) {
				// The list is reloaded so it shows .dxf or .acd files to match the chosen format.
				if (chkExport.isChecked()) {
					displayFiles("dxf");
				} else {
					displayFiles("acd");
				}
			}
		} else if (v.getId() == R.id.chkImport) {
			//DXF check box on open dialog clicked
			if (layoutID == R.layout.menu_open) {
				if (chkExport.isChecked()) {
					displayFiles("dxf");
				} else {
					displayFiles("acd");
				}
			}
		} else if (v.getId() == R.id.btnDXF) {
			//DXF help button clicked
			if (layoutID == R.layout.menu_open) {
				Intent i = new Intent(this,HelpDialog.class);
				i.putExtra("LAYOUT_ID", R.layout.help_import);
				startActivity(i);
			} else
			if (layoutID == R.layout.menu_save) {
				Intent i = new Intent(this,HelpDialog.class);
				i.putExtra("LAYOUT_ID", R.layout.help_export);
				startActivity(i);
			}
		}  else {
			// Any other click comes from a file entry added by displayFiles. On the save screen, a
			// listed name is always an existing file, so it goes straight to the overwrite prompt.
			if (layoutID == R.layout.menu_save) {
				//A saved file has been clicked to overwrite
				selectedFile = ((TextView)v).getText().toString();
				isDXF = chkExport.isChecked();
				
				Intent dialog = new Intent(this,StandardDialog.class);
			    dialog.putExtra("BUTTON_LEFT", "否");
			    dialog.putExtra("BUTTON_RIGHT", "是");
			    dialog.putExtra("TITLE", "覆盖现有文件？");
			    dialog.putExtra("MESSAGE", selectedFile + " 已经存在。\n您想替换吗？");
			    dialog.putExtra("ICON", R.drawable.question);
			    startActivityForResult(dialog,STANDARD_DIALOG);
			} else {
				//An open file has been clicked
				selectedFile = ((TextView)v).getText().toString();
				
				Intent returnIntent = new Intent();
				returnIntent.putExtra("FILENAME", selectedFile);
				
				CheckBox chkImport = (CheckBox) findViewById(R.id.chkImport);
				if (chkImport.isChecked()) {
					returnIntent.putExtra("DXF", true);
				}
				
				setResult(CustomMenu.OPEN,returnIntent);
				finish();
			}
		}
	}
	
	/**
	 * Appends .dxf or .acd to match the check box unless it is already present, then compares
	 * case-insensitively with the folder listing. For input plan with the box clear and a file
	 * PLAN.acd, the test is plan.acd against PLAN.acd and returns true. With no listing or an
	 * empty one, it returns false.
	 */
	private boolean checkFileNames(String input) {
		if (files != null && files.length > 0) {
			if (chkExport.isChecked()) {
				if (input.endsWith(".dxf") == false) {
					input += ".dxf";
				}
			} else {
				if (input.endsWith(".acd") == false) {
					input += ".acd";
				}
			}
			
    		for (int i=0;i<files.length;i++) {
    			if (input.compareToIgnoreCase(files[i]) == 0) {
    				return true;
    			}
    		}
    	}
		return false;
	}
	
	private static final int STANDARD_DIALOG = 200;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == STANDARD_DIALOG) {
			// Only the right button ("yes") confirms the overwrite; any other answer leaves this
			// dialog open.
			if (resultCode == StandardDialog.RIGHT) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("FILENAME",selectedFile);
				
				if (isDXF) {
					returnIntent.putExtra("DXF", true);
				}
				
				setResult(CustomMenu.SAVE,returnIntent);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void displayFiles(String extension) {
    	LinearLayout tblFiles = (LinearLayout) findViewById(R.id.tblFiles);
    	// Entries for the previous extension are removed, since the list is rebuilt on each check
    	// box change.
    	tblFiles.removeAllViews();
    	TextView txtFile;
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.FILL_PARENT,
    			LinearLayout.LayoutParams.WRAP_CONTENT);
    	
    	File root = Environment.getExternalStorageDirectory();
    	// When external storage cannot be written, no folder is made, files keeps its old value
    	// and a single message entry is shown.
    	if (root.canWrite()) {
    		// The parent folder is made first because mkdir creates only one level; the result is
    		// logged, not acted on.
    		File appDir = new File(root, ".net.mitatia/");
    		if (appDir.exists() == false) {
    			boolean mkdir = appDir.mkdir();
    			Log.d("debug",""+mkdir);
    		}
    		File drawingDir = new File(root, ".net.mitatia/andcad/");
    		if (drawingDir.exists() == false) {
    			boolean mkdir = drawingDir.mkdir();
    			Log.d("debug",""+mkdir);
    		}
    	
	    	files = drawingDir.list();
	    	// list returns null when the folder is missing or unreadable. That case and an empty
	    	// folder both show one message entry with no listener. A folder holding only the other
	    	// extension leaves the list empty.
	    	if (files == null || files.length <= 0) {
	    		txtFile = new TextView(this);
		    	txtFile.setText("无可用的文件。");
		    	txtFile.setBackgroundDrawable(getResources().getDrawable(R.drawable.textbox_disabled));
		    	txtFile.setWidth(420);
		    	txtFile.setTextColor(Color.WHITE);
		    	tblFiles.addView(txtFile,params);
	    	} else {
	    		int c = files.length;
		    	for (int i=0;i<c;i++) {
		    		if (files[i].endsWith("." + extension)) {
		    			txtFile = new TextView(this);
		    			txtFile.setText(files[i]);
		    			txtFile.setBackgroundDrawable(getResources().getDrawable(R.drawable.textbox_disabled));
		    			txtFile.setWidth(420);
				    	txtFile.setTextColor(Color.WHITE);
				    	// Only file entries get this listener, which lets onClick treat any
				    	// unknown view as a file name.
				    	txtFile.setOnClickListener(this);
				    	tblFiles.addView(txtFile,params);
		    		}
		    	}
	    	}
    	} else {
    		//Storage is not writable
    		txtFile = new TextView(this);
	    	txtFile.setText("访问文件系统。");
	    	txtFile.setBackgroundDrawable(getResources().getDrawable(R.drawable.textbox_disabled));
	    	txtFile.setWidth(420);
	    	txtFile.setTextColor(Color.WHITE);
	    	tblFiles.addView(txtFile,params);
    	}
    }
}
