/*
 * Stand-in for the native H.264 encoders "AVCEncoder" and "AVCEncoder2" (the same source builds
 * both) loaded by com.mivino.confcenter.videomgr.H264Encoder. Plain: no codec is built in; each
 * frame encodes to one access-unit delimiter NAL (00 00 00 01 09 F0), 6 bytes.
 */
#include <jni.h>

static int next_handle = 1;

JNIEXPORT jint JNICALL Java_com_mivino_confcenter_videomgr_H264Encoder_Open(JNIEnv *env, jobject self,
        jint width, jint height, jint key_frame_interval, jint qp, jint fps)
{
    if (width <= 0 || height <= 0) return 0;
    return next_handle++;
}

JNIEXPORT jint JNICALL Java_com_mivino_confcenter_videomgr_H264Encoder_EncodeFrame(JNIEnv *env, jobject self,
        jint handle, jbyteArray rgb, jbyteArray output)
{
    static const jbyte aud[6] = { 0, 0, 0, 1, 9, (jbyte)0xF0 };
    if (handle <= 0 || output == NULL || (*env)->GetArrayLength(env, output) < 6) return 0;
    (*env)->SetByteArrayRegion(env, output, 0, 6, aud);
    return 6;
}

JNIEXPORT jint JNICALL Java_com_mivino_confcenter_videomgr_H264Encoder_Close(JNIEnv *env, jobject self, jint handle)
{
    return 0;
}
