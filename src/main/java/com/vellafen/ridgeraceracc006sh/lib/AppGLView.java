/*
 * Sets up an EGL 1.0 display, config, context and window surface on this SurfaceView's holder,
 * then gives the GL10 interface to the drawing code and swaps buffers on request. initEGL tries
 * three attribute lists in turn and keeps the first config whose context and window surface are
 * both created: 8-bit RGBA with 24-bit depth, then 5-bit RGB with 24-bit depth, then 8-bit RGBA
 * with 16-bit depth and stencil. The EGL handles live in static fields, so all instances and
 * callers share one display, context and surface. Errors found by checkEGLErr or checkGLErr end
 * the process with System.exit(-1) instead of being returned.
 */
package com.vellafen.ridgeraceracc006sh.lib;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.vellafen.ridgeraceracc006sh.Ridgeraceracc006sh;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * The surface callbacks record the latest holder. initEGL must run after the constructor has
 * stored holder, because each surface attempt passes it to eglCreateWindowSurface.
 */
public class AppGLView extends SurfaceView implements SurfaceHolder.Callback,Runnable{

    //
    // ■pointer ---------------------------
    //
    public static GL10 gl            = null;
    /**
     * egl is filled only by initEGL, and the methods that call through it throw
     * NullPointerException if they run before it.
     */
    public static EGL10 egl          = null;
    public static EGLDisplay disp    = null;
    public static EGLConfig config   = null;
    /**
     * context is the static EGLContext, which the constructor's Context parameter shadows. The
     * create methods assign it for each config they try, so after a failed attempt it names a
     * destroyed context until the next attempt.
     */
    public static EGLContext context = null;
    /**
     * Holds the last window surface attempted. SwapBuffer skips swapping while it is null.
     */
    public static EGLSurface surface = null;
    public static SurfaceHolder holder = null;
    /**
     * The constructor's Context is cast to the activity class, so building this view from any
     * other Context throws ClassCastException. SwapBuffer asks it for the keyguard state.
     */
    protected Ridgeraceracc006sh start;

    //
    // ■not static ---------------------------
    //
    public Thread thread     = null;
    /**
     * Public and never written in this class. SwapBuffer drops frames while it is true.
     */
    public boolean status_pause = false;

    //
    // ■constructor -----------------------------
    //
    public AppGLView(Context context) {
        super(context);
        System.out.println("■■AppGLView() this="+this);

        // Registering the callback lets surfaceCreated and surfaceChanged replace the static
        // holder later, and the constructor also overwrites any holder left by an earlier
        // instance.
        holder = this.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        start = (Ridgeraceracc006sh)context;
    }

    //
    // ■GLES setting -----------------------------
    //
    public boolean initEGL(){

        // Returns true only after the display is initialised, a config, context and surface are
        // chosen, the context is made current and StringTexture has received the GL. Every failure
        // path it detects ends the process.
        egl = (EGL10)EGLContext.getEGL();
        try{
            //------------------------------
            // display set
            //------------------------------
            disp = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            // When no display is found, checkEGLErr exits only if EGL has also recorded an error;
            // otherwise initialisation continues with the no-display handle.
            if(disp==EGL10.EGL_NO_DISPLAY)
                checkEGLErr("initEG(Display)1");

            // eglInitialize writes the major and minor EGL version into the two slots, and the
            // values are not read afterwards.
            int[] eglversion = new int[2];
            boolean egl_flag = egl.eglInitialize(disp,eglversion);
            if(!egl_flag)
            {
                Log.e("initEGL(EGLInit)","Error");
                System.exit(-1);
            }

            // try formats in order: with alpha, without alpha, then NV
            if (createSurfacewithAlpha() != EGL10.EGL_SUCCESS
                    && createSurface() != EGL10.EGL_SUCCESS){
                // Each create method returns EGL_SUCCESS, the EGL error of its last failed
                // surface, or -1 when eglChooseConfig matched nothing. Because && stops at the
                // first success, createSurface runs only if the alpha attempt failed, and
                // createSurfaceNV only if both failed. For example, a device with no 8-bit alpha
                // config gets -1 from the first call and moves on to the 5-bit list.
                int egl_error = createSurfaceNV();
                if(egl_error != EGL10.EGL_SUCCESS){
                    // A -1 from createSurfaceNV reaches the default branch and is logged as "EGL:
                    // -1" before the exit.
                    checkEGLErr("Surafece Error",egl_error);
                }
            }

            // The GL comes from whichever context the successful create method left in the static
            // field. That context is made current on the next step, and only then does
            // StringTexture.initGL receive the GL.
            gl = (GL10)context.getGL();
            checkEGLErr("initEGL4");
            egl.eglMakeCurrent(disp, surface, surface, context);
            checkEGLErr("initEGL5");

            StringTexture.initGL(gl);
            checkEGLErr("initEGL6");

            return true;
        }catch(Exception e){ Log.e("Error",e.toString()); checkEGLErr("initEGL"); System.exit(-1);}

        return false;
    }

