/*
 * Stand-in for the native MP4 writer "mp4v2" loaded by com.mivino.mp4.Mp4Util. Plain: no MP4
 * container is written; the file receives the H.264 data as written (an Annex-B elementary
 * stream), so a recording leaves a file behind.
 */
#include <jni.h>
#include <stdio.h>

#define MAX_FILES 16
static FILE *files[MAX_FILES + 1];

JNIEXPORT jlong JNICALL Java_com_mivino_mp4_Mp4Util_openMp4File(JNIEnv *env, jobject self, jstring path)
{
    const char *p;
    FILE *f;
    int i;
    if (path == NULL) return 0;
    p = (*env)->GetStringUTFChars(env, path, NULL);
    f = fopen(p, "wb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) return 0;
    for (i = 1; i <= MAX_FILES; i++) {
        if (files[i] == NULL) {
            files[i] = f;
            return i;
        }
    }
    fclose(f);
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_mivino_mp4_Mp4Util_addVideoTrack(JNIEnv *env, jobject self, jlong file,
        jint time_scale, jint fps, jint width, jint height, jshort profile, jshort profile_compat, jshort level)
{
    if (file <= 0 || file > MAX_FILES || files[file] == NULL) return 0;
    return 1;
}

JNIEXPORT void JNICALL Java_com_mivino_mp4_Mp4Util_writeH264Data(JNIEnv *env, jobject self, jlong file,
        jlong track, jbyteArray data, jint size)
{
    jint len;
    jbyte *p;
    if (file <= 0 || file > MAX_FILES || files[file] == NULL || data == NULL) return;
    len = (*env)->GetArrayLength(env, data);
    if (size < len) len = size;
    p = (*env)->GetByteArrayElements(env, data, NULL);
    fwrite(p, 1, (size_t)len, files[file]);
    (*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_mivino_mp4_Mp4Util_closeMp4File(JNIEnv *env, jobject self, jlong file)
{
    if (file <= 0 || file > MAX_FILES || files[file] == NULL) return;
    fclose(files[file]);
    files[file] = NULL;
}
