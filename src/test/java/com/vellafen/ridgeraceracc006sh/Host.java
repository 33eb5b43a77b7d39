package com.vellafen.ridgeraceracc006sh;

import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;

import com.vellafen.ridgeraceracc006sh.lib.AppGLView;

import java.lang.reflect.Proxy;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** The host's part for the tests: the launched activity, and what the native core was told. */
public class Host {
    public static Ridgeraceracc006sh launch() {
        return Robolectric.buildActivity(Ridgeraceracc006sh.class).setup().get();
    }

    public static AppMain view() {
        return Ridgeraceracc006sh.main;
    }

    public static List<String> core() {
        List<String> told = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("rrscore")) {
            told.add(item.msg);
        }
        return told;
    }

    /**
     * Hands the view a holder that, like a device's, keeps the screen on through the view; the
     * rest goes to Robolectric's holder.
     */
    public static void handDeviceHolder(AppMain view) {
        SurfaceHolder fake = shadowOf(view).getFakeSurfaceHolder();
        SurfaceHolder device = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> {
                    if (method.getName().equals("setKeepScreenOn")) {
                        view.setKeepScreenOn((Boolean) args[0]);
                    }
                    return method.invoke(fake, args);
                });
        view.surfaceChanged(device, 0, 960, 540);
    }

    /** Frames that the EGL stand-in has shown. */
    public static int frames() throws ReflectiveOperationException {
        return AppGLView.egl.getClass().getField("frames").getInt(AppGLView.egl);
    }
}
