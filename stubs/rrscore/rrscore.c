/*
 * Stand-in for the game's native core, librrscore. The real core is the game itself (racing,
 * menus, drawing); this is not it. It exports the native methods that AppMain, SoundSe and
 * SoundBGM declare and logs each call with its arguments through android.util.Log (tag
 * "rrscore"), so that a run shows what the core was told. ndkmain is a plain frame loop that
 * calls the view's beginDrawing, endDrawing and SwapBuffer about sixty times a second until the
 * back key (4) goes down. No game logic.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define PKG(name) Java_com_vellafen_ridgeraceracc006sh_##name
#define KEYCODE_BACK 4

static volatile int back_down = 0;

static void core_log(JNIEnv *env, const char *text)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i",
            "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring jtag = (*env)->NewStringUTF(env, "rrscore");
    jstring jtext = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticIntMethod(env, log, info, jtag, jtext);
    (*env)->DeleteLocalRef(env, jtext);
    (*env)->DeleteLocalRef(env, jtag);
    (*env)->DeleteLocalRef(env, log);
}

/* a float as Java prints it: the fewest decimals that read back as the same value */
static const char *fmt(char *buf, size_t size, float value)
{
    int decimals;
    for (decimals = 1; decimals < 9; decimals++) {
        snprintf(buf, size, "%.*f", decimals, value);
        if (strtof(buf, NULL) == value)
            break;
    }
    return buf;
}

static void log_ifff(JNIEnv *env, const char *name, int has_id, jint id, jfloat x, jfloat y, jfloat z)
{
    char text[160], a[40], b[40], c[40];
    if (has_id)
        snprintf(text, sizeof text, "%s %d %s %s", name, (int)id, fmt(a, sizeof a, x), fmt(b, sizeof b, y));
    else
        snprintf(text, sizeof text, "%s %s %s %s", name, fmt(a, sizeof a, x), fmt(b, sizeof b, y),
                fmt(c, sizeof c, z));
    core_log(env, text);
}

JNIEXPORT void JNICALL PKG(AppMain_ndkmain)(JNIEnv *env, jobject thiz, jint w, jint h, jobject surface)
{
    char text[80];
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID begin = (*env)->GetMethodID(env, cls, "beginDrawing", "()V");
    jmethodID end = (*env)->GetMethodID(env, cls, "endDrawing", "()V");
    jmethodID swap = (*env)->GetMethodID(env, cls, "SwapBuffer", "()V");
    struct timespec frame = { 0, 1000000000L / 60 };

    snprintf(text, sizeof text, "ndkmain %d %d %s", (int)w, (int)h, surface ? "surface" : "null");
    core_log(env, text);
    back_down = 0;
    while (!back_down) {
        (*env)->CallVoidMethod(env, thiz, begin);
        if (!(*env)->ExceptionCheck(env))
            (*env)->CallVoidMethod(env, thiz, end);
        if (!(*env)->ExceptionCheck(env))
            (*env)->CallVoidMethod(env, thiz, swap);
        if ((*env)->ExceptionCheck(env))
            return;
        nanosleep(&frame, NULL);
    }
}

JNIEXPORT void JNICALL PKG(AppMain_ndktouchbegan)(JNIEnv *env, jobject thiz, jint id, jfloat x, jfloat y)
{
    log_ifff(env, "ndktouchbegan", 1, id, x, y, 0);
}

JNIEXPORT void JNICALL PKG(AppMain_ndktouchmoved)(JNIEnv *env, jobject thiz, jint id, jfloat x, jfloat y)
{
    log_ifff(env, "ndktouchmoved", 1, id, x, y, 0);
}

JNIEXPORT void JNICALL PKG(AppMain_ndktouchended)(JNIEnv *env, jobject thiz, jint id, jfloat x, jfloat y)
{
    log_ifff(env, "ndktouchended", 1, id, x, y, 0);
}

JNIEXPORT void JNICALL PKG(AppMain_ndkaccelerometer)(JNIEnv *env, jobject thiz, jfloat x, jfloat y, jfloat z)
{
    log_ifff(env, "ndkaccelerometer", 0, 0, x, y, z);
}

JNIEXPORT void JNICALL PKG(AppMain_ndkorientation)(JNIEnv *env, jobject thiz, jfloat x, jfloat y, jfloat z)
{
    log_ifff(env, "ndkorientation", 0, 0, x, y, z);
}

JNIEXPORT void JNICALL PKG(AppMain_ndkpause)(JNIEnv *env, jobject thiz)
{
    core_log(env, "ndkpause");
}

JNIEXPORT void JNICALL PKG(AppMain_ndkresume)(JNIEnv *env, jobject thiz)
{
    core_log(env, "ndkresume");
}

JNIEXPORT void JNICALL PKG(AppMain_ndksetstereovol)(JNIEnv *env, jobject thiz, jfloat vol)
{
    char text[80], a[40];
    snprintf(text, sizeof text, "ndksetstereovol %s", fmt(a, sizeof a, vol));
    core_log(env, text);
}

JNIEXPORT void JNICALL PKG(AppMain_ndkkeyevent)(JNIEnv *env, jobject thiz, jint keycode, jboolean down)
{
    char text[80];
    snprintf(text, sizeof text, "ndkkeyevent %d %s", (int)keycode, down ? "true" : "false");
    core_log(env, text);
    if (keycode == KEYCODE_BACK && down)
        back_down = 1;
}

JNIEXPORT void JNICALL PKG(AppMain_ndkSoundSuspend)(JNIEnv *env, jobject thiz)
{
    core_log(env, "ndkSoundSuspend");
}

/* the number of sound effects: one per name in the caller's strFileNameList */
JNIEXPORT jint JNICALL PKG(lib_SoundSe_JniSoundInit)(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID names = (*env)->GetFieldID(env, cls, "strFileNameList", "[Ljava/lang/String;");
    jobjectArray list = (jobjectArray)(*env)->GetObjectField(env, thiz, names);

    core_log(env, "JniSoundInit");
    return list ? (*env)->GetArrayLength(env, list) : 0;
}

JNIEXPORT jint JNICALL PKG(lib_SoundBGM_JniBGMInit)(JNIEnv *env, jobject thiz)
{
    core_log(env, "JniBGMInit");
    return 0;
}
