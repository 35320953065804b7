/*
 * Walks through seven tutorial layouts, replacing the content view on each Previous or Next press
 * and rewiring the buttons each time. Close stores the check box as SHOW_TUTORIAL and ends with
 * result 420. On return from the tour, GameActivity shows the drawing whatever the code.
 */
package net.mitatia.andcad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;

public class HelpTour extends Activity implements OnClickListener {
	
	private int index;
	//Total number of tutorial screens
	private static final int total = 7;
	
	private boolean isChecked;
	
	private CheckBox chk;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//Prepare the view
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        index = 1;
        
        //Check box
        chk = (CheckBox) findViewById(R.id.chkShowTips);
        showPage(true);
	}
	
	public void onClick(View v) {
		if (v.getId() == R.id.btnPrevious) {
			index--;
			showPage(false);
		} else if (v.getId() == R.id.btnNext) {
			index++;
			showPage(false);
		} else if (v.getId() == R.id.btnClose) {
			SharedPreferences settings = getSharedPreferences("DRAWING_SETTINGS", 0);
    		SharedPreferences.Editor editor = settings.edit();
    		
    		editor.putBoolean("SHOW_TUTORIAL", chk.isChecked());
    		editor.commit();
			setResult(420);
			finish();
		}
	}
	
	private void showPage(boolean startup) {
		if (startup == false) {
			// The box is read before setContentView replaces it, so a ticked box on one page stays
			// ticked on the next.
			isChecked = chk.isChecked();
		}
		if (index == 1) {
			setContentView(R.layout.help_tour_01);
		}
		if (index == 2) {
			setContentView(R.layout.help_tour_02);
		}
		if (index == 3) {
			setContentView(R.layout.help_tour_03);
		}
		if (index == 4) {
			setContentView(R.layout.help_tour_04);
		}
		if (index == 5) {
			setContentView(R.layout.help_tour_05);
		}
		if (index == 6) {
			setContentView(R.layout.help_tour_06);
		}
		if (index == 7) {
			setContentView(R.layout.help_tour_07);
		}
		
		//Register the listeners
		if (index > 1) {
			findViewById(R.id.btnPrevious).setOnClickListener(this);
		}
		if (index < total) {
			findViewById(R.id.btnNext).setOnClickListener(this);
		}
		findViewById(R.id.btnClose).setOnClickListener(this);
		// Each layout has its own check box, so the reference is fetched again after every page
		// change for Close to read.
		chk = (CheckBox) findViewById(R.id.chkShowTips);
		if (isChecked) {
			chk.setChecked(true);
		}
	}
}
