/*
 * Stand-in for the native H.264 decoder "AVCDecoder" loaded by com.mivino.h264decoder.H264Decoder.
 * Plain: no codec is built in. Every frame that holds an Annex-B start code counts as a decoded
 * picture, and GetData fills the RGB565 buffer with mid grey (and the YUV buffer, if given, with
 * grey), so the drawing path of the app runs.
 */
#include <jni.h>
#include <string.h>

static int next_handle = 1;

JNIEXPORT jint JNICALL Java_com_mivino_h264decoder_H264Decoder_Open(JNIEnv *env, jobject self)
{
    return next_handle++;
}

JNIEXPORT jint JNICALL Java_com_mivino_h264decoder_H264Decoder_DecodeFrame(JNIEnv *env, jobject self,
        jint handle, jbyteArray stream, jint size)
{
    jint len, i, found = 0;
    jbyte *data;
    if (handle <= 0 || stream == NULL) return -1;
    len = (*env)->GetArrayLength(env, stream);
    if (size < len) len = size;
    data = (*env)->GetByteArrayElements(env, stream, NULL);
    for (i = 0; i + 3 < len && !found; i++) {
        if (data[i] == 0 && data[i + 1] == 0 && (data[i + 2] == 1 || (data[i + 2] == 0 && data[i + 3] == 1)))
            found = 1;
    }
    (*env)->ReleaseByteArrayElements(env, stream, data, JNI_ABORT);
    return found;
}

JNIEXPORT jint JNICALL Java_com_mivino_h264decoder_H264Decoder_GetData(JNIEnv *env, jobject self,
        jint handle, jbyteArray rgb, jbyteArray yuv)
{
    if (handle <= 0) return -1;
    if (rgb != NULL) {
        jint len = (*env)->GetArrayLength(env, rgb), i;
        jbyte *p = (*env)->GetByteArrayElements(env, rgb, NULL);
        for (i = 0; i + 1 < len; i += 2) {   /* 0x8410: grey in RGB565, little-endian */
            p[i] = (jbyte)0x10;
            p[i + 1] = (jbyte)0x84;
        }
        (*env)->ReleaseByteArrayElements(env, rgb, p, 0);
    }
    if (yuv != NULL) {
        jint len = (*env)->GetArrayLength(env, yuv);
        jbyte *p = (*env)->GetByteArrayElements(env, yuv, NULL);
        memset(p, 128, (size_t)len);
        (*env)->ReleaseByteArrayElements(env, yuv, p, 0);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_mivino_h264decoder_H264Decoder_Close(JNIEnv *env, jobject self, jint handle)
{
    return 0;
}
