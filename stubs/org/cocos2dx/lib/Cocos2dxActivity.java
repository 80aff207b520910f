/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not part of this project): it creates
 * the GL view and the helper in onCreate and runs GL-thread work on the main looper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
	private final Handler glHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
		setContentView(new Cocos2dxGLSurfaceView(this));
	}

	public void runOnGLThread(Runnable runnable) {
		glHandler.post(runnable);
	}
}
