/*
 * Hosts the AppMain view as a full-screen activity and relays platform events to it. onCreate
 * gathers the sensor and keyguard services and the display metrics before constructing AppMain,
 * which reads them through its activity reference. onPause and onResume toggle flag_resumed,
 * sensor registration and the view's pause state, and onResume also passes a stereo depth value to
 * native code. Touches and selected keys are forwarded, and onDestroy tears the view down and then
 * exits the process.
 */
package com.vellafen.ridgeraceracc006sh;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.vellafen.ridgeraceracc006sh.lib.MenuUtil;

import java.lang.reflect.Method;

public class Ridgeraceracc006sh extends Activity {

	/**
	 * Holds one view instance at a time; onDestroy sets it to null.
	 */
	static AppMain main;
	
	SensorManager smng;
	KeyguardManager kgm;
	
	public DisplayMetrics dispmetrics = new DisplayMetrics();

	boolean flag_resumed = false;

	float stereoVol;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("Ridgeraceracc006sh", "onCreate");
		super.onCreate(savedInstanceState);

		System.gc();

		// full screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// no title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// keep the soft keyboard hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// sensor
		smng = (SensorManager)getSystemService(Context.SENSOR_SERVICE);

		// metrics
		getWindowManager().getDefaultDisplay().getMetrics(dispmetrics);

		//
		// Menu Init
		//
		MenuUtil.init(this, new Handler(),"com.vellafen.ridgeraceracc006sh.R");

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//
		// screen lock
		//
		kgm = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);

		// Created last because AppMain reads smng, dispmetrics and kgm from this activity.
		main = new AppMain(this);
		setContentView(main);
	}

	@Override
	public void onPause() {
		Log.i("Ridgeraceracc006sh", "onPause");

		// Cleared before anything else so isSurfaceChanged reports 0 from the start of pausing.
		flag_resumed=false;

		super.onPause();

		if(main.sensor != null)smng.unregisterListener(main);

		main.Pause();
	}

	@Override
	public void onResume() {
		Log.i("Ridgeraceracc006sh", "onResume");

		flag_resumed = true;

		if(main.sensor != null)smng.registerListener(main, main.sensor, SensorManager.SENSOR_DELAY_GAME);
		main.Resume();

		// sharp parallax: 3D depth setting, -1 when unavailable
		try{
			// Reflection lets this run where the class does not exist; a missing class or method,
			// or a non-Float result, lands in the catch, which sends -1.
			Class<?> p3dcls = Class.forName("jp.co.sharp.android.stereo3dlcd.Parallax");
			Method p3dmth = p3dcls.getMethod("get3dDepthSettingsFl");
			Object obj = p3dcls.newInstance();
			stereoVol =(Float)p3dmth.invoke(obj);
			main.ndksetstereovol(stereoVol);
		}catch(Exception e){
			System.out.println(e.toString());
			stereoVol = -1.0f;
			main.ndksetstereovol(stereoVol);
		}

		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.i("Ridgeraceracc006sh", "onDestroy");

		if(main.sensor != null)smng.unregisterListener(main);
		main.destroy();
		main = null;

        // After teardown the process is ended with status 1 so no native state outlives the
        // activity.
        System.runFinalizersOnExit(true);
        System.gc();
        System.exit(1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		main.touchEvent(event);
		return super.onTouchEvent(event);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch( keyCode ){
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_SEARCH:
			// Menu is consumed on key down without being forwarded; it is forwarded only on key
			// up.
			main.KeyEvent(keyCode, true);
			// fall through: these keys are consumed as well
		case KeyEvent.KEYCODE_MENU:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch( keyCode ){
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			main.KeyEvent(keyCode, false);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public int getResId(String folder_name, String file_name) {
  		int resID=0;
  		try{
  			// getIdentifier returns 0 when no resource matches, the same value used for failure.
  			resID = getResources().getIdentifier(file_name, folder_name,
  					getPackageName());
  		}catch(Exception e){
  			return 0;
  		}
  		return resID;
   }

  	public boolean isKeyGuard(){
  		// True while the lock screen restricts input; isSurfaceChanged uses this to report 0.
  		return kgm.inKeyguardRestrictedInputMode();
  	}
}
