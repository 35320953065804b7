/*
 * Builds a dialog screen from intent extras: up to three button labels, a title, a message and an
 * icon, with each absent extra hiding its view. A button tap or the back key sets the result code
 * to LEFT, MIDDLE, RIGHT or NONE and then finishes, so the caller learns which choice was made.
 */
package net.mitatia.andcad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class StandardDialog extends Activity implements View.OnClickListener {


  /**
   * Result codes. NONE is returned for the back key or any other view; LEFT, MIDDLE and RIGHT
   * match the three buttons.
   */
  public static final int NONE=-1;
  public static final int LEFT=1;
  public static final int MIDDLE=2;
  public static final int RIGHT=3;

  @Override 
  protected void onCreate(Bundle savedInstanceState) {
    // requestWindowFeature must run before setContentView, which fixes the window's features.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.standard_dialog);
    Intent mIntent=getIntent();

    Button btnLeft=(Button)findViewById(R.id.btnLeft);
    Button btnMiddle=(Button)findViewById(R.id.btnMiddle);
    Button btnRight=(Button)findViewById(R.id.btnRight);
    TextView txtTitle=(TextView)findViewById(R.id.txtTitle);
    TextView txtMessage=(TextView)findViewById(R.id.txtMessage);
    ImageView imgIcon=(ImageView)findViewById(R.id.imgIcon);

    if (mIntent.getStringExtra("BUTTON_LEFT")!=null) {
      btnLeft.setText(mIntent.getStringExtra("BUTTON_LEFT"));
    } else {
      // INVISIBLE rather than GONE keeps the missing button's space, so the other buttons keep
      // their positions.
      btnLeft.setVisibility(View.INVISIBLE);
    }

    if (mIntent.getStringExtra("BUTTON_MIDDLE")!=null) {
      btnMiddle.setText(mIntent.getStringExtra("BUTTON_MIDDLE"));
    } else {
      btnMiddle.setVisibility(View.INVISIBLE);
    }

    if (mIntent.getStringExtra("BUTTON_RIGHT")!=null) {
      btnRight.setText(mIntent.getStringExtra("BUTTON_RIGHT"));
    } else {
      btnRight.setVisibility(View.INVISIBLE);
    }
    
    if (mIntent.getStringExtra("TITLE")!=null) {
      txtTitle.setText(mIntent.getStringExtra("TITLE"));
    } else {
      txtTitle.setVisibility(View.INVISIBLE);
    }
    
    if (mIntent.getStringExtra("MESSAGE")!=null) {
      txtMessage.setText(mIntent.getStringExtra("MESSAGE"));
    } else {
      txtMessage.setVisibility(View.INVISIBLE);
    }

    // -999 marks "no icon". When the extra is present, the second lookup returns it, so the helpme
    // default there is never used.
    if (mIntent.getIntExtra("ICON", -999)!=-999) {
      imgIcon.setImageDrawable(this.getResources().getDrawable(mIntent.getIntExtra("ICON", R.drawable.helpme)));
    } else {
      imgIcon.setVisibility(View.INVISIBLE);
    }

    btnLeft.setOnClickListener(this);
    btnMiddle.setOnClickListener(this);
    btnRight.setOnClickListener(this);
  }
  
  public void onClick(View v) {
    if (v.getId()==R.id.btnLeft) {
      setResult(LEFT);
    } else if (v.getId()==R.id.btnMiddle) {
      setResult(MIDDLE);
    } else if (v.getId()==R.id.btnRight) {
      setResult(RIGHT);
    } else {
      setResult(NONE);
    }
    finish();
  }
  
  @Override
  public boolean onKeyDown(int keyCode,KeyEvent event) {
    // Back acts as a cancel and reports NONE instead of leaving the result unset.
    if (keyCode==KeyEvent.KEYCODE_BACK) {
      setResult(NONE);
      finish();
      return true;
    }
    return super.onKeyDown(keyCode,event);
  }
}
