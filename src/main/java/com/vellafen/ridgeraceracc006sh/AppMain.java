/*
 * Runs a native game library inside an OpenGL surface view. run() first compares a SHA-1 digest of
 * the device product name with the stored digest. On a match it registers the accelerometer,
 * creates the sound objects, initialises EGL and calls ndkmain, which runs on this thread until
 * the game returns, after which the hosting activity is finished. Touch, sensor and key input is
 * forwarded to native callbacks only while appstarted is true, which brackets the ndkmain call.
 * The hosting activity, reached as start, supplies the sensor manager, display metrics, keyguard
 * state and resume flag that the other methods read.
 */
package com.vellafen.ridgeraceracc006sh;

import android.content.Context;
import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.vellafen.ridgeraceracc006sh.lib.AppGLView;
import com.vellafen.ridgeraceracc006sh.lib.SoundBGM;
import com.vellafen.ridgeraceracc006sh.lib.SoundSe;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;

public class AppMain extends AppGLView implements SensorEventListener {

	static {
		// Loads the native library in the static initialiser so every native method below is bound
		// before any instance calls it.
		System.loadLibrary("rrscore");
	}
	static final boolean virtural_Canvas  = false;
	static final boolean security_DeviceName = true;
	// SHA-1 digest of the Build.PRODUCT the game is allowed to run on
	byte sh[] = { -15, 30, 121, 61, 72, 4, -96, -102, -8, -7, -99, 83, 38, 60,
			89, 52, -64, -5, 63, -14 };

	/**
	 * Stays null when there is no sensor manager, no accelerometer or the device check fails;
	 * Pause, Resume and the activity test it before touching listener registration.
	 */
	public Sensor sensor = null;
	/**
	 * Gate for input forwarding, true only from just before ndkmain until it returns, so events
	 * arriving earlier or later never reach native code.
	 */
	boolean appstarted = false;
	boolean flag_surfaceChanged = false;
	int virtual_w = 960;
	int virtual_h = 540;
	float xscale = 0.0f;
	float yscale = 0.0f;
	
	public native void ndkmain(int w, int h, Surface surface);
	public native void ndktouchbegan(int id, float x, float y);
	public native void ndktouchmoved(int id, float x, float y);
	public native void ndktouchended(int id, float x, float y);
	public native void ndkaccelerometer(float x, float y, float z);
	public native void ndkorientation(float x, float y, float z);
	public native void ndkpause();
	public native void ndkresume();
	
	public native void ndksetstereovol(float vol);
	public native void ndkkeyevent(int keycode, boolean flag);
	
	public native void ndkSoundSuspend();

	SoundSe    SE=null;
	SoundBGM   BGM=null;
	

	public AppMain(Context context) {
		super(context);

		sensor = null;
		appstarted = false;
		
		SE = null;
		BGM = null;
	}

