/*
 * Stand-in for the device's GL context: not the platform's EGLContextImpl, whose GLImpl is native.
 * It is compiled onto the test class path ahead of android-all, where EGL10's constants and
 * EGLImpl build it. Each context gives one GL object, a GL10 and GL11, that hands out the lowest
 * free texture names (so, as on a device, a deleted name is given again), remembers the bound
 * texture and reports no errors; nothing is drawn and the other calls do nothing.
 */
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;
    private GL gl;
    private int boundTexture;
    private final Set<Integer> textures = new HashSet<>();

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public synchronized GL getGL() {
        if (gl == null) {
            gl = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class, GL11.class },
                    (proxy, method, args) -> call(method.getName(), args, method.getReturnType()));
        }
        return gl;
    }

    private Object call(String name, Object[] args, Class<?> returns) {
        switch (name) {
        case "glGenTextures":
        case "glDeleteTextures":
            int[] names = (int[]) args[1];
            for (int i = 0; i < (Integer) args[0]; i++) {
                int index = (Integer) args[2] + i;
                if (name.equals("glGenTextures")) {
                    int free = 1;
                    while (textures.contains(free)) free++;
                    names[index] = free;
                    textures.add(free);
                } else {
                    textures.remove(names[index]);
                }
            }
            return null;
        case "glBindTexture":
            boundTexture = (Integer) args[1];
            return null;
        case "glIsTexture":
            return textures.contains((Integer) args[0]);
        case "glGetIntegerv":
            if ((Integer) args[0] == GL11.GL_TEXTURE_BINDING_2D && args[1] instanceof int[]) {
                ((int[]) args[1])[(Integer) args[2]] = boundTexture;
            }
            return null;
        case "toString":
            return "GL stand-in of context " + mEGLContext;
        case "hashCode":
            return (int) mEGLContext;
        case "equals":
            return args[0] == gl;
        default:
            if (returns == boolean.class) return false;
            return returns == int.class ? 0 : null;
        }
    }
}
