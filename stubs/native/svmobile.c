/*
 * Stand-in for the StadiumVision SDK's native library, libvojni_svmobile (the venue stream
 * receiver, FEC and data/file services), which can't be had here. It has the native methods
 * that com.cisco.svm.media.NativePlayer calls: it hands out handles, keeps the open channel's
 * play state and answers with plain success values. No venue stream reaches it, so it receives
 * and delivers no media, data or files; its stats strings are the JSON that the Java side parses,
 * counted from the open channel's bandwidth and how long it has played.
 */
#include <jni.h>
#include <stdio.h>
#include <time.h>

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_cisco_svm_media_NativePlayer_##name

static int next_handle = 1;
static int opened;
static int playing;
static int bandwidth_kbps;
static long long played_ms;
static long long play_start_ms;

static long long now_ms(void) {
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    return now.tv_sec * 1000LL + now.tv_nsec / 1000000;
}

static long long uptime_ms(void) {
    return played_ms + (playing ? now_ms() - play_start_ms : 0);
}

static void set_playing(int value) {
    if (playing && !value) {
        played_ms += now_ms() - play_start_ms;
    } else if (!playing && value) {
        play_start_ms = now_ms();
    }
    playing = value;
}

NATIVE(jstring, native_1get_1version)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "stand-in");
}

NATIVE(void, native_1init)(JNIEnv *env, jobject self) {
}

NATIVE(jint, native_1set_1log_1level)(JNIEnv *env, jobject self, jint level) {
    return 0;
}

NATIVE(jint, native_1video_1player_1get_1callback_1function_1address)(JNIEnv *env, jobject self) {
    return 0;
}

NATIVE(jint, native_1video_1player_1create)(JNIEnv *env, jobject self) {
    return next_handle++;
}

NATIVE(jint, native_1video_1player_1open)(JNIEnv *env, jobject self, jint player, jstring channel, jint kbps) {
    opened = 1;
    bandwidth_kbps = kbps;
    played_ms = 0;
    set_playing(0);
    return 0;
}

NATIVE(jint, native_1video_1player_1play)(JNIEnv *env, jobject self, jint player) {
    set_playing(opened);
    return 0;
}

NATIVE(jint, native_1video_1player_1pause)(JNIEnv *env, jobject self, jint player) {
    set_playing(0);
    return 0;
}

NATIVE(jint, native_1video_1player_1seek_1relative)(JNIEnv *env, jobject self, jint player, jlong ms) {
    return 0;
}

NATIVE(jint, native_1video_1player_1seek_1absolute)(JNIEnv *env, jobject self, jint player, jlong ms) {
    return 0;
}

NATIVE(jint, native_1video_1player_1close)(JNIEnv *env, jobject self, jint player) {
    set_playing(0);
    opened = 0;
    return 0;
}

NATIVE(jint, native_1video_1player_1destroy)(JNIEnv *env, jobject self, jint player) {
    set_playing(0);
    opened = 0;
    return 0;
}

/* 0 player, 1 streamer (SVSR), 2 decoder, 3 data service, 4 file service */
NATIVE(jstring, native_1get_1stats_1string)(JNIEnv *env, jobject self, jint type) {
    char json[512];
    long long ms = uptime_ms();
    long long windows = ms / 1000;
    switch (type) {
    case 0:
        snprintf(json, sizeof json, "{\"state\":\"%s\"}", playing ? "PLAYING" : (opened ? "PAUSED" : "CLOSED"));
        break;
    case 1:
        snprintf(json, sizeof json, "{\"session_uptime\":%lld,\"protection_windows\":%lld,\"window_no_loss\":%lld,"
                 "\"window_recovery_successes\":0,\"window_recovery_failures\":0,\"window_warning\":0,"
                 "\"window_error\":0,\"window_dropped\":0,\"observed_loss\":{\"avg\":0}}", ms / 1000, windows, windows);
        break;
    case 2:
        snprintf(json, sizeof json, "{\"total_num_bytes_written\":%lld,\"num_ts_discontinuities\":0,"
                 "\"num_dropped_video_frames\":0}", ms * bandwidth_kbps / 8);
        break;
    default:
        snprintf(json, sizeof json, "{}");
    }
    return (*env)->NewStringUTF(env, json);
}

NATIVE(jint, native_1data_1service_1create)(JNIEnv *env, jobject self) {
    return next_handle++;
}

NATIVE(jint, native_1data_1service_1open)(JNIEnv *env, jobject self, jint service, jstring channel) {
    return 0;
}

NATIVE(jint, native_1data_1service_1close)(JNIEnv *env, jobject self, jint service, jstring channel) {
    return 0;
}

NATIVE(jint, native_1data_1service_1destroy)(JNIEnv *env, jobject self, jint service) {
    return 0;
}

NATIVE(jint, native_1file_1service_1create)(JNIEnv *env, jobject self) {
    return next_handle++;
}

NATIVE(jint, native_1file_1service_1open)(JNIEnv *env, jobject self, jint service, jstring channel) {
    return 0;
}

NATIVE(jint, native_1file_1service_1set_1rxfile_1path)(JNIEnv *env, jobject self, jint service, jstring path) {
    return 0;
}

/* no file has been received */
NATIVE(jstring, native_1file_1service_1get_1fdt_1filename)(JNIEnv *env, jobject self, jint service, jstring tag) {
    return NULL;
}

NATIVE(jstring, native_1file_1service_1get_1local_1filename)(JNIEnv *env, jobject self, jint service, jstring channel, jstring uri) {
    return NULL;
}

NATIVE(jint, native_1file_1service_1close)(JNIEnv *env, jobject self, jint service, jstring channel) {
    return 0;
}

NATIVE(jint, native_1file_1service_1destroy)(JNIEnv *env, jobject self, jint service) {
    return 0;
}

NATIVE(jint, native_1quality_1monitor_1create)(JNIEnv *env, jobject self) {
    return next_handle++;
}

NATIVE(jint, native_1quality_1monitor_1open)(JNIEnv *env, jobject self, jint monitor, jstring channel, jint status) {
    return 0;
}

NATIVE(jint, native_1quality_1monitor_1close)(JNIEnv *env, jobject self, jint monitor, jstring channel) {
    return 0;
}

NATIVE(jint, native_1quality_1monitor_1destroy)(JNIEnv *env, jobject self, jint monitor) {
    return 0;
}
