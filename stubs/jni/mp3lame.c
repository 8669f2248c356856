/*
 * Stand-in for the app's native library libmp3lame.so (loaded by CommunityApplication): the JNI side
 * of com.zaltatro.framework.audiorecord.MP3Encoder. It hands the work to the system's LAME
 * (Debian libmp3lame-dev). One encoder per process, as MP3Encoder keeps no handle of its own; a new
 * init replaces the old one.
 */
#include <jni.h>
#include <stddef.h>
#include <lame/lame.h>

static lame_global_flags *gf = NULL;

/* init(inSampleRate, numChannels, outBitrate, mode, quality); outBitrate in bit/s, mode a LAME
   MPEG_mode (LAME keeps its own choice when the value is not one) */
JNIEXPORT void JNICALL Java_com_zaltatro_framework_audiorecord_MP3Encoder_init(JNIEnv *env,
		jobject thiz, jint inSampleRate, jint numChannels, jint outBitrate, jint mode, jint quality)
{
	if (gf != NULL) {
		lame_close(gf);
	}
	gf = lame_init();
	lame_set_in_samplerate(gf, inSampleRate);
	lame_set_num_channels(gf, numChannels);
	lame_set_brate(gf, outBitrate / 1000);
	lame_set_mode(gf, (MPEG_mode) mode);
	lame_set_quality(gf, quality);
	if (lame_init_params(gf) < 0) {
		lame_close(gf);
		gf = NULL;
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"),
				"lame_init_params failed");
	}
}

/* returns the number of bytes written to mp3buff, or a negative LAME error code */
JNIEXPORT jint JNICALL Java_com_zaltatro_framework_audiorecord_MP3Encoder_encode(JNIEnv *env,
		jobject thiz, jshortArray pcmleft, jshortArray pcmright, jint len, jbyteArray mp3buff)
{
	if (gf == NULL) {
		return -1;
	}
	jshort *left = (*env)->GetShortArrayElements(env, pcmleft, NULL);
	jshort *right = (*env)->GetShortArrayElements(env, pcmright, NULL);
	jbyte *out = (*env)->GetByteArrayElements(env, mp3buff, NULL);
	int n = lame_encode_buffer(gf, left, right, len, (unsigned char *) out,
			(*env)->GetArrayLength(env, mp3buff));
	(*env)->ReleaseByteArrayElements(env, mp3buff, out, 0);
	(*env)->ReleaseShortArrayElements(env, pcmright, right, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, pcmleft, left, JNI_ABORT);
	return n;
}

/* writes the last frames to mp3buf; without a buffer there is nowhere to put them */
JNIEXPORT jint JNICALL Java_com_zaltatro_framework_audiorecord_MP3Encoder_flush(JNIEnv *env,
		jobject thiz, jbyteArray mp3buf)
{
	if (gf == NULL || mp3buf == NULL) {
		return 0;
	}
	jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
	int n = lame_encode_flush(gf, (unsigned char *) out, (*env)->GetArrayLength(env, mp3buf));
	(*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
	return n;
}
