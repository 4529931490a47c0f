/*
 * Stand-in for the vome video decoder's native library, libvojni_vome2_sw_v43, a renderer that
 * can't be had here. It has the native methods that com.telvinex.vome.vomeplayer calls: it marks
 * the player as set up (so the player's event handler keeps its events), and keeps whether it is
 * prepared and playing. It receives no stream from the SDK's receiver, so it decodes and draws
 * nothing, and reports no video size.
 */
#include <jni.h>

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_telvinex_vome_vomeplayer_##name

static int prepared;
static int playing;

NATIVE(void, native_1init)(JNIEnv *env, jclass cls, jstring path) {
}

NATIVE(void, native_1setup)(JNIEnv *env, jobject self, jobject player) {
    jfieldID context = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "mNativeContext", "I");
    (*env)->SetIntField(env, self, context, 1);
    prepared = 0;
    playing = 0;
}

NATIVE(void, native_1finalize)(JNIEnv *env, jobject self) {
    jfieldID context = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "mNativeContext", "I");
    (*env)->SetIntField(env, self, context, 0);
}

NATIVE(void, setAudioStreamType)(JNIEnv *env, jobject self, jint type) {
}

NATIVE(void, _1setVideoSurface2)(JNIEnv *env, jobject self, jobject surface) {
}

NATIVE(void, setCiscoBufCb)(JNIEnv *env, jobject self, jint callback) {
}

NATIVE(void, prepare)(JNIEnv *env, jobject self) {
    prepared = 1;
}

NATIVE(jint, getVideoWidth)(JNIEnv *env, jobject self) {
    return 0;
}

NATIVE(jint, getVideoHeight)(JNIEnv *env, jobject self) {
    return 0;
}

NATIVE(void, _1start)(JNIEnv *env, jobject self) {
    playing = prepared;
}

NATIVE(void, _1pause)(JNIEnv *env, jobject self) {
    playing = 0;
}

NATIVE(void, _1stop)(JNIEnv *env, jobject self) {
    playing = 0;
}

NATIVE(void, _1release)(JNIEnv *env, jobject self) {
    playing = 0;
    prepared = 0;
}

NATIVE(jboolean, isPlaying)(JNIEnv *env, jobject self) {
    return playing ? JNI_TRUE : JNI_FALSE;
}
