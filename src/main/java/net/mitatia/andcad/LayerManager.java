/*
 * Shows the drawing's layers as a table, one row per layer with edit, name, visibility and delete
 * controls, and lets the user add, edit, select, hide and delete layers. The SAVE_TEMPLATE extra
 * picks one of two modes: template mode loads a LayerSet from the template file and writes it back
 * on save, while drawing mode reads and writes per-layer keys in the DRAWING_SETTINGS preferences
 * and leaves LAYER_ACTION and SETTING_STATUS there for the drawing screen. Each row's controls get
 * view ids of 1000, 2000, 3000 and 4000 plus the layer index, and onClick decodes an id back into
 * an action and a layer. Adding and editing go through LayerEditor under request code EDIT_LAYER,
 * and onActivityResult applies the extras it returns to the row and, where needed, to the stored
 * layer data.
 */
package net.mitatia.andcad;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class LayerManager extends Activity implements View.OnClickListener{
	private SharedPreferences settings;
	/**
	 * Created only in drawing mode, so it stays null in template mode; each use sits in a branch
	 * that excludes template mode.
	 */
	private SharedPreferences.Editor editor;
	
	private TableLayout.LayoutParams 	tblParams;
	private TableRow.LayoutParams 		params;
	private TableLayout 				tblLayers;
	/**
	 * These five lists run in parallel by layer index; entries are never removed, since deleted
	 * rows are only hidden, so index i always matches row i and the id offsets.
	 */
	private ArrayList<ImageView> 		imgEdit;
	private ArrayList<TextView>  		lblNames;
	private ArrayList<ImageView> 		imgVisible;
	private ArrayList<ImageView> 		imgDelete;
	private ArrayList<TableRow>  		tblRows;
	/**
	 * layerCount is the number of rows built and also the index the next new layer receives;
	 * layerIndex holds the layer whose delete waits for the confirmation dialog.
	 */
	private int  						layerCount,layerIndex;
	private Paints 						paints;
	private boolean						isTemplateEditor;
	
	/**
	 * Set only in template mode and null in drawing mode.
	 */
	public LayerSet						layers;
	
	/**
	 * CANCEL and SAVE go into LAYER_ACTION, while DELETE goes into the per-layer key LAYER_ACTION
	 * plus the index.
	 */
	public static final int CANCEL = -1, SAVE = 1, DELETE = 99;
	/**
	 * Serves as the request code for LayerEditor and also as the result code it returns on save.
	 */
	static final int EDIT_LAYER = 1;
	private static final int DELETE_LAYER = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_manager);
        
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnAdd).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnHelpManager).setOnClickListener(this);
        
        paints = new Paints();
        
        tblLayers = (TableLayout) findViewById(R.id.tblLayers);
        tblParams = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params    = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        // Make sure we know what kind of layer manager we are managing
        isTemplateEditor = getIntent().getBooleanExtra("SAVE_TEMPLATE", false);
        if (isTemplateEditor) {
            layers = Output.readCustomLayerTemplate(".net.mitatia/andcad/layerTemplate.cfg");
            // This should not be needed, but just in case we cannot
            // find the saved template, we do not want to crash later on.
            if (layers == null) layers = new LayerSet();
            // Template layers are always handled with isSimple off.
            layers.isSimple = false;
        }
        else {
        	settings = getSharedPreferences("DRAWING_SETTINGS", 0);
            editor = settings.edit();
        }
        
        displayLayers();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean retval;
    	
    	// In drawing mode Back commits only SETTING_STATUS, not LAYER_ACTION or LAYER_COUNT; in
    	// template mode it falls through to the default key handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK && !isTemplateEditor) {
        	editor.putInt("SETTING_STATUS", DrawingSettings.UPDATED_SETTINGS);
            editor.commit();
            finish();
            retval = true;
    	}
        else {
        	retval = super.onKeyDown(keyCode, event);
        }
        
        return retval;
    }
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnAdd) {
			if (isTemplateEditor) {
				// Cached before leaving, and cleared in onActivityResult once the editor's result
				// has been applied.
				layers.cacheLayers(this, true);
			}
			Intent t = new Intent(this, LayerEditor.class);
			// An id of -1 marks a new layer: LayerEditor skips its own preference save and returns
			// LAYERID -1, which onActivityResult takes as an add.
			t.putExtra("LAYERID", -1);
			t.putExtra("SAVE_TEMPLATE", isTemplateEditor);
			startActivityForResult(t, EDIT_LAYER);
		}
		else if (v.getId() == R.id.btnHelpManager) {
			Intent i = new Intent(this, HelpDialog.class);
	    	i.putExtra("LAYOUT_ID", R.layout.help_layerman);
	    	startActivity(i);
		}
		else if (v.getId() == R.id.btnSave) {
			if (isTemplateEditor) {
				Output.writeFile(".net.mitatia/andcad/layerTemplate.cfg", 
							 	 layers.saveOutput(null, true));
			}
			else {
				editor.putInt("LAYER_ACTION", SAVE);
				// Includes rows added in this session, since addLayer increments layerCount.
				editor.putInt("LAYER_COUNT", layerCount);
				editor.putInt("SETTING_STATUS", DrawingSettings.UPDATED_SETTINGS);
				editor.commit();
			}
			finish();
		}
		else if (v.getId() == R.id.btnCancel) {
			if (!isTemplateEditor) {
				editor.putInt("LAYER_ACTION", CANCEL);
				editor.putInt("SETTING_STATUS", DrawingSettings.UPDATED_SETTINGS);
				editor.commit();
			}
			finish();
		}
		else if (v.getId() >= 1000 && v.getId() < 2000) {
			int layer = v.getId()-1000;
			Intent t = new Intent(this, LayerEditor.class);
			t.putExtra("LAYERID", layer);
			if (isTemplateEditor) {
				layers.cacheLayers(this, true);
				// LayerEditor reads its starting values from these extras in template mode,
				// instead of from the preferences.
				t.putExtra("SAVE_TEMPLATE", true);
				t.putExtra("NAME", layers.getName(layer));
	        	t.putExtra("COLOR", layers.getColor(layer));
	        	t.putExtra("LINETYPE", layers.getLineType(layer));
	        	t.putExtra("WIDTH", layers.getLineWidth(layer));
			}
			startActivityForResult(t, EDIT_LAYER);
		}
		else if (v.getId() >= 2000 && v.getId() < 3000) {
			// Tapping a name makes that layer current and saves like btnSave, but only when the
			// layer is visible; it does nothing in template mode.
			if (!isTemplateEditor) {
				int layer = v.getId()-2000;
				if (settings.getBoolean("LAYER_VISIBLE" + layer, true)) {
					editor.putInt("CURRENT_COLOR", layer);
					editor.putInt("LAYER_ACTION", SAVE);
					editor.putInt("LAYER_COUNT", layerCount);
					editor.putInt("SETTING_STATUS", DrawingSettings.UPDATED_SETTINGS);
					editor.commit();
					finish();
				}
				else {
					Toast.makeText(this, "当前图层必须是可见的", Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (v.getId() >= 3000 && v.getId() < 4000) {
			int layer = v.getId()-3000;
			if (isTemplateEditor) {
				// Layer 0 must stay visible in a template.
				if (layer > 0) {
					if (layers.getVisibility(layer)) {
						layers.changeVisibility(layer, false);
						((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.lay_visible_off));
					}
					else {
						layers.changeVisibility(layer, true);
						((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.lay_visible_on));
					}
				}
				else {
					Toast.makeText(this, "在模板中“0”图层不能关闭", Toast.LENGTH_LONG).show();
				}
			}
			else {
				// The current layer cannot be hidden; the toggle is committed at once, so it
				// survives a later Cancel, which writes only LAYER_ACTION and SETTING_STATUS.
				if (layer != settings.getInt("CURRENT_COLOR", 0)) {
					if (settings.getBoolean("LAYER_VISIBLE" + layer, true)) {
						editor.putBoolean("LAYER_VISIBLE" + layer, false);
						((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.lay_visible_off));
					}
					else {
						editor.putBoolean("LAYER_VISIBLE" + layer, true);
						((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.lay_visible_on));
					}
					editor.commit();
				}
				else {
					Toast.makeText(this, "当前层不能被关闭", Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (v.getId() >= 4000) {
			int layer = v.getId()-4000;
			// Kept in a field because the confirmation result only arrives later in
			// onActivityResult.
			layerIndex = layer;
			if (layer > 0) {
				if (isTemplateEditor) {
					// Template deletes happen at once with no confirmation: the layer is flagged
					// for erase and its row hidden.
					layers.changeErase(layer, true);
					tblRows.get(layer).setVisibility(View.GONE);
				}
				else if (layer != settings.getInt("CURRENT_COLOR", 0)) {
					// A delete goes through only if the user picks the right-hand button, which
					// onActivityResult checks as StandardDialog.RIGHT.
					Intent t = new Intent(this, StandardDialog.class);
					t.putExtra("BUTTON_LEFT", "否");
			    	t.putExtra("BUTTON_RIGHT", "是");
			    	t.putExtra("TITLE", "确认删除");
			    	t.putExtra("MESSAGE", "您确定要永久删除以下图层上的所有元素？\n\n此图层名称不能重复使用。\n\n图层被删除：" + lblNames.get(layer).getText().toString());
			    	t.putExtra("ICON", R.drawable.question);
			    	startActivityForResult(t, DELETE_LAYER);
				}
				else {
					Toast.makeText(this, "当前层不能被删除", Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, "在“0”图层中不能被删除", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This should only handle template editing if we are editing a template
		if (isTemplateEditor) {
			if (requestCode == EDIT_LAYER && resultCode == EDIT_LAYER && data != null) {
				// A LAYERID above -1 is an existing layer; -1 comes back from the add path.
				if (data.getIntExtra("LAYERID", -1) > -1) {
					lblNames.get( data.getIntExtra("LAYERID", 0) ).setText( data.getStringExtra("NAME") );
					lblNames.get( data.getIntExtra("LAYERID", 0) ).setTextColor( paints.getFill( data.getIntExtra("COLOR", 1) ).getColor() );
					
					layers.changeColor( data.getIntExtra("LAYERID", 0), data.getIntExtra("COLOR", 1) );
					// The old name is looked up by index before renaming, since renameLayer takes
					// the old name and the new one.
					layers.renameLayer( layers.getName( data.getIntExtra("LAYERID", 0) ), data.getStringExtra("NAME") );
					layers.changeLineWidth( data.getIntExtra("LAYERID", 0), data.getFloatExtra("WIDTH", 1) );
					layers.changeLineType( data.getIntExtra("LAYERID", 0), data.getIntExtra("LINETYPE", 0) );
				}
				else {
					// The new layer is added as visible, then given a row of its own.
					layers.addLayer(data.getStringExtra("NAME"), data.getIntExtra("COLOR", 1), data.getFloatExtra("WIDTH", 1), true, data.getIntExtra("LINETYPE", 0));
					addLayer(data.getStringExtra("NAME"), data.getIntExtra("COLOR", 1));
				}
				layers.clearCache(this);
			}
		}
		else {
			if (requestCode == EDIT_LAYER && resultCode == EDIT_LAYER && data != null) {
				if (data.getIntExtra("LAYERID", -1) > -1) {
					// Keeps the current-layer marker across a rename: a row showing "Walls *"
					// renamed to "Doors" ends up as "Doors *".
					String current = (lblNames.get( data.getIntExtra("LAYERID", 0) ).getText().toString().endsWith(" *")) ? "*" : "";
					lblNames.get( data.getIntExtra("LAYERID", 0) ).setText( data.getStringExtra("NAME") );
					if (current.compareTo("*") == 0) {
						lblNames.get( data.getIntExtra("LAYERID", 0) ).append(" *");
					}
					lblNames.get( data.getIntExtra("LAYERID", 0) ).setTextColor( paints.getFill( data.getIntExtra("COLOR", 1) ).getColor() );
				}
				else {
					// The new layer is stored under index layerCount before addLayer increments
					// it, so its keys and its row share an index; LAYER_VISIBLE and LAYER_ERASE
					// are not written and fall back to their read defaults.
					editor.putString("LAYER_NAME" + layerCount, 	data.getStringExtra("NAME"));
					editor.putInt("LAYER_COLOR" + layerCount, 	 	data.getIntExtra("COLOR", 1));
					editor.putInt("LAYER_LINETYPE" + layerCount, 	data.getIntExtra("LINETYPE", 0));
					editor.putFloat("LAYER_WIDTH" + layerCount, 	data.getFloatExtra("WIDTH", 1));
					editor.commit();
					addLayer(data.getStringExtra("NAME"), data.getIntExtra("COLOR", 1));
				}
			}
			else if (requestCode == DELETE_LAYER && resultCode == StandardDialog.RIGHT) {
				// Change the index to be set to "deleted"
				editor.putInt("LAYER_ACTION" + layerIndex, DELETE);
				// The delete is only recorded here, as LAYER_ACTION plus the index set to DELETE;
				// the row stays in the lists, hidden.
				editor.commit();
				tblRows.get(layerIndex).setVisibility(View.GONE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Appends one row using layerCount as its index and view-id offset, then increments
	 * layerCount. displayLayers creates the lists, even when it finds no layer.
	 */
	private void addLayer(String layerName, int layerColor) {
		tblRows.add(new TableRow(this));
		
		imgEdit.add(new ImageView(this));
		imgEdit.get(layerCount).setImageDrawable(getResources().getDrawable(R.drawable.edit));
		imgEdit.get(layerCount).setId(1000+layerCount);
		imgEdit.get(layerCount).setOnClickListener(this);
		tblRows.get(layerCount).addView(imgEdit.get(layerCount), params);
		
		lblNames.add(new TextView(this));
		lblNames.get(layerCount).setText(layerName);
		lblNames.get(layerCount).setBackgroundDrawable(getResources().getDrawable(R.drawable.textbox_disabled));
		lblNames.get(layerCount).setId(2000+layerCount);
		lblNames.get(layerCount).setTextColor(paints.getFill(layerColor).getColor());
		lblNames.get(layerCount).setOnClickListener(this);
		lblNames.get(layerCount).setTextSize(16);
		tblRows.get(layerCount).addView(lblNames.get(layerCount), params);
		
		imgVisible.add(new ImageView(this));
		// New rows always start with the visible icon, which matches the visible default read for
		// layers with no stored flag.
		imgVisible.get(layerCount).setImageDrawable(getResources().getDrawable(R.drawable.lay_visible_on));
		imgVisible.get(layerCount).setId(3000+layerCount);
		imgVisible.get(layerCount).setOnClickListener(this);
		tblRows.get(layerCount).addView(imgVisible.get(layerCount), params);
		
		imgDelete.add(new ImageView(this));
		imgDelete.get(layerCount).setImageDrawable(getResources().getDrawable(R.drawable.lay_delete));
		imgDelete.get(layerCount).setId(4000+layerCount);
		imgDelete.get(layerCount).setOnClickListener(this);
		tblRows.get(layerCount).addView(imgDelete.get(layerCount), params);
		
		// The row is appended at the table's end, after all rows from displayLayers, hidden ones
		// included.
		tblLayers.addView(tblRows.get(layerCount), tblParams);
		layerCount++;
	}
	
	private void displayLayers(){
		String layerName;
		int layerColor;
		boolean layerVisible;
		boolean layerErase;
		int currentLayer;
		
		if (isTemplateEditor) {
			layerCount = layers.count();
			// With -1 as the current layer, no template row gets the star marker.
			currentLayer = -1;
		}
		else {
			layerCount = settings.getInt("LAYER_COUNT", 0);
			// The star follows CURRENT_COLOR, as selection and the hide and delete checks do.
			currentLayer = settings.getInt("CURRENT_COLOR", 0);
		}
		
		imgEdit = 	new ArrayList<ImageView>();
		lblNames = 	new ArrayList<TextView>();
		imgVisible = new ArrayList<ImageView>();
		imgDelete = new ArrayList<ImageView>();
		tblRows = 	new ArrayList<TableRow>();		
		if (layerCount > 0) {
			
			for(int i=0; i<layerCount; i++) {
				if (isTemplateEditor) {
					layerName = layers.getName(i);
					layerColor = layers.getColor(i);
					layerVisible = layers.getVisibility(i);
					layerErase = false;
				}
				else {
					layerName = settings.getString("LAYER_NAME" + i, "ERROR");
					layerColor = settings.getInt("LAYER_COLOR" + i, 1);
					layerVisible = settings.getBoolean("LAYER_VISIBLE" + i, true);
					layerErase = settings.getBoolean("LAYER_ERASE" + i, false);
				}
				// Add the entire row...
				tblRows.add(new TableRow(this));
				// ... then the edit image
				imgEdit.add(new ImageView(this));
				imgEdit.get(i).setImageDrawable(getResources().getDrawable(R.drawable.edit));
				imgEdit.get(i).setId(1000+i);
				imgEdit.get(i).setOnClickListener(this);
				tblRows.get(i).addView(imgEdit.get(i), params);
				// ... then the name field
				lblNames.add(new TextView(this));
				lblNames.get(i).setText(layerName);
				if (i == currentLayer) {
					lblNames.get(i).append(" *");
				}
				lblNames.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.textbox_disabled));
				lblNames.get(i).setId(2000+i);
				lblNames.get(i).setTextColor(paints.getFill(layerColor).getColor());
				lblNames.get(i).setOnClickListener(this);
				lblNames.get(i).setTextSize(16);
				tblRows.get(i).addView(lblNames.get(i), params);
				// ... then the visibility image
				imgVisible.add(new ImageView(this));
				if (layerVisible) {
					imgVisible.get(i).setImageDrawable(getResources().getDrawable(R.drawable.lay_visible_on));
				}
				else {
					imgVisible.get(i).setImageDrawable(getResources().getDrawable(R.drawable.lay_visible_off));
				}
				imgVisible.get(i).setId(3000+i);
				imgVisible.get(i).setOnClickListener(this);
				tblRows.get(i).addView(imgVisible.get(i), params);
				// ... then finally, the delete image
				imgDelete.add(new ImageView(this));
				imgDelete.get(i).setImageDrawable(getResources().getDrawable(R.drawable.lay_delete));
				imgDelete.get(i).setId(4000+i);
				imgDelete.get(i).setOnClickListener(this);
				tblRows.get(i).addView(imgDelete.get(i), params);
				
				// Add the entire row to the table
				tblLayers.addView(tblRows.get(i), tblParams);
				
				// Erased layers still get a row, hidden, so list indexes and view ids stay aligned
				// with layer indexes.
				if (layerErase) {
					tblRows.get(i).setVisibility(View.GONE);
				}
			}
		}
	}
}