    /**
     * Asks for up to 10 configs with 8-bit red, green, blue and alpha, 24-bit depth and no
     * stencil. For each config in turn it creates a context and a window surface, keeps the first
     * pair that works and destroys the context of each pair that fails. The static context, config
     * and surface fields carry the real result; the return value only reports success.
     */
    private int createSurfacewithAlpha(){
        int ret = EGL10.EGL_SUCCESS;

        int[] attr = new int[]{
                EGL10.EGL_SURFACE_TYPE       ,EGL10.EGL_WINDOW_BIT,
                EGL10.EGL_RED_SIZE           ,8,    // red
                EGL10.EGL_GREEN_SIZE         ,8,    // green
                EGL10.EGL_BLUE_SIZE          ,8,    // blue
                EGL10.EGL_DEPTH_SIZE         ,24,   // depth
                EGL10.EGL_ALPHA_SIZE         ,8,   // alpha
                EGL10.EGL_STENCIL_SIZE       ,0,   // stencil
                EGL10.EGL_NONE                      // EGL_None
        };

        // get up to 10 Configs
        EGLConfig[] eglconfig = new EGLConfig[10];
        int[] eglconfig_num = new int[1];
        // eglconfig_num[0] receives how many configs were written, at most 10, and only that many
        // slots are read below.
        egl.eglChooseConfig(disp,attr,eglconfig,10,eglconfig_num);
        // Any error from eglChooseConfig ends the process here, so initEGL sees a failed match
        // only as -1.
        checkEGLErr("createSurfacewithAlpha");

        if(eglconfig_num[0]!=0){
            Log.i("createSurfacewithAlpha","Formats:");
            for(int i=0;i<eglconfig_num[0];i++){
                printFormat(eglconfig[i]);
            }

            // create surface
            for(int i=0;i<eglconfig_num[0];i++){

                // Context
                context = egl.eglCreateContext(disp,eglconfig[i],EGL10.EGL_NO_CONTEXT,null);
                // A failed context ends the process, so only a failed window surface moves the
                // loop on to the next config.
                checkEGLErr("Context Error");

                // Surface
                config = eglconfig[i];
                surface = egl.eglCreateWindowSurface(disp,config,holder,null);
                // eglGetError both reads and clears the error, so ret reflects this surface
                // attempt only.
                ret = egl.eglGetError();
                if(ret == EGL10.EGL_SUCCESS){
                    Log.i("createSurfacewithAlpha","Surface Created.");
                    printFormat(config);
                    return ret;
                }else{
                    egl.eglDestroyContext(disp,context);
                }
            }

            // Reached only when every matched config failed. ret then holds the error of the last
            // config tried.
            return ret;
        }else{
            return -1;
        }
    }

