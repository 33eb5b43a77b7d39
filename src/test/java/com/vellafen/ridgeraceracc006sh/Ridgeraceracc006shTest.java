package com.vellafen.ridgeraceracc006sh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.vellafen.ridgeraceracc006sh.lib.AppGLView;
import com.vellafen.ridgeraceracc006sh.lib.SoundBGM;
import com.vellafen.ridgeraceracc006sh.lib.SoundSe;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

@RunWith(RobolectricTestRunner.class)
public class Ridgeraceracc006shTest {

    @Test
    public void launchBuildsTheGameViewAndTheSurfaceStartsItsThread() throws InterruptedException {
        Ridgeraceracc006sh activity = Host.launch();
        AppMain view = Host.view();
        // The game view is expected as the content frame's first child.
        assertEquals(view, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
        assertNotNull(activity.smng);
        assertTrue(activity.flag_resumed);
        assertTrue(Host.core().contains("ndksetstereovol -1.0"));
        // The game thread does not exist until a surface is created.
        assertNull(view.thread);

        // Robolectric creates no surface, so the fake holder's callbacks are fired by hand, and
        // surfaceCreated is what starts the view's thread.
        FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertNotNull(view.thread);
        // The thread is expected to end within 10 seconds, because run refuses this host, as the
        // next test shows.
        view.thread.join(10000);
        assertFalse(view.thread.isAlive());
    }

    @Test
    public void deviceCheckRefusesThisHostAndEndsTheActivity() {
        Ridgeraceracc006sh activity = Host.launch();
        AppMain view = Host.view();
        // run is called on the test thread so its refusal can be checked directly: the activity
        // finishes, RRs logs Application End., no sound object is made, appstarted stays false and
        // the core hears nothing beyond the launch volume line.
        view.run();
        assertTrue(activity.isFinishing());
        assertEquals("Application End.", ShadowLog.getLogsForTag("RRs").get(0).msg);
        assertNull(view.SE);
        assertFalse(view.appstarted);
        assertEquals(Arrays.asList("ndksetstereovol -1.0"), Host.core());
    }

    @Test
    public void gameStartRunsTheCoreLoopUntilBackGoesDown() throws Exception {
        Ridgeraceracc006sh activity = Host.launch();
        AppMain view = Host.view();
        // what AppMain.run does behind the device check
        view.SE = new SoundSe(activity);
        view.BGM = new SoundBGM(activity);
        // initEGL must succeed before the core loop can swap frames.
        assertTrue(view.initEGL());
        view.appstarted = true;
        // Takes a baseline of shown frames, so the wait below counts only the frames swapped by
        // this loop.
        int frames = Host.frames();
        // ndkmain runs until Back, so it gets its own thread; under Robolectric the surface
        // reaches the core as null, as the expected line shows.
        Thread core = new Thread(() -> view.ndkmain(view.getWidth(), view.getHeight(), AppGLView.holder.getSurface()));
        core.start();
        // Polls every 10 ms for at most 500 rounds, about five seconds, until two new frames
        // appear.
        for (int wait = 0; Host.frames() < frames + 2 && wait < 500; wait++) {
            Thread.sleep(10);
        }
        assertTrue(Host.frames() >= frames + 2);

        // Back is consumed and told to the core as ndkkeyevent 4 true, which ends the loop so the
        // join returns.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        core.join(5000);
        assertFalse(core.isAlive());
        assertEquals(Arrays.asList("ndksetstereovol -1.0", "JniSoundInit", "JniBGMInit",
                "ndkmain " + view.getWidth() + " " + view.getHeight() + " null", "ndkkeyevent 4 true"), Host.core());
    }

    @Test
    public void gameKeysGoToTheCoreAndTheRestToThePlatform() {
        Ridgeraceracc006sh activity = Host.launch();
        // Camera (27) and Menu (82) are consumed on both down and up, yet the core is expected to
        // hear only camera down, camera up and menu up. KEYCODE_A is left to the platform and
        // never told.
        int[] keys = { KeyEvent.KEYCODE_CAMERA, KeyEvent.KEYCODE_MENU };
        for (int key : keys) {
            assertTrue(activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            assertTrue(activity.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key)));
        }
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        assertEquals(Arrays.asList("ndksetstereovol -1.0", "ndkkeyevent 27 true", "ndkkeyevent 27 false",
                "ndkkeyevent 82 false"), Host.core());
    }

    @Test
    public void pauseAndResumeSwitchTheSensorAndTellTheCoreOnlyOnceStarted() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ActivityController<Ridgeraceracc006sh> controller = Robolectric.buildActivity(Ridgeraceracc006sh.class).setup();
        Ridgeraceracc006sh activity = controller.get();
        AppMain view = Host.view();
        // The test supplies the sensor the view registers, so registration can be checked against
        // a known object.
        view.sensor = accelerometer;

        // Pausing before appstarted tells the core nothing. After appstarted, pause unregisters
        // every listener of the view, sets status_pause and sends ndkpause, and resume registers
        // the sensor again and clears status_pause.
        controller.pause();
        assertFalse(Host.core().contains("ndkpause"));
        controller.resume();
        assertTrue(shadowOf(activity.smng).hasListener(view, accelerometer));
        view.appstarted = true;
        controller.pause();
        assertFalse(shadowOf(activity.smng).hasListener(view));
        assertTrue(view.status_pause);
        controller.resume();
        assertTrue(shadowOf(activity.smng).hasListener(view, accelerometer));
        assertFalse(view.status_pause);
        assertEquals(Arrays.asList("ndksetstereovol -1.0", "ndksetstereovol -1.0", "ndkpause",
                "ndksetstereovol -1.0"), Host.core());
    }

    @Test
    public void destroyTurnsTheBacklightOffTerminatesEglAndDisposesTheSound() {
        Ridgeraceracc006sh activity = Host.launch();
        AppMain view = Host.view();
        // The device-like holder lets keep-screen-on reach the view, and loading one effect gives
        // SE a pool to dispose.
        Host.handDeviceHolder(view);
        view.SE = new SoundSe(activity);
        view.SE.load(new int[] { 0 }, new boolean[] { false }, new float[] { 1f });
        view.BGM = new SoundBGM(activity);
        assertTrue(view.initEGL());
        view.backlightOn();
        assertTrue(view.getKeepScreenOn());

        view.destroy();
        assertFalse(view.getKeepScreenOn());
        assertNull(view.SE);
        assertNull(view.BGM);
        // After destroy a swap fails with EGL_NOT_INITIALIZED, showing that the display was
        // terminated.
        assertFalse(AppGLView.egl.eglSwapBuffers(AppGLView.disp, AppGLView.surface));
        assertEquals(EGL10.EGL_NOT_INITIALIZED, AppGLView.egl.eglGetError());
    }
}
