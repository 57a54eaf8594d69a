/*
 * Stand-in for the app's native audio engine (libpianosounds): implements SoundsManager's four
 * native methods with no audio output. It keeps the device state (sounds loaded, stream open),
 * refuses to start the stream before nativeCreate or when the Java system property
 * pianos.audio.unavailable is "true", and writes each played note to standard error.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static int sounds_loaded = 0;
static int stream_open = 0;

/* True when System.getProperty("pianos.audio.unavailable") is "true". */
static int audio_unavailable(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get_property = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "pianos.audio.unavailable");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get_property, key);
    int result = 0;
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        result = strcmp(chars, "true") == 0;
        (*env)->ReleaseStringUTFChars(env, value, chars);
        (*env)->DeleteLocalRef(env, value);
    }
    (*env)->DeleteLocalRef(env, key);
    (*env)->DeleteLocalRef(env, system);
    return result;
}

JNIEXPORT void JNICALL
Java_pl_weldevo_pianos_player_SoundsManager_nativeCreate(JNIEnv *env, jobject self, jobject asset_manager) {
    sounds_loaded = 1;
}

JNIEXPORT jboolean JNICALL
Java_pl_weldevo_pianos_player_SoundsManager_nativeStartStream(JNIEnv *env, jobject self) {
    if (!sounds_loaded || audio_unavailable(env)) {
        return JNI_FALSE;
    }
    stream_open = 1;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_pl_weldevo_pianos_player_SoundsManager_nativeCloseStream(JNIEnv *env, jobject self) {
    stream_open = 0;
}

JNIEXPORT void JNICALL
Java_pl_weldevo_pianos_player_SoundsManager_nativePlayMidiSound(JNIEnv *env, jobject self, jint note_number) {
    fprintf(stderr, "pianosounds: play %d\n", (int) note_number);
    fflush(stderr);
}
