package net.mitatia.andcad;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;

/**
 * Hosts the Game view and sends menu, save-changes, file and camera results to the drawing.
 */
public class GameActivity extends Activity {
	
	private Game game;
    private static final int SAVE_CHANGES = 101;
    private static final int SAVE_FILE = 102;
    /**
     * OPEN_FILE, NEW_FILE and EXIT are returnFromSave values; the others are request codes.
     */
    private static final int OPEN_FILE = 4;
    private static final int NEW_FILE = 3;
    private static final int EXIT = 2;
    private static final int TOUR = 103;
    private static final int MENU = 100;
    private static final int CAMERA = 104;
    
    private SharedPreferences settings;
    
    private boolean backUndo;
    private boolean showTutorial;
    private boolean searchZoom;
    private boolean volumeZoom;
    private String pendingOpen;
    
    //This variable tells what to do when SaveChanges returns
    private int returnFromSave;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	//Setup screen parameters
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        //Game Initialization, also when state is restored
        game = new Game(this);
        
        //Read in custom settings
        readSettings();
        
        //Go to game
        if (showTutorial) {
        	//Show tutorial first
	    	Intent i = new Intent(this,HelpTour.class);
	    	startActivityForResult(i,TOUR);
        } else {
        	//Go straight to game
        	setContentView(game);
        	// The settings read must come after setContentView, both here and after the tour.
        	game.readSettings(-2);
        }
        
