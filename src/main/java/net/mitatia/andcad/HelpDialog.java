/*
 * Shows a help page whose layout comes from the LAYOUT_ID extra, with a show-tips check box.
 * Leaving through OK or the Back key stores the box state as SHOW_TIPS and marks SETTING_STATUS
 * updated in DRAWING_SETTINGS, where GameActivity.readSettings picks up SHOW_TIPS.
 */
package net.mitatia.andcad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;

public class HelpDialog extends Activity implements OnClickListener {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        //Read information from starting intent
        setContentView(getIntent().getIntExtra("LAYOUT_ID", R.layout.help_circle));
        
        //Set default values
        CheckBox cb = (CheckBox) findViewById(R.id.chkShowTips);
        // Ticked on every opening, so tips stay on unless the user clears the box before leaving.
        cb.setChecked(true);
        
        //Register listeners
        findViewById(R.id.btnOK).setOnClickListener(this);
    }
	
	@Override
	public void onClick(View v) {
		//Read in preferences
		SharedPreferences settings = getSharedPreferences(
				"DRAWING_SETTINGS", 0);
		SharedPreferences.Editor editor = settings.edit();
		
		//Store preferences
		editor.putBoolean("SHOW_TIPS", ((CheckBox)findViewById(R.id.chkShowTips)).isChecked());
		editor.putInt("SETTING_STATUS", DrawingSettings.UPDATED_SETTINGS);
		
		//Commit changes
		editor.commit();
		
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stores the same preferences as OK, so the choice is kept whichever way the page
        // closes; returning true skips the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
        	SharedPreferences settings = getSharedPreferences("DRAWING_SETTINGS", 0);
    		SharedPreferences.Editor editor = settings.edit();
    		
    		editor.putBoolean("SHOW_TIPS", ((CheckBox)findViewById(R.id.chkShowTips)).isChecked());
    		editor.putInt("SETTING_STATUS", DrawingSettings.UPDATED_SETTINGS);
    		editor.commit();
    		
    		finish();
    		return true;
        }
        return super.onKeyDown(keyCode, event);
	}
}
