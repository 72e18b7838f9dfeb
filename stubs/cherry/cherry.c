/*
 * Stand-in for the native library "cherry" that com.renbevia.MainActivity loads: the two native
 * methods the class declares, doing nothing. init() reports false (nothing is unlocked here).
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_renbevia_MainActivity_init(JNIEnv *env, jobject thiz)
{
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_renbevia_MainActivity_releaseApp(JNIEnv *env, jobject thiz)
{
}