        //Run a thread to handle statistics
		Runnable doStats = new Runnable() {
		    public void run() {
		    	DataProvider.andcad_stats(getApplicationContext());
		    }
		};
		Thread statsThread = new Thread(null,doStats,"statsThread");
		statsThread.start();
    }
    
    private void readSettings() {
    	//Read in custom settings
    	settings = getSharedPreferences("DRAWING_SETTINGS", 0);
    	showTutorial = settings.getBoolean("SHOW_TUTORIAL", true);
    	backUndo = settings.getBoolean("BACK_UNDO", false);
    	searchZoom = settings.getBoolean("SEARCH_ZOOM", false);
    	volumeZoom = settings.getBoolean("VOLUME_ZOOM", false);
    	game.showTips = settings.getBoolean("SHOW_TIPS", true);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
        	if (backUndo) {
        		//Back button undoes the last action
        		game.doUndo();
        	} else {
        		//Confirm exit
        		attemptExit();
        	}
        	return true;
        } else
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
        	if (searchZoom) {//Simulate a frustum zoom
        		game.changeTool(Game.PANZOOM);
        		return true;
        	}
        } else
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
        	if (volumeZoom) {
        		game.doZoom(DrawingSettings.ZOOM_IN);
        		return true;
        	}
        } else
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
        	if (volumeZoom) {
        		game.doZoom(DrawingSettings.ZOOM_OUT);
        		return true;
        	}
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Opens a custom menu activity in place of the system options menu each time the menu is
    	// requested.
    	Intent intent = new Intent(this,CustomMenu.class);
    	intent.putExtra("FILENAME",game.savedFileName);
    	intent.putExtra("SIMPLE_LAYERS", game.simpleLayers());
    	startActivityForResult(intent,MENU);
    	
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MENU) {
			//Read new settings
			readSettings();
			
			if (resultCode == CustomMenu.EXIT) {
				//---------------
				//Exit Clicked--
				//---------------
				attemptExit();
			} else if (resultCode == CustomMenu.SAVE && data != null) {
				//-----------------
				//Save Clicked----
				//-----------------
				if (data.getBooleanExtra("DXF", false) == true) {
					//Save with export option
					game.saveDXF(data.getStringExtra("FILENAME"));
				} else {
					//Standard save operation
					game.saveFile(data.getStringExtra("FILENAME"));
				}
			} else if (resultCode == CustomMenu.OPEN && data != null) {
				//--------------
				//Open Clicked--
				//--------------
				pendingOpen = data.getStringExtra("FILENAME");
				if (game.hasChanges()) {
					//The user has changes that have not been saved, save?
					returnFromSave = OPEN_FILE;
					showSaveChangesDialog();
				} else {
					//No changes, open now
					doOpenFile();
				}
			} else if (resultCode == CustomMenu.NEWFILE) {
				//--------------
				//New Clicked---
				//--------------
				if (game.hasChanges()) {
					//The user has changes that have not been saved, save?
					returnFromSave = NEW_FILE;
					showSaveChangesDialog();
				} else {
					//No changes, create new drawing
					doNewFile();
				}
			} else if (resultCode == CustomMenu.CAMERA) {
				//---------------------
				//Camera Clicked------
				//---------------------
				game.setupCamera();

				Intent i = new Intent(this,CameraCapture.class);
				if (game.showTips) {
		    		i.putExtra("SHOWHELP", true);
		    	}
				
				//Externally take a picture
	    		startActivityForResult(i,CAMERA);
			}
		} else if (requestCode == SAVE_CHANGES) {
            // Save-changes dialog answers: LEFT saves through FileDialog first, MIDDLE discards
            // and continues; any other value cancels.
            if (resultCode == StandardDialog.LEFT) {
            	Intent i = new Intent(this,FileDialog.class);
            	i.putExtra("FILENAME",game.savedFileName);
            	i.putExtra("LAYOUT_ID",R.layout.menu_save);
    			startActivityForResult(i,SAVE_FILE);
            } else if (resultCode == StandardDialog.MIDDLE) {
            	if (returnFromSave == EXIT) {
            		doExit();
            	} else if (returnFromSave == NEW_FILE) {
            		doNewFile();
            	} else if (returnFromSave == OPEN_FILE) {
            		doOpenFile();
            	}
            }
		} else if (requestCode == SAVE_FILE) {
    		// The chosen file is written as a standard drawing even if DXF was ticked in the
    		// dialog.
    		if (resultCode == CustomMenu.SAVE && data != null) {
    			game.saveFile(data.getStringExtra("FILENAME"));
    			
    			if (returnFromSave == EXIT) {
            		doExit();
            	} else if (returnFromSave == NEW_FILE) {
            		doNewFile();
            	} else if (returnFromSave == OPEN_FILE) {
            		doOpenFile();
            	}
    		}
    	} else if (requestCode == TOUR) {
    		//If the tour was just completed, load the game
    		setContentView(game);
    		game.readSettings(-2);
    	} else if (requestCode == CAMERA) {
    		if (resultCode == CameraCapture.DIDTAKE) {
    			game.cameraComplete(true);
    		} else {
    			game.cameraComplete(false);
    		}
    	}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void attemptExit() {
		if (game.hasChanges()) {
        	//The user has changes that have not been saved, save?
			returnFromSave = EXIT;
			showSaveChangesDialog();
        } else {
        	//No changes, exit now
			doExit();
        }
	}
	
	private void doOpenFile() {
		// Replaces the drawing with a new Game loaded from pendingOpen; the old instance is only
		// dropped, not exited.
		game = new Game(this,pendingOpen);
		setContentView(game);
	}
	
	private void doNewFile() {
		game = new Game(this);
		setContentView(game);
	}
	
	private void doExit() {
		game.exit();
		finish();
	}
	
	private void showSaveChangesDialog() {
		Intent dialog = new Intent(this,StandardDialog.class);
	    dialog.putExtra("BUTTON_LEFT", "是");
	    dialog.putExtra("BUTTON_MIDDLE", "否");
	    dialog.putExtra("BUTTON_RIGHT", "取消");
	    dialog.putExtra("TITLE", "保存更改？");
	    dialog.putExtra("MESSAGE", "您想要保存更改吗？");
	    dialog.putExtra("ICON", R.drawable.question);
	    startActivityForResult(dialog,SAVE_CHANGES);
	}
}
