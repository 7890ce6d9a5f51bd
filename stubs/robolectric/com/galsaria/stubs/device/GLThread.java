package com.galsaria.stubs.device;

import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.galsaria.snakecore.AndroidLauncher;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's GL thread under Robolectric, which never gives the game a surface:
 * starts AndroidLauncher, then plays AndroidGraphics' surface-created, surface-changed and
 * draw-frame calls, keeping the main looper moving between frames. It also gives Robolectric's
 * MediaPlayer the media info the music needs.
 */
public class GLThread {
	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
		(proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 2.0" : method.getReturnType() == int.class ? 0 : null);

	public final ActivityController<AndroidLauncher> controller;
	public final AndroidLauncher activity;
	public final AndroidGraphics graphics;

	public GLThread() {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		activity = controller.get();
		graphics = (AndroidGraphics) ((AndroidApplication) activity).getGraphics();
		graphics.onSurfaceCreated(GL, null);
		surfaceChanged();
	}

	// the view's size changed, as after a rotation
	public void surfaceChanged() {
		ShadowLooper.idleMainLooper();
		View view = graphics.getView();
		graphics.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
	}

	public void frames(int n) {
		for (int t = 0; t < n; t++) {
			graphics.onDrawFrame(GL);
			ShadowLooper.idleMainLooper();
		}
	}
}
