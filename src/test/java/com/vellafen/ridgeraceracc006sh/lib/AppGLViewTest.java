package com.vellafen.ridgeraceracc006sh.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;

import com.vellafen.ridgeraceracc006sh.AppMain;
import com.vellafen.ridgeraceracc006sh.Host;
import com.vellafen.ridgeraceracc006sh.Ridgeraceracc006sh;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppGLViewTest {
    Ridgeraceracc006sh activity;
    AppMain view;

    @Before
    public void setUp() {
        activity = Host.launch();
        view = Host.view();
        assertTrue(view.initEGL());
    }

    @Test
    public void eglTakesTheAlphaConfigSwapsAndComesBackAfterSuspend() throws Exception {
        // surpportAlpha reports 0 for the config that initEGL chose.
        assertEquals(0, view.surpportAlpha());
        int frames = Host.frames();
        view.SwapBuffer();
        assertEquals(frames + 1, Host.frames());

        // Suspending drops the EGL surface, and a swap made while suspended is not counted. After
        // resumeEGL the surface is back and swaps count again, for two frames in all.
        view.suspendEGL();
        assertNull(AppGLView.surface);
        view.SwapBuffer();
        view.resumeEGL();
        assertNotNull(AppGLView.surface);
        view.SwapBuffer();
        assertEquals(frames + 2, Host.frames());
        // This call is made, but its result is not checked.
        view.set_stereo_view(true);
    }

    @Test
    public void swapHoldsUnderTheKeyguardAndWhilePaused() throws Exception {
        int frames = Host.frames();
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        // A swap is held while the keyguard is in restricted input mode and while the view is
        // paused; only the swap after Resume is counted.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        view.SwapBuffer();
        shadowOf(keyguard).setinRestrictedInputMode(false);
        view.Pause();
        view.SwapBuffer();
        assertEquals(frames, Host.frames());
        view.Resume();
        view.SwapBuffer();
        assertEquals(frames + 1, Host.frames());
    }
}
