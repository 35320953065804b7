package net.mitatia.andcad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Full-screen preview activity that saves one photo and returns DIDTAKE, or CANCEL when Back is
 * pressed.
 */
public class CameraCapture extends Activity implements SurfaceHolder.Callback
{
	public static final int DIDTAKE = 1;
	public static final int CANCEL = 2;
	
	private Camera camera;
	private SurfaceView sView;
	private SurfaceHolder sHolder;
	private boolean isRunning;
	
	/**
	 * Runs once the JPEG data arrives; it writes the image to a fixed relative path and then
	 * closes the activity, so each capture replaces the previous temp image.
	 */
	Camera.PictureCallback mPictureCallback = new Camera.PictureCallback()
	{
		@Override
		public void onPictureTaken(byte[] imageData, Camera camera)
		{
			Bitmap img = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			Output.writeCameraImage(".net.mitatia/andcad/temp.jpg", img);
			setResult(DIDTAKE);
			finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before super.onCreate and setContentView, or the
		// request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		
		// show the camera help first if it was asked for
		if (getIntent().getBooleanExtra("SHOWHELP", false))
		{
		    Intent i = new Intent(this, HelpDialog.class);
		    i.putExtra("LAYOUT_ID", R.layout.help_camera);
		    startActivity(i);
		}

		// The camera is not opened here; it is opened in surfaceCreated, so touch and key handlers
		// assume the surface already exists.
		setContentView(R.layout.camera_capture);
		sView = (SurfaceView)findViewById(R.id.surface_camera);
		sHolder = sView.getHolder();
		sHolder.addCallback(this);
		// Push buffers let the camera hardware draw into the surface directly.
		sHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	Camera.ShutterCallback shutter = new Camera.ShutterCallback()
	{
		@Override
		public void onShutter()
		{
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Fires only on the first finger contact, so a drag or release does not trigger extra
		// captures. Taking a picture stops the preview, so a second touch before the picture
		// arrives takes none.
		if (MotionEvent.ACTION_DOWN == event.getAction() && isRunning)
		{
			isRunning = false;
			camera.takePicture(shutter, null, mPictureCallback);
		}
		return super.onTouchEvent(event);
	}

	
	/* ****************************************************************** *
	 * onKeyDown -- Parse special buttons                                 *
	 * ****************************************************************** */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean didEvent = false;
	
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(CANCEL);
			finish();
			didEvent = true;
		}
		
		else if (keyCode == KeyEvent.KEYCODE_CAMERA && isRunning)
		{
			isRunning = false;
			camera.takePicture(shutter, null, mPictureCallback);
		}
		
		if (!didEvent)
		{
			didEvent = super.onKeyDown(keyCode, event);
		}
		
		return didEvent;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		// The preview must be stopped before parameters change; isRunning prevents stopping a
		// preview that was never started.
		if (isRunning)
		{
			camera.stopPreview();
		}
		
		Camera.Parameters params = camera.getParameters();
		params.setPreviewSize(w, h);
		// The camera takes only a picture size from its own list: the one nearest twice the
		// width of the screen.
		Camera.Size picture = params.getSupportedPictureSizes().get(0);
		for (Camera.Size s : params.getSupportedPictureSizes())
			if (Math.abs(s.width - 2*w) < Math.abs(picture.width - 2*w)) picture = s;
		params.setPictureSize(picture.width, picture.height);
		camera.setParameters(params);
		try
		{
			camera.setPreviewDisplay(sHolder);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
		camera.startPreview();
		isRunning = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Open the default i.e. the first rear facing camera.
		camera = Camera.open();
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Stop the preview before release and clear isRunning, so a later surfaceChanged does not
		// stop a released camera.
		camera.stopPreview();
		isRunning = false;
		camera.release();
	}		
}
