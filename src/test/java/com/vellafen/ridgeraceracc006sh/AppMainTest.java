/*
 * Robolectric tests of the AppMain view's traffic with the native core. Each test launches the
 * activity afresh, feeds the view touches, sensor events and device queries, and reads back, in
 * order, the lines the core wrote under the rrscore tag. Touches reach the core only after the
 * view's appstarted flag is set, and the tests set that flag by hand.
 */
package com.vellafen.ridgeraceracc006sh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.vellafen.ridgeraceracc006sh.lib.SoundBGM;
import com.vellafen.ridgeraceracc006sh.lib.SoundSe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class AppMainTest {
    Ridgeraceracc006sh activity;
    AppMain view;

    @Before
    public void setUp() {
        // Host.launch runs the full create, start, resume and visible sequence, and the view is
        // the static one the activity built during it, so it must be read after launch.
        activity = Host.launch();
        view = Host.view();
    }

    /**
     * Keeps only the core lines with the given prefix, in the order they were written, so
     * assertions check both which calls came and their sequence.
     */
    private List<String> told(String prefix) {
        List<String> told = new ArrayList<>();
        for (String line : Host.core()) {
            if (line.startsWith(prefix)) told.add(line);
        }
        return told;
    }

    /**
     * idXY is flat (id, x, y) triples, one per pointer: 0, 10, 20, 5, 30, 40 gives pointer id 0 at
     * (10, 20) and id 5 at (30, 40); a trailing partial triple is dropped by the integer division.
     */
    private static MotionEvent touch(int action, float... idXY) {
        int count = idXY.length / 3;
        PointerProperties[] properties = new PointerProperties[count];
        PointerCoords[] coords = new PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new PointerProperties();
            properties[i].id = (int) idXY[i * 3];
            coords[i] = new PointerCoords();
            coords[i].x = idXY[i * 3 + 1];
            coords[i].y = idXY[i * 3 + 2];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void touchGoesToTheCoreByPointerIdOnlyOnceStarted() {
        activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10, 20));
        assertEquals(0, told("ndktouch").size());

        view.appstarted = true;
        activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10, 20));
        // The action carries pointer index 1, and only that pointer, id 5, is expected as began,
        // while a move reports every pointer; the core is told pointer ids, not indices.
        activity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                0, 10, 20, 5, 30, 40));
        activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 11, 21, 5, 31, 41));
        activity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                0, 11, 21, 5, 31, 41));
        activity.onTouchEvent(touch(MotionEvent.ACTION_UP, 0, 12, 22));
        // A cancel is expected to reach the core as an ended touch.
        activity.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 3, 1, 2));
        assertEquals(Arrays.asList("ndktouchbegan 0 10.0 20.0", "ndktouchbegan 5 30.0 40.0",
                "ndktouchmoved 0 11.0 21.0", "ndktouchmoved 5 31.0 41.0", "ndktouchended 5 31.0 41.0",
                "ndktouchended 0 12.0 22.0", "ndktouchended 3 1.0 2.0"), told("ndktouch"));
    }

    @Test
    public void sensorsGoToTheCoreOnlyOnceStartedWithAccelerationInGravities() {
        // The values are g, -g/2 and 2g so that dividing by GRAVITY_EARTH gives exactly 1.0, -0.5
        // and 2.0 in the accelerometer lines.
        float g = SensorManager.GRAVITY_EARTH;
        int[] types = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_ORIENTATION,
                Sensor.TYPE_GYROSCOPE, Sensor.TYPE_LIGHT };
        // Each of the five sensor types is sent once with appstarted false and once with it true,
        // and the asserts expect exactly two accelerometer lines and two orientation lines in all.
        for (boolean started : new boolean[] { false, true }) {
            view.appstarted = started;
            for (int type : types) {
                view.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type))
                        .setValues(new float[] { g, -g / 2, 2 * g }).build());
            }
        }
        assertEquals(Arrays.asList("ndkaccelerometer 1.0 -0.5 2.0", "ndkaccelerometer 1.0 -0.5 2.0"),
                told("ndkaccelerometer"));
        // Orientation values are expected unscaled, in the form Java prints floats.
        String asTheyCome = "ndkorientation " + g + " " + (-g / 2) + " " + (2 * g);
        assertEquals(Arrays.asList(asTheyCome, asTheyCome), told("ndkorientation"));
    }

    @Test
    public void deviceFactsForTheCore() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The id comes back padded with trailing spaces to a fixed width.
        assertEquals("0123456789abcdef                        ", view.getAndroidID());
        // getDisplayInfo indexes 0 to 4 give density, densityDpi, scaledDensity, xdpi and ydpi, in
        // that order.
        float[] metrics = { activity.dispmetrics.density, activity.dispmetrics.densityDpi,
                activity.dispmetrics.scaledDensity, activity.dispmetrics.xdpi, activity.dispmetrics.ydpi };
        for (int what = 0; what < metrics.length; what++) {
            assertEquals(metrics[what], view.getDisplayInfo(what), 0f);
        }
        assertEquals("en", view.getLocalePath());
        assertSame(activity.getAssets(), view.getAssetManager());
        assertEquals(R.raw.rrs_ip_voice_07, activity.getResId("raw", "rrs_ip_voice_07"));

        // With the activity resumed the result is 1, and restricted input mode on the keyguard
        // drops it to 0.
        assertEquals(1, view.isSurfaceChanged());
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setinRestrictedInputMode(true);
        assertEquals(0, view.isSurfaceChanged());

        // Robolectric's own holder would not pass setKeepScreenOn on to the view, so the backlight
        // checks need the device-like holder.
        Host.handDeviceHolder(view);
        view.backlightOn();
        assertTrue(view.getKeepScreenOn());
        view.backlightOff();
        assertFalse(view.getKeepScreenOn());

        // resumeSoundEngine is called once before the sound objects exist and once after, and the
        // two calls together leave two init lines of each kind.
        view.resumeSoundEngine();
        view.SE = new SoundSe(activity);
        view.BGM = new SoundBGM(activity);
        view.resumeSoundEngine();
        assertEquals(Arrays.asList("JniSoundInit", "JniSoundInit"), told("JniSoundInit"));
        assertEquals(Arrays.asList("JniBGMInit", "JniBGMInit"), told("JniBGMInit"));
    }

    @Test
    public void deviceFactsFallBackWhereThereIsNone() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertEquals("Example Corp.                           ", view.getAndroidID());
        assertEquals(0f, view.getDisplayInfo(5), 0f);
        assertEquals(0, activity.getResId("raw", "no_such_clip"));
        activity.flag_resumed = false;
        assertEquals(0, view.isSurfaceChanged());
    }
}