	@Override
	public void run() {
		// Stays 0 unless the device check fails; -1 skips sensors, sound and EGL but still reaches
		// finish below.
		int error = 0;

		// only start on the device whose product name matches the stored digest
		if (security_DeviceName) {
			// If no SHA provider exists encryptDigest returns null, and Arrays.equals(null, sh) is
			// false, so that case also blocks start.
			if (!Arrays.equals(encryptDigest(Build.PRODUCT.getBytes()), sh)) {
				error = -1;
			}
		}
		
		if(error == 0){

			if(start.smng != null) {
				sensor = start.smng.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				if(sensor != null){
					start.smng.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);					
				}
			}
			SE = new SoundSe(start);
			BGM = new SoundBGM(start);
	
			// appstarted is set before ndkmain because ndkmain does not return until the game
			// ends, and callbacks on other threads during that time must be forwarded.
			if (initEGL()) {
				appstarted = true;
				ndkmain(getWidth(), getHeight(), holder.getSurface());
			}
		}
		Log.e("RRs", "Application End.");
		// Reached on every path (failed check, failed initEGL, or ndkmain returning), so the
		// activity always closes when run ends.
		start.finish();
		appstarted = false;

	}

	public void touchEvent(MotionEvent event) {
		if (!appstarted)
			return;

		int pointer_count = event.getPointerCount();

		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN: {
			// The pointer index lives in bits 8 to 15 of the action; for example action 0x0105 is
			// ACTION_POINTER_DOWN (5) for index 1. Plain ACTION_DOWN has those bits zero, giving
			// index 0.
			int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			int fingerId = event.getPointerId(pointerIndex);
			try {
				ndktouchbegan(fingerId, event.getX(pointerIndex), event.getY(pointerIndex));
			} catch (Exception ex) {
			}

			break;
		}
		case MotionEvent.ACTION_MOVE:
			// A move event carries no single acting pointer, so every tracked pointer's position
			// is sent.
			for (int i = 0; i < pointer_count; i++) {
				try {
					ndktouchmoved(event.getPointerId(i), event.getX(i), event.getY(i));
				} catch (Exception ex) {
				}
			}

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL: {
			int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			int fingerId = event.getPointerId(pointerIndex);
			try {
				ndktouchended(fingerId, event.getX(pointerIndex), event.getY(pointerIndex));
			} catch (Exception ex) {
			}

			break;
		}

		case MotionEvent.ACTION_OUTSIDE:
		default:
			break;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (!appstarted)
			return;

		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
		case Sensor.TYPE_ROTATION_VECTOR:
			// Dividing by standard gravity gives readings in units of g, so a device lying flat
			// reports z near 1. The event's own array is overwritten in place.
			event.values[0] = event.values[0] / SensorManager.GRAVITY_EARTH;
			event.values[1] = event.values[1] / SensorManager.GRAVITY_EARTH;
			event.values[2] = event.values[2] / SensorManager.GRAVITY_EARTH;

			ndkaccelerometer(event.values[0],
					event.values[1], event.values[2]);
			break;
		case Sensor.TYPE_ORIENTATION:
		case Sensor.TYPE_GYROSCOPE:
			ndkorientation(event.values[0],
					event.values[1], event.values[2]);
			break;
		default:
			break;
		}
	}

	//
	// Pause / Resume
	//
	public void Pause() {
		if (sensor != null)
			start.smng.unregisterListener(this);
		
		if (appstarted)
			ndkpause();

		// status_pause is kept by the base view; Resume clears it.
		status_pause = true;
	}

	public void Resume() {
		if (sensor != null)
			start.smng.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);

		status_pause = false;
	}

	public void KeyEvent(int keycode, boolean flag) {
		ndkkeyevent(keycode, flag);
	}

	public AssetManager getAssetManager() {
		return start.getResources().getAssets();
	}

	public byte[] encryptDigest(byte[] src){
		byte[] dst = null;

		try {
			// The provider maps "SHA" to SHA-1, whose 20-byte digest matches the length of sh.
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(src);
			dst = md.digest();
		} catch (NoSuchAlgorithmException e) {
		}
		
		return dst;
	}
	
	public String getAndroidID() {
		String ret = Settings.Secure.getString(start.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null ID is replaced by a fixed string so padding and callers never see null.
		if(ret == null) ret = "Example Corp.";

		// pad the ID to at least 40 characters
		for( ; ret.length() < 40; ){
			// A 16-character ID gains 24 trailing spaces; IDs of 40 or more characters are
			// returned unchanged.
			ret += " ";
    	}
		return ret;
	}

    public float getDisplayInfo(int what) {
  		float ret;
	  	// Codes 0 to 4 select density, densityDpi, scaledDensity, xdpi and ydpi; any other code
	  	// yields 0.
	  	switch(what) {
	  	case 0:
	  		ret = start.dispmetrics.density;
	  		break;
	  	case 1:
	  		ret = start.dispmetrics.densityDpi;
	  		break;
	  	case 2:
	  		ret = start.dispmetrics.scaledDensity;
	  		break;
	  	case 3:
	  		ret = start.dispmetrics.xdpi;
	  		break;
		case 4:
			ret = start.dispmetrics.ydpi;
			break;
		default:
			ret = 0.0f;
			break;
  		}
  			return ret;
  	}

    public void gc(){
    	System.gc();
    }

    // recreate the window surface if it was destroyed and make the context current again
    public void resumeEGL() {
    	try {
    		// Acts only after suspendEGL has nulled the surface, so repeated calls are no-ops. Any
    		// exception here ends the whole process.
    		if( surface == null ) {
    			surface = egl.eglCreateWindowSurface(disp, config, this.holder, null);
    			egl.eglMakeCurrent(disp, surface, surface, context);
    			egl.eglWaitNative(EGL10.EGL_CORE_NATIVE_ENGINE, null);
    			checkEGLErr("resumeEGL");
    		}
    	} catch (Exception e) {
    		Log.e("Error", e.getLocalizedMessage());
    		System.exit(-1);
    	}
    }

    public void suspendEGL() {
    	try {
    		if (surface != null) {
    				// Nulling the surface afterwards is what lets resumeEGL recognise that it must
    				// recreate it.
    				egl.eglDestroySurface(disp, surface);
    			surface = null;
    		}
    	} catch (Exception e) {
    		Log.e("suspendEGL", "DestoroySurface Error");
    		Log.e("suspendEGL", e.toString());
    	}
    }

    public int surpportAlpha() {
    	// Returns 0 when an alpha channel is supported and -1 otherwise.
    	if(supportAlphaChannnel()) {
    		return 0;
		} else {
			return -1;
		}
    }

    public void backlightOn(){
    	if(!getKeepScreenOn()){
    		holder.setKeepScreenOn(true);
    	}
    }

    public void backlightOff(){
    	if(getKeepScreenOn()) {
    		holder.setKeepScreenOn(false);
    	}
    }

    public int isSurfaceChanged() {
  		// Returns 1 only when the activity has resumed and the lock screen is not restricting
  		// input.
  		if( start.isKeyGuard() ) {
  			return 0;
  		}

  		return (start.flag_resumed ? 1 : 0);
     }

    public void resumeSoundEngine() {
        if(SE != null) {
            // Re-runs sound initialisation on the objects created in run; both are skipped when
            // run never created them.
            SE.JniSoundInit();
        }
        if(BGM != null) {
            BGM.JniBGMInit();
        }

    }

    public String getLocalePath() {
    	Locale locale = Locale.getDefault();
    	// Returns only the language code, for example "en", not a path.
    	return locale.getLanguage();
    }

	public void destroy() {
		backlightOff();
	    egl.eglTerminate(disp);

		// If run never created SE, SE.dispose throws and the catch also skips BGM.dispose; both
		// fields are nulled either way.
		try {
			SE.dispose();
			BGM.dispose();
		} catch(Exception e) {
			;
		}
		SE = null;
		BGM = null;
	}

@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("AppMain", "surfaceCreated");
		super.surfaceCreated(holder);
	}

@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i("AppMain", "surfaceChanged");
		super.surfaceChanged(holder, format, width, height);
	}
}