    /**
     * Runs the same search as createSurfacewithAlpha with at least 5 bits per colour channel and
     * no alpha or stencil request, so deeper colour formats can also match.
     */
    private int createSurface(){
        int ret = EGL10.EGL_SUCCESS;

        int[] attr = new int[]{
                EGL10.EGL_SURFACE_TYPE       ,EGL10.EGL_WINDOW_BIT,
                EGL10.EGL_RED_SIZE           ,5,    // red
                EGL10.EGL_GREEN_SIZE         ,5,    // green
                EGL10.EGL_BLUE_SIZE          ,5,    // blue
                EGL10.EGL_DEPTH_SIZE         ,24,   // depth
                EGL10.EGL_NONE                      // EGL_None
        };

        // get up to 10 Configs
        EGLConfig[] eglconfig = new EGLConfig[10];
        int[] eglconfig_num = new int[1];
        egl.eglChooseConfig(disp,attr,eglconfig,10,eglconfig_num);
        checkEGLErr("createSurface");

        if(eglconfig_num[0]!=0){
            Log.i("createSurface","Formats:");
            for(int i=0;i<eglconfig_num[0];i++){
                printFormat(eglconfig[i]);
            }

            // create surface
            for(int i=0;i<eglconfig_num[0];i++){

                // Context
                context = egl.eglCreateContext(disp,eglconfig[i],EGL10.EGL_NO_CONTEXT,null);
                checkEGLErr("Context Error");

                // Surface
                config = eglconfig[i];
                surface = egl.eglCreateWindowSurface(disp, config, holder, null);
                ret = egl.eglGetError();
                if(ret == EGL10.EGL_SUCCESS){
                    Log.i("createSurface", "Surface Created.");
                    printFormat(config);
                    return ret;
                }else{
                    egl.eglDestroyContext(disp,context);
                }
            }

            return ret;
        }else{
            return -1;
        }
    }

    /**
     * Last fallback. It asks for 8-bit RGBA, a 16-bit depth buffer and at least 1 stencil bit, and
     * creates each context with the explicit attribute list below instead of null.
     */
    private int createSurfaceNV(){
        int ret = EGL10.EGL_SUCCESS;

        int[] attr = new int[]{
                EGL10.EGL_SURFACE_TYPE       ,EGL10.EGL_WINDOW_BIT,
                EGL10.EGL_RED_SIZE           ,8,    // red
                EGL10.EGL_GREEN_SIZE         ,8,    // green
                EGL10.EGL_BLUE_SIZE          ,8,   // blue
                EGL10.EGL_DEPTH_SIZE         ,16,    // depth
                EGL10.EGL_ALPHA_SIZE         ,8,   // alpha
                EGL10.EGL_STENCIL_SIZE       ,1,   // stencil
                EGL10.EGL_NONE                      // EGL_None
        };

        // get up to 10 Configs
        EGLConfig[] eglconfig = new EGLConfig[10];
        int[] eglconfig_num = new int[1];
        egl.eglChooseConfig(disp,attr,eglconfig,10,eglconfig_num);
        // Unlike the other two methods, this one calls checkEGLErr only when at least one config
        // matched. A no-match result returns -1, which initEGL passes to checkEGLErr(tag, err).
        if(eglconfig_num[0]!=0){
            checkEGLErr("createSurface");
            Log.i("createSurface","Formats:");
            for(int i=0;i<eglconfig_num[0];i++){
                printFormat(eglconfig[i]);
            }

            // create surface
            for(int i=0;i<eglconfig_num[0];i++){

                // Context
                int[] attr_context = new int[]{
                        12440/*EGL_CONTEXT_CLIENT_VERSION*/,1,
                        EGL10.EGL_NONE
                };
                context = egl.eglCreateContext(disp,eglconfig[i],EGL10.EGL_NO_CONTEXT,attr_context);
                checkEGLErr("Context Error");

                // Surface
                config = eglconfig[i];
                surface = egl.eglCreateWindowSurface(disp, config, holder, null);
                ret = egl.eglGetError();
                if(ret == EGL10.EGL_SUCCESS){
                    Log.i("createSurfaceNV", "Surface Created.");
                    printFormat(config);
                    return ret;
                }else{
                    egl.eglDestroyContext(disp,context);
                }
            }

            return ret;
        }else{
            return -1;
        }
    }

    /**
     * Reads the alpha size of the config that initEGL kept. A config found by createSurface can
     * still report alpha bits, because its list sets no alpha limit.
     */
    public boolean supportAlphaChannnel(){
        // check framebuffer alpha
        int[] alpha = new int[1];
        egl.eglGetConfigAttrib(disp, config, EGL10.EGL_ALPHA_SIZE, alpha);
        if(alpha[0]>0){
            return true;
        }else{
            return false;
        }
    }

    //
    // ■GL drawing -----------------------------
    //
    public void beginDrawing(){
        // beginDrawing and endDrawing only check for a pending EGL error and exit if one exists.
        checkEGLErr("beginDrawing");
    }

