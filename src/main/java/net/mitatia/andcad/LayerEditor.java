package net.mitatia.andcad;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

/**
 * Edits one layer's name, width, line type and color, reading from intent extras in template mode
 * or from the DRAWING_SETTINGS preferences otherwise.
 */
public class LayerEditor extends Activity implements View.OnClickListener {
	private SharedPreferences settings;
	private Spinner cmbLineType;
	private EditText txtName;
	private EditText txtWidth;
	private ImageView imgColor;
	private int 	  colorIndex;
	private Paints 	  paints;
	private int		  layerId;
	private boolean   isTemplateEditor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_editor);
        
        isTemplateEditor = getIntent().getBooleanExtra("SAVE_TEMPLATE", false);
        // A LAYERID of -1 means a new layer; it is never written to preferences on save.
        layerId = getIntent().getIntExtra("LAYERID", -1);
        
        paints = new Paints();
        
        settings = getSharedPreferences("DRAWING_SETTINGS", 0);
        
        cmbLineType = (Spinner) findViewById(R.id.cmbLineType);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.LineTypes, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbLineType.setAdapter(adapter);

        txtName = (EditText) findViewById(R.id.txtName);
        
        txtWidth = (EditText) findViewById(R.id.txtWidth);
        
        imgColor = (ImageView) findViewById(R.id.imgColor);
        imgColor.setOnClickListener(this);
        
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnEditor).setOnClickListener(this);
        
        int lineTypeIndex;
        String layerName;
        float layerWidth;
        if (isTemplateEditor) {
        	lineTypeIndex = getIntent().getIntExtra("LINETYPE", 0);
        	layerName = getIntent().getStringExtra("NAME");
        	// getStringExtra returns null when NAME is absent, and the name check at the end of
        	// onCreate would throw on null.
        	if (layerName == null) layerName = "";
        	layerWidth = getIntent().getFloatExtra("WIDTH", 1);
        	colorIndex = getIntent().getIntExtra("COLOR", 1);
        }
        else {
        	lineTypeIndex = settings.getInt("LAYER_LINETYPE" + layerId, 0);
        	layerName = settings.getString("LAYER_NAME" + layerId, "");
        	layerWidth = settings.getFloat("LAYER_WIDTH" + layerId, 1);
        	colorIndex = settings.getInt("LAYER_COLOR" + layerId, 1);
        }
        cmbLineType.setSelection(lineTypeIndex);
        txtName.setText(layerName);
        // Concatenating with an empty string turns the float into text such as "1.0".
        txtWidth.setText(layerWidth + "");
        imgColor.setBackgroundColor(paints.getFill(colorIndex).getColor());
        
        // Layer 0 and a layer named CAMERA IMAGE (in any case) keep their names, so the name field
        // is locked and focus moves to the width.
        if (layerId == 0 || layerName.compareToIgnoreCase("CAMERA IMAGE") == 0) {
        	txtName.setEnabled(false);
	        txtName.setFocusable(false);
	        txtWidth.requestFocus();
        }
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnCancel) {
			finish();
		}
		else if (v.getId() == R.id.btnSave) {
			// Just a bit of validation
			if (verifyNames(txtName.getText().toString()) && verifyThickness()) {
				// Only save stuff in the global settings if we are editing
				// an existing layer of the drawing, not a template.
				if (layerId > -1 && !isTemplateEditor) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("LAYER_NAME" + layerId, txtName.getText().toString());
					// verifyThickness has already rejected empty text and text that does not
					// parse as a float.
					editor.putFloat("LAYER_WIDTH" + layerId, Float.parseFloat(txtWidth.getText().toString()));
					editor.putInt("LAYER_LINETYPE" + layerId, cmbLineType.getSelectedItemPosition());
					editor.putInt("LAYER_COLOR" + layerId, colorIndex);
					editor.commit();
				}
				
				// Return the data back to the calling activity
				Intent i = new Intent();
				i.putExtra("NAME", txtName.getText().toString());
				i.putExtra("WIDTH", Float.parseFloat(txtWidth.getText().toString()));
				i.putExtra("LINETYPE", cmbLineType.getSelectedItemPosition());
				i.putExtra("COLOR", colorIndex);
				i.putExtra("LAYERID", layerId);
				// LayerManager.EDIT_LAYER is the only result code the caller accepts.
				setResult(LayerManager.EDIT_LAYER, i);
				finish();
			}
		}
		else if (v.getId() == R.id.imgColor) {
			// Show the color wheel to pick the layer color
	    	Intent i = new Intent(this, ToolSettings.class);
        	i.putExtra("LAYOUT_ID", R.layout.color_wheel);
    		i.putExtra("IS_SIMPLE", false);
        	startActivityForResult(i, 100);
		}
		else if (v.getId() == R.id.btnEditor) {        	
			Intent i = new Intent(this, HelpDialog.class);
	    	i.putExtra("LAYOUT_ID", R.layout.help_editor);
	    	startActivity(i);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The color wheel must return result code 100 as well, so a cancel leaves the previous
        // color unchanged.
        if (requestCode == 100 && resultCode == 100) {
    		// Get the color from the color wheel
            colorIndex = data.getIntExtra("COLOR_INDEX", 1);
            imgColor.setBackgroundColor(paints.getFill(colorIndex).getColor());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Returns true when the name is non-empty and no other stored layer has it, ignoring case;
	 * with one layer or none, any name, even an empty one, passes.
	 */
	private boolean verifyNames(String name) {
		// This is where we verify that all the layer names are unique
		// and that we have a valid name specified. 
		boolean nameIsValid;
		
		int totalLayers = settings.getInt("LAYER_COUNT", 0);
		if (totalLayers > 1) {
			if (name.length() == 0) {
				Toast.makeText(this, "图层的名称不能为空。", Toast.LENGTH_LONG).show();
				return false;
			}
			else {
				nameIsValid = true;
				for(int i=0; i<totalLayers; i++) {
					if (i != layerId) {
						// The "WTF" default only stands in for a missing key, so a layer that was
						// never stored clashes only with that exact name.
						if (name.toLowerCase().compareTo(settings.getString("LAYER_NAME" + i, "WTF").toLowerCase()) == 0) {
							nameIsValid = false;
							break;
						}
					}
				}
				
				if (nameIsValid) {
					return true;
				}
				else {
					Toast.makeText(this, "图层的名称必须是唯一的。", Toast.LENGTH_LONG).show();
					return false;
				}
			}
		}
		else {
			// With at most one layer, any name is valid
			return true;
		}
	}
	
	/**
	 * Accepts a width of 0.5 or more; text that does not parse as a float is refused with the
	 * same message as a width under 0.5.
	 */
	private boolean verifyThickness() {
		// Make sure we have something that we can work with 
		if (txtWidth.getText().toString().length() > 0) {
			// Verify that we have a thickness >= 0.5
			float width;
			try { width = Float.parseFloat(txtWidth.getText().toString()); } catch (NumberFormatException e) { width = 0; }
			if (width < 0.5f) {
				Toast.makeText(this, "线的粗细必须为 0.5 或更高。", Toast.LENGTH_LONG).show();
				return false;
			}
			else {
				return true;
			}
		}
		else {
			Toast.makeText(this, "线的粗细值不能为空。", Toast.LENGTH_LONG).show();
			return false;
		}
	}
}
