/*
 * Activity that lets the user pick how a drawing's layers are set up. The simple, empty and custom
 * buttons each store a LAYER_SET choice plus SETTING_STATUS = UPDATED_SETTINGS in the
 * "DRAWING_SETTINGS" preferences, then close, and the back key does the same with the simple
 * choice. The edit button opens LayerManager to edit and save a template without closing this
 * screen, and the help buttons swap the explanation shown in txtHelp.
 */
package net.mitatia.andcad;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

public class LayerSetDialog extends Activity implements OnClickListener {

	private TextView txtHelp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, so it precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_set_dialog);
		
		findViewById(R.id.btnSimple).setOnClickListener(this);
		findViewById(R.id.btnEmpty).setOnClickListener(this);
		findViewById(R.id.btnCustom).setOnClickListener(this);
		findViewById(R.id.btnEdit).setOnClickListener(this);
		findViewById(R.id.btnHelpSimple).setOnClickListener(this);
		findViewById(R.id.btnHelpEmpty).setOnClickListener(this);
		findViewById(R.id.btnHelpCustom).setOnClickListener(this);
		
		txtHelp = (TextView)findViewById(R.id.txtHelp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is handled here rather than passed on, so leaving the dialog still records a
		// choice, the simple set, before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			SharedPreferences settings = getSharedPreferences("DRAWING_SETTINGS", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("LAYER_SET", DrawingSettings.SIMPLE_LAYERS);
			editor.putInt("SETTING_STATUS", DrawingSettings.UPDATED_SETTINGS);
			editor.commit();
			finish();
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSimple)
		{
			SharedPreferences settings = getSharedPreferences("DRAWING_SETTINGS", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("LAYER_SET", DrawingSettings.SIMPLE_LAYERS);
			editor.putInt("SETTING_STATUS", DrawingSettings.UPDATED_SETTINGS);
			// commit is synchronous, so the choice is stored before finish closes the activity.
			editor.commit();
			finish();
		}
		else if (v.getId() == R.id.btnEmpty)
		{
			SharedPreferences settings = getSharedPreferences("DRAWING_SETTINGS", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("LAYER_SET", DrawingSettings.EMPTY_LAYERS);
			editor.putInt("SETTING_STATUS", DrawingSettings.UPDATED_SETTINGS);
			editor.commit();
			finish();
		}
		else if (v.getId() == R.id.btnCustom)
		{
			SharedPreferences settings = getSharedPreferences("DRAWING_SETTINGS", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("LAYER_SET", DrawingSettings.CUSTOM_LAYERS);
			editor.putInt("SETTING_STATUS", DrawingSettings.UPDATED_SETTINGS);
			editor.commit();
			finish();
		}
		else if (v.getId() == R.id.btnEdit)
		{
			// Asks LayerManager to edit and save a template; this dialog stays open so a layer set
			// can still be chosen afterwards.
			Intent i = new Intent(this, LayerManager.class);
			i.putExtra("EDIT", true);
			i.putExtra("SAVE_TEMPLATE", true);
			startActivity(i);
		}
		else if (v.getId() == R.id.btnHelpSimple)
		{
			// The three help texts share one TextView, and each press replaces the previous text.
			txtHelp.setText("提供一个简单的色轮让您选取不同的颜色，如果您仅使用此选项则没有能力改变能见度、线宽或图层命名。");
		}
		else if (v.getId() == R.id.btnHelpEmpty)
		{
			txtHelp.setText("创建一个默认空图层“0”，并允许您按需求自定义图层，提供能见度、线宽和命名的能力，此选项将为是 CAD 用户最为熟悉的 。");
		}
		else if (v.getId() == R.id.btnHelpCustom)
		{
			txtHelp.setText("所有空布局的选项，而是基于一个模板创建的一个默认图层布局，你可以通过编辑按钮更改。默认情况下，只有“0”图层启动自定义设置。");
		}
	}
}