    public void endDrawing(){
        checkEGLErr("endDrawing");
    }

    public void set_stereo_view(boolean on){

        System.out.println(" ■set_stereo_view("+on+");");
        try{
            // vendor stereo 3D LCD controller, looked up by reflection
            Class<?> sct        = Class.forName("jp.co.sharp.android.stereo3dlcd.SurfaceController");
            Class[] paramTypesM = new Class[] { boolean.class };
            Method meth         = sct.getMethod("setStereoView", paramTypesM);

            Class[] paramTypesC = new Class[] { SurfaceView.class };
            Constructor<?> cst  = sct.getConstructor(paramTypesC);
            // The controller is built around this view, and setStereoView(on) is then invoked on
            // it.
            Object obj          = cst.newInstance(this);
            meth.invoke(obj,on);

        }catch(Exception e){
            System.out.println(e.toString());
        }
    }

    public void	SwapBuffer(){
        // if KeyGuard,stop drawing.
        if(start.isKeyGuard() == false && status_pause == false && surface != null){
            egl.eglSwapBuffers(disp,surface);
            checkEGLErr("SwapBuffer");
        }
    }

    //
    // ■Debug Tools -----------------------------
    //
    public void checkEGLErr(String tag){
        // eglGetError returns and clears the calling thread's last EGL error, so each check
        // reports only errors raised since the previous check.
        int err = egl.eglGetError();
        if(err != EGL10.EGL_SUCCESS)
        {
            // Every EGL error ends the process with -1.
            switch(err){
                case EGL10.EGL_NOT_INITIALIZED:
                    Log.e(tag,"EGL: EGL_NOT_INITIALIZED");
                    break;
                case EGL10.EGL_BAD_ACCESS:
                    Log.e(tag,"EGL: EGL_BAD_ACCESS");
                    break;
                case EGL10.EGL_BAD_ALLOC:
                    Log.e(tag,"EGL: EGL_BAD_ALLOC");
                    break;
                case EGL10.EGL_BAD_ATTRIBUTE:
                    Log.e(tag,"EGL: EGL_BAD_ATTRIBUTE");
                    break;
                case EGL10.EGL_BAD_CONFIG:
                    Log.e(tag,"EGL: EGL_BAD_CONFIG");
                    break;
                case EGL10.EGL_BAD_CONTEXT:
                    Log.e(tag,"EGL: EGL_BAD_CONTEXT");
                    break;
                case EGL10.EGL_BAD_CURRENT_SURFACE:
                    Log.e(tag,"EGL: EGL_BAD_CURRENT_SURFACE");
                    break;
                case EGL10.EGL_BAD_DISPLAY:
                    Log.e(tag,"EGL: EGL_BAD_DISPLAY");
                    break;
                case EGL10.EGL_BAD_MATCH:
                    Log.e(tag,"EGL: EGL_BAD_MATCH");
                    break;
                case EGL10.EGL_BAD_NATIVE_PIXMAP:
                    Log.e(tag,"EGL: EGL_BAD_NATIVE_PIXMAP");
                    break;
                case EGL10.EGL_BAD_NATIVE_WINDOW:
                    Log.e(tag,"EGL: EGL_BAD_NATIVE_WINDOW");
                    break;
                case EGL10.EGL_BAD_PARAMETER:
                    Log.e(tag,"EGL: EGL_BAD_PARAMETER");
                    break;
                case EGL10.EGL_BAD_SURFACE:
                    Log.e(tag,"EGL: EGL_BAD_SURFACE");
                    break;
                default:
                    Log.e(tag,"EGL: "+err);
                    break;
            }
            System.exit(-1);
        }
    }

