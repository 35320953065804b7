/*
 * Checks that a picture taken through the menu's Camera entry becomes the drawing's camera image
 * and shows on the CAMERA IMAGE layer. On save the picture is written as a .jpg beside the .acd,
 * and opening the drawing restores it. Each test drives GameActivity through Host. takePicture
 * plays the camera activity's part: it runs the surface callbacks, sends a touch and hands the
 * result back to the activity. The last test checks that the entry does nothing under the simple
 * layer set.
 */
package net.mitatia.andcad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(HostRunner.class)
public class CameraTest {

	@Test
	public void aPictureShowsAsTheCameraLayerAndIsSavedWithTheDrawing() throws Exception {
		GameActivity a = Host.launch();
		Game g = Host.start(a, R.id.btnEmpty);
		assertFalse(Host.appFile("").exists()); // a fresh install

		takePicture(a);
		assertNotNull(Host.field(g, "cameraImage"));
		assertTrue(Host.layers(g).getVisibility("CAMERA IMAGE"));
		Host.draw(g);

		// After saving, the picture lands as photo.jpg next to photo.acd, and the .acd names the
		// camera layer so that opening can load the image again.
		Host.save(a, "photo", false);
		assertTrue(Host.appFile("photo.jpg").exists());
		assertTrue(Files.readString(Host.appFile("photo.acd").toPath()).contains("[CAMERA IMAGE]"));
		Game opened = Host.open(a, "photo.acd");
		assertNotNull(Host.field(opened, "cameraImage"));
	}

	@Test
	public void savingAgainUnderTheSameNameKeepsThePicture() throws Exception {
		GameActivity a = Host.launch();
		Game g = Host.start(a, R.id.btnEmpty);
		Host.line(g, 100, 100, 200, 150);
		Host.save(a, "site", false);
		// The drawing already has a name here, so the picture is written as site.jpg at once,
		// before any second save.
		takePicture(a);
		assertTrue(Host.appFile("site.jpg").exists());

		// This second save hits the existing name, so Host.save confirms the overwrite, and the
		// picture must survive it.
		Host.save(a, "site", false);
		assertTrue(Host.appFile("site.jpg").exists());
		assertNotNull(Host.field(Host.open(a, "site.acd"), "cameraImage"));
	}

	@Test
	public void aPictureOfAnOpenedDrawingIsKeptBesideIt() {
		GameActivity a = Host.launch();
		Host.line(Host.start(a, R.id.btnEmpty), 100, 100, 200, 150);
		Host.save(a, "site", false);
		Host.open(a, "site.acd");
		takePicture(a);
		assertTrue(Host.appFile("site.jpg").exists());
	}

	/** Menu, Camera: the preview shows, the picture size is one the camera has, and a touch takes the picture. */
	private static void takePicture(GameActivity a) {
		// The menu's result goes back to GameActivity, and CameraCapture is what it starts next.
		Host.reply(a, Host.click(Host.menu(a), R.id.btnCamera));
		CameraCapture camera = Host.next(a, CameraCapture.class);
		SurfaceView preview = (SurfaceView) camera.findViewById(R.id.surface_camera);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Robolectric's fake holder does not run the callbacks itself, so created and then changed
		// are called here, in the order a device would call them when showing the preview.
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, 0, Host.WIDTH, Host.HEIGHT);
		}
		Camera.Parameters p = ((Camera) Host.field(camera, "camera")).getParameters();
		assertTrue(p.getSupportedPictureSizes().contains(p.getPictureSize()));
		// A touch takes the picture; the activity must finish so that reply can hand its result
		// back.
		camera.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(camera.isFinishing());
		Host.reply(a, camera);
	}

	@Test
	public void theCameraIsOfferedOnlyWithManagedLayers() {
		GameActivity a = Host.launch();
		Host.start(a, R.id.btnSimple);
		// Under the simple layer set the menu stays open, so the Camera entry is refused.
		assertFalse(Host.click(Host.menu(a), R.id.btnCamera).isFinishing());
	}
}
