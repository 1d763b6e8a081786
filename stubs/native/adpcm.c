/*
 * Stand-in for the native IMA ADPCM decoder "adpcm" loaded by com.mivino.soundadpcm.Adpcm.
 * Decodes for real. A frame is a 4-byte header followed by ADPCM data, two 4-bit samples per
 * byte (low nibble first), decoding to 16-bit PCM:
 *   header: int16 predictor (little-endian), uint8 step index (0..88), uint8 reserved.
 * The header sample is the predictor state only; it is not output, so a frame of n bytes gives
 * (n-4)*2 samples, as Adpcm.decode expects.
 */
#include <jni.h>
#include <stdint.h>

static const int index_table[16] = {
    -1, -1, -1, -1, 2, 4, 6, 8,
    -1, -1, -1, -1, 2, 4, 6, 8
};

static const int step_table[89] = {
    7, 8, 9, 10, 11, 12, 13, 14, 16, 17,
    19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
    50, 55, 60, 66, 73, 80, 88, 97, 107, 118,
    130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
    337, 371, 408, 449, 494, 544, 598, 658, 724, 796,
    876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
    2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358,
    5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
    15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767
};

static int16_t decode_nibble(int nibble, int *predictor, int *index)
{
    int step = step_table[*index];
    int diff = step >> 3;
    if (nibble & 4) diff += step;
    if (nibble & 2) diff += step >> 1;
    if (nibble & 1) diff += step >> 2;
    if (nibble & 8) *predictor -= diff; else *predictor += diff;
    if (*predictor > 32767) *predictor = 32767;
    else if (*predictor < -32768) *predictor = -32768;
    *index += index_table[nibble];
    if (*index < 0) *index = 0;
    else if (*index > 88) *index = 88;
    return (int16_t)*predictor;
}

/* Decodes one frame into pcm; returns the number of samples written. */
int adpcm_decode_frame(const uint8_t *in, int len, int16_t *pcm, int pcm_capacity)
{
    int predictor, index, i, n = 0;
    if (len < 4) return 0;
    predictor = (int16_t)(in[0] | (in[1] << 8));
    index = in[2];
    if (index > 88) index = 88;
    for (i = 4; i < len && n + 2 <= pcm_capacity; i++) {
        pcm[n++] = decode_nibble(in[i] & 0x0F, &predictor, &index);
        pcm[n++] = decode_nibble((in[i] >> 4) & 0x0F, &predictor, &index);
    }
    return n;
}

JNIEXPORT jint JNICALL Java_com_mivino_soundadpcm_Adpcm_DecodeFrame(JNIEnv *env, jobject self,
        jbyteArray adpcm, jint len, jshortArray pcm)
{
    jint in_len, out_len, n;
    jbyte *in;
    jshort *out;
    if (adpcm == NULL || pcm == NULL) return 0;
    in_len = (*env)->GetArrayLength(env, adpcm);
    if (len > in_len) len = in_len;
    out_len = (*env)->GetArrayLength(env, pcm);
    in = (*env)->GetByteArrayElements(env, adpcm, NULL);
    out = (*env)->GetShortArrayElements(env, pcm, NULL);
    n = adpcm_decode_frame((const uint8_t *)in, len, (int16_t *)out, out_len);
    (*env)->ReleaseShortArrayElements(env, pcm, out, 0);
    (*env)->ReleaseByteArrayElements(env, adpcm, in, JNI_ABORT);
    return n;
}
