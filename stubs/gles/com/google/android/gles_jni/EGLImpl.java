/*
 * Stand-in for the device's EGL: not the platform's EGLImpl, whose native methods cannot run in a
 * JVM. It is compiled onto the test class path ahead of android-all, so that EGLContext.getEGL()
 * builds it. The stand-in device offers two window configs and keeps its state in this object;
 * nothing is drawn. The EGL calls that the project never makes return false or the EGL_NO_ values.
 */
package com.google.android.gles_jni;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {

    static class Config extends EGLConfig {
        final int[] attribs;

        Config(int... attribs) {
            this.attribs = attribs;
        }

        int get(int attribute) {
            for (int i = 0; i < attribs.length; i += 2) {
                if (attribs[i] == attribute) return attribs[i + 1];
            }
            return 0;
        }
    }

    static final Config[] CONFIGS = {
            new Config(EGL_SURFACE_TYPE, EGL_WINDOW_BIT | EGL_PBUFFER_BIT, EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8,
                    EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 8, EGL_DEPTH_SIZE, 24, EGL_STENCIL_SIZE, 8),
            new Config(EGL_SURFACE_TYPE, EGL_WINDOW_BIT | EGL_PBUFFER_BIT, EGL_RED_SIZE, 5, EGL_GREEN_SIZE, 6,
                    EGL_BLUE_SIZE, 5, EGL_ALPHA_SIZE, 0, EGL_DEPTH_SIZE, 16, EGL_STENCIL_SIZE, 0),
    };
    static final List<String> WINDOW_TYPES = Arrays.asList(
            "android.view.SurfaceHolder", "android.view.SurfaceView", "android.view.Surface");

    private final EGLDisplay display = new EGLDisplay() { };
    private final Set<EGLSurface> surfaces = new HashSet<>();
    private int error = EGL_SUCCESS;
    private boolean initialized;
    private long nextContext = 1;
    /** Frames shown by eglSwapBuffers. */
    public int frames;

    public EGLImpl() {
    }

    private boolean fail(int code) {
        error = code;
        return false;
    }

    private boolean ready(EGLDisplay dpy) {
        if (dpy != display) return fail(EGL_BAD_DISPLAY);
        return initialized || fail(EGL_NOT_INITIALIZED);
    }

    private boolean ready(EGLDisplay dpy, EGLConfig config) {
        return ready(dpy) && (config instanceof Config || fail(EGL_BAD_CONFIG));
    }

    public EGLDisplay eglGetDisplay(Object native_display) {
        return native_display == EGL_DEFAULT_DISPLAY ? display : EGL_NO_DISPLAY;
    }

    public boolean eglInitialize(EGLDisplay dpy, int[] major_minor) {
        if (dpy != display) return fail(EGL_BAD_DISPLAY);
        initialized = true;
        if (major_minor != null) {
            major_minor[0] = 1;
            major_minor[1] = 4;
        }
        return true;
    }

    public boolean eglChooseConfig(EGLDisplay dpy, int[] attrib_list, EGLConfig[] configs, int config_size,
            int[] num_config) {
        if (!ready(dpy)) return false;
        int count = 0;
        for (Config config : CONFIGS) {
            boolean match = true;
            for (int i = 0; attrib_list != null && attrib_list[i] != EGL_NONE; i += 2) {
                int want = attrib_list[i + 1];
                int have = config.get(attrib_list[i]);
                match &= attrib_list[i] == EGL_SURFACE_TYPE ? (have & want) == want : have >= want;
            }
            if (!match) continue;
            if (configs != null) {
                if (count >= Math.min(config_size, configs.length)) break;
                configs[count] = config;
            }
            count++;
        }
        if (num_config != null) num_config[0] = count;
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay dpy, EGLConfig config, int attribute, int[] value) {
        if (!ready(dpy, config)) return false;
        value[0] = ((Config) config).get(attribute);
        return true;
    }

    public EGLContext eglCreateContext(EGLDisplay dpy, EGLConfig config, EGLContext share_context,
            int[] attrib_list) {
        return ready(dpy, config) ? new EGLContextImpl(nextContext++) : EGL_NO_CONTEXT;
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay dpy, EGLConfig config, Object native_window,
            int[] attrib_list) {
        if (!ready(dpy, config)) return EGL_NO_SURFACE;
        if (!isWindow(native_window)) {
            fail(EGL_BAD_NATIVE_WINDOW);
            return EGL_NO_SURFACE;
        }
        EGLSurface surface = new EGLSurface() { };
        surfaces.add(surface);
        return surface;
    }

    /* by name: the app's android.view classes come from another class loader than this one */
    private static boolean isWindow(Object window) {
        for (Class<?> c = window == null ? null : window.getClass(); c != null; c = c.getSuperclass()) {
            if (WINDOW_TYPES.contains(c.getName())) return true;
            for (Class<?> i : c.getInterfaces()) {
                if (WINDOW_TYPES.contains(i.getName())) return true;
            }
        }
        return false;
    }

    /**
     * Only checks the display and that a non-null draw surface was made by this object; it binds
     * nothing, unlike EGL, which makes the context current for the calling thread.
     */
    public boolean eglMakeCurrent(EGLDisplay dpy, EGLSurface draw, EGLSurface read, EGLContext context) {
        if (!ready(dpy)) return false;
        if (draw != EGL_NO_SURFACE && !surfaces.contains(draw)) return fail(EGL_BAD_SURFACE);
        return true;
    }

    public boolean eglSwapBuffers(EGLDisplay dpy, EGLSurface surface) {
        if (!ready(dpy)) return false;
        if (!surfaces.contains(surface)) return fail(EGL_BAD_SURFACE);
        frames++;
        return true;
    }

    public boolean eglDestroySurface(EGLDisplay dpy, EGLSurface surface) {
        if (!ready(dpy)) return false;
        return surfaces.remove(surface) || fail(EGL_BAD_SURFACE);
    }

    public boolean eglDestroyContext(EGLDisplay dpy, EGLContext context) {
        return ready(dpy);
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }

    public boolean eglTerminate(EGLDisplay dpy) {
        if (dpy != display) return fail(EGL_BAD_DISPLAY);
        initialized = false;
        surfaces.clear();
        return true;
    }

    public int eglGetError() {
        int last = error;
        error = EGL_SUCCESS;
        return last;
    }

    /**
     * Always EGL_NO_CONTEXT in this stub, even after a successful eglMakeCurrent, whereas EGL
     * returns the context bound to the thread.
     */
    public EGLContext eglGetCurrentContext() {
        return EGL_NO_CONTEXT;
    }

    public EGLSurface eglGetCurrentSurface(int readdraw) {
        return EGL_NO_SURFACE;
    }

    public EGLDisplay eglGetCurrentDisplay() {
        return EGL_NO_DISPLAY;
    }

    /**
     * Always false, with no error recorded, unlike EGL, which lists the configs of an initialized
     * display.
     */
    public boolean eglGetConfigs(EGLDisplay dpy, EGLConfig[] configs, int config_size, int[] num_config) {
        return false;
    }

    /**
     * Gives EGL_NO_SURFACE and records no error, although both configs claim EGL_PBUFFER_BIT; EGL
     * would create the pbuffer.
     */
    public EGLSurface eglCreatePbufferSurface(EGLDisplay dpy, EGLConfig config, int[] attrib_list) {
        return EGL_NO_SURFACE;
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay dpy, EGLConfig config, Object native_pixmap,
            int[] attrib_list) {
        return EGL_NO_SURFACE;
    }

    public boolean eglCopyBuffers(EGLDisplay dpy, EGLSurface surface, Object native_pixmap) {
        return false;
    }

    public boolean eglQueryContext(EGLDisplay dpy, EGLContext context, int attribute, int[] value) {
        return false;
    }

    /**
     * Null for every name, where EGL returns strings such as the vendor and version.
     */
    public String eglQueryString(EGLDisplay dpy, int name) {
        return null;
    }

    public boolean eglQuerySurface(EGLDisplay dpy, EGLSurface surface, int attribute, int[] value) {
        return false;
    }

    public boolean eglReleaseThread() {
        return false;
    }

    /**
     * Returns false here, unlike EGL, which returns true on success.
     */
    public boolean eglWaitGL() {
        return false;
    }
}
