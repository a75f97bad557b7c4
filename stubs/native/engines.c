/* Stand-in for the game engines' native libraries (kr2_launcher, krkr2_134, artemis,
 * artemis-compatible, artemis-compatible-v2, ons_SDL2, ons_SDL2_image, ons_SDL2_mixer, ons_SDL2_ttf,
 * ons_lua, ons_jpeg, ons_bz2, onsyuri): build/generate.sh compiles this one file into each of those
 * names. It holds the project's own native methods. */
#include <jni.h>
#include <sys/stat.h>

/* KR2DirectLaunchActivity.nativeStartGame: the engine starts when the game's path is there. */
JNIEXPORT jboolean JNICALL
Java_org_zalsavan_kirikiri2_KR2DirectLaunchActivity_nativeStartGame(JNIEnv *env, jclass cls, jstring gamePath) {
    struct stat st;
    const char *path;
    int found;
    if (gamePath == NULL) {
        return JNI_FALSE;
    }
    path = (*env)->GetStringUTFChars(env, gamePath, NULL);
    if (path == NULL) {
        return JNI_FALSE;
    }
    found = stat(path, &st) == 0;
    (*env)->ReleaseStringUTFChars(env, gamePath, path);
    return found ? JNI_TRUE : JNI_FALSE;
}

/* ONScripter.nativeInitJavaCallbacks: looks up the file callbacks the engine calls on the
 * activity; 0 when all are there, -1 otherwise. */
JNIEXPORT jint JNICALL
Java_com_belnevio_onscripter_ONScripter_nativeInitJavaCallbacks(JNIEnv *env, jobject activity) {
    jclass cls = (*env)->GetObjectClass(env, activity);
    if ((*env)->GetMethodID(env, cls, "getFD", "([BI)I") == NULL
            || (*env)->GetMethodID(env, cls, "mkdir", "([B)I") == NULL
            || (*env)->GetMethodID(env, cls, "playVideo", "([B)V") == NULL) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    return 0;
}
