/*
 * Stand-in for the NeuPlayer native library, libneuplayer (the GarlaVo HLS/MP4 decoders and
 * renderer), which can't be had here. It has the native methods that
 * com.garlavo.media.core.LibNeuPlayer and NeuMediaPlayer call on the way to a player: the
 * library's start-up, the licence key it is given, and player contexts. No valid licence key is
 * known here, so a GarlaVo player it is asked to prepare reports the licence error through the
 * player's event callback, as a player without a licence does; it decodes nothing. The
 * android.media.MediaPlayer decoder (decoder 1) does not go through it.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_garlavo_media_core_LibNeuPlayer_##name

#define EVENT_ERROR 454655

static int next_context = 1;

NATIVE(void, jni_1setLogLevel)(JNIEnv *env, jclass cls, jint level) {
}

NATIVE(jboolean, jni_1init)(JNIEnv *env, jclass cls, jobject context, jint sdk, jstring path) {
    return JNI_TRUE;
}

NATIVE(void, jni_1term)(JNIEnv *env, jclass cls) {
}

NATIVE(void, jni_1setOMXBlacklist)(JNIEnv *env, jclass cls, jstring list) {
}

NATIVE(void, jni_1setLicense)(JNIEnv *env, jclass cls, jstring key) {
}

NATIVE(jstring, jni_1getLibraryVersion)(JNIEnv *env, jclass cls, jstring library) {
    return (*env)->NewStringUTF(env, "stand-in");
}

NATIVE(void, jni_1setCookieManager)(JNIEnv *env, jclass cls, jint context, jint manager) {
}

NATIVE(void, jni_1releaseCookieManager)(JNIEnv *env, jclass cls, jint context) {
}

NATIVE(void, jni_1clearGlobalCookies)(JNIEnv *env, jclass cls) {
}

NATIVE(jint, jni_1create)(JNIEnv *env, jclass cls) {
    return next_context++;
}

NATIVE(void, jni_1close)(JNIEnv *env, jclass cls, jint context) {
}

NATIVE(void, jni_1destroy)(JNIEnv *env, jclass cls, jint context) {
}

NATIVE(void, jni_1setDecodeMode)(JNIEnv *env, jclass cls, jint context, jint flags) {
}

NATIVE(void, jni_1setDataSource)(JNIEnv *env, jclass cls, jint context, jstring url, jint type) {
}

NATIVE(void, jni_1setHttpHeader)(JNIEnv *env, jclass cls, jint context, jstring key, jstring value) {
}

NATIVE(void, jni_1removeHttpHeaders)(JNIEnv *env, jclass cls, jint context) {
}

NATIVE(void, jni_1setVideoSurface)(JNIEnv *env, jclass cls, jint context, jobject surface) {
}

NATIVE(void, jni_1setAudioFormat)(JNIEnv *env, jclass cls, jint context, jint channels, jint bits, jint rate) {
}

NATIVE(void, jni_1setBandwidthRange)(JNIEnv *env, jclass cls, jint context, jint max, jint min) {
}

NATIVE(void, jni_1setDefaultBitrate)(JNIEnv *env, jclass cls, jint context, jint bitrate) {
}

NATIVE(void, jni_1setDefaultLanguage)(JNIEnv *env, jclass cls, jint context, jstring language, jstring priority) {
}

/* reports the licence error through LibNeuPlayer.onEventHandler(context, type, params, count) */
NATIVE(void, jni_1prepare)(JNIEnv *env, jclass cls, jint context) {
    const char *params = "errorCode=401;detail=No valid player licence.";
    jsize count = (jsize) strlen(params);
    jcharArray chars = (*env)->NewCharArray(env, count);
    jchar buffer[64];
    for (jsize i = 0; i < count; i++) {
        buffer[i] = (jchar) params[i];
    }
    (*env)->SetCharArrayRegion(env, chars, 0, count, buffer);
    jmethodID handler = (*env)->GetStaticMethodID(env, cls, "onEventHandler", "(II[CI)V");
    (*env)->CallStaticVoidMethod(env, cls, handler, context, EVENT_ERROR, chars, count);
}

NATIVE(void, jni_1stop)(JNIEnv *env, jclass cls, jint context) {
}

NATIVE(void, jni_1pause)(JNIEnv *env, jclass cls, jint context) {
}

NATIVE(jlong, jni_1getCurrentPosition)(JNIEnv *env, jclass cls, jint context) {
    return 0;
}

NATIVE(jlong, jni_1getDuration)(JNIEnv *env, jclass cls, jint context) {
    return 0;
}

NATIVE(jboolean, jni_1isLive)(JNIEnv *env, jclass cls, jint context) {
    return JNI_FALSE;
}

NATIVE(void, jni_1getPlayerInfo)(JNIEnv *env, jclass cls, jint context, jobject info) {
}