    /**
     * Logs and exits like the other overload, but for an error code the caller already holds, such
     * as a create method's return value. It never reads eglGetError.
     */
    public void checkEGLErr(String tag,int err){
        if(err != EGL10.EGL_SUCCESS)
        {
            switch(err){
                case EGL10.EGL_NOT_INITIALIZED:
                    Log.e(tag,"EGL: EGL_NOT_INITIALIZED");
                    break;
                case EGL10.EGL_BAD_ACCESS:
                    Log.e(tag,"EGL: EGL_BAD_ACCESS");
                    break;
                case EGL10.EGL_BAD_ALLOC:
                    Log.e(tag,"EGL: EGL_BAD_ALLOC");
                    break;
                case EGL10.EGL_BAD_ATTRIBUTE:
                    Log.e(tag,"EGL: EGL_BAD_ATTRIBUTE");
                    break;
                case EGL10.EGL_BAD_CONFIG:
                    Log.e(tag,"EGL: EGL_BAD_CONFIG");
                    break;
                case EGL10.EGL_BAD_CONTEXT:
                    Log.e(tag,"EGL: EGL_BAD_CONTEXT");
                    break;
                case EGL10.EGL_BAD_CURRENT_SURFACE:
                    Log.e(tag,"EGL: EGL_BAD_CURRENT_SURFACE");
                    break;
                case EGL10.EGL_BAD_DISPLAY:
                    Log.e(tag,"EGL: EGL_BAD_DISPLAY");
                    break;
                case EGL10.EGL_BAD_MATCH:
                    Log.e(tag,"EGL: EGL_BAD_MATCH");
                    break;
                case EGL10.EGL_BAD_NATIVE_PIXMAP:
                    Log.e(tag,"EGL: EGL_BAD_NATIVE_PIXMAP");
                    break;
                case EGL10.EGL_BAD_NATIVE_WINDOW:
                    Log.e(tag,"EGL: EGL_BAD_NATIVE_WINDOW");
                    break;
                case EGL10.EGL_BAD_PARAMETER:
                    Log.e(tag,"EGL: EGL_BAD_PARAMETER");
                    break;
                case EGL10.EGL_BAD_SURFACE:
                    Log.e(tag,"EGL: EGL_BAD_SURFACE");
                    break;
                default:
                    Log.e(tag,"EGL: "+err);
                    break;
            }
            System.exit(-1);
        }
    }

    /**
     * Logs the colour, depth and stencil sizes of one config for the format listings. Each
     * eglGetConfigAttrib call writes into its own one-element array.
     */
    public void printFormat(EGLConfig _config){
        int[] egl_r = new int[1];
        int[] egl_g = new int[1];
        int[] egl_b = new int[1];
        int[] egl_a = new int[1];
        int[] egl_d = new int[1];
        int[] egl_s = new int[1];
        int[] egl_n = new int[1];

        egl.eglGetConfigAttrib(disp,_config,EGL10.EGL_RED_SIZE,egl_r);       // red
        egl.eglGetConfigAttrib(disp,_config,EGL10.EGL_GREEN_SIZE,egl_g);     // green
        egl.eglGetConfigAttrib(disp,_config,EGL10.EGL_BLUE_SIZE,egl_b);      // blue
        egl.eglGetConfigAttrib(disp,_config,EGL10.EGL_ALPHA_SIZE,egl_a);
        egl.eglGetConfigAttrib(disp,_config,EGL10.EGL_DEPTH_SIZE,egl_d);   // depth
        egl.eglGetConfigAttrib(disp, _config, EGL10.EGL_STENCIL_SIZE, egl_s);
        Log.i("EGLConfig","EGL_Format R(" + egl_r[0] + ") G(" + egl_g[0] + ") B("+egl_b[0]+") A("+egl_a[0]+") D("+egl_d[0]+") S("+egl_s[0]+") N("+egl_n[0]+")");
    }

    /**
     * Uses the GL10 set by initEGL. Any GL error code is logged as a number and ends the process.
     */
    public void checkGLErr(String tag){
        int err = gl.glGetError();
        if(err != GL10.GL_NO_ERROR)
        {
            Log.e(tag,"EGL_Error:"+err);
            System.exit(-1);
        }
    }

    //
    // ■SurfaceView -----------------------------
    //
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Keeps the latest holder for later surface creation. The new size and format are not
        // acted on.
        holder = surfaceHolder;
        Log.i("AppGLView", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.i("AppGLView", "surfaceCreated");
        holder = surfaceHolder;

        // Thread
        if(thread == null){
            // The null check starts at most one thread per view, even when the surface is created
            // again.
            thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.i("AppGLView", "surfaceDestroyed");
    }

    @Override
    public void run() {
    }

}
