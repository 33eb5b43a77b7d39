package com.vellafen.ridgeraceracc006sh;

import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

/**
 * Starts the game as the Android host would, under Robolectric: mvn test -Dtest=Launch
 * (its name keeps it out of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws InterruptedException {
        ShadowLog.stream = System.out;
        Ridgeraceracc006sh activity = Robolectric.buildActivity(Ridgeraceracc006sh.class)
                .create().start().resume().get();
        AppMain view = Ridgeraceracc006sh.main;
        FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        view.thread.join();
        System.out.println("Activity finishing: " + activity.isFinishing());
    }
}
