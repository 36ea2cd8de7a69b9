/*
 * Stand-in for the game engine's native library "dlplatform" (the engine itself is not rebuilt
 * here). It keeps the platform object that setJavaObject hands it and logs each call it receives
 * through android.util.Log under the tag "Engine"; it writes nothing to stdout.
 */
#include <jni.h>
#include <stdio.h>

static jobject gPlatform;

static void logLine(JNIEnv *env, const char *line) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "Engine"), (*env)->NewStringUTF(env, line));
}

static const char *chars(JNIEnv *env, jstring s) {
	return (NULL == s) ? "null" : (*env)->GetStringUTFChars(env, s, NULL);
}

JNIEXPORT void JNICALL Java_com_zennobex_android_dlplatform_DLPlatform_setJavaObject(JNIEnv *env, jobject self) {
	if (NULL != gPlatform) {
		(*env)->DeleteGlobalRef(env, gPlatform);
	}
	gPlatform = (*env)->NewGlobalRef(env, self);
	logLine(env, "setJavaObject");
}

JNIEXPORT void JNICALL Java_com_zennobex_android_dlplatform_DLPlatform_nativeOnLoginDone(JNIEnv *env, jobject self, jint status) {
	char line[64];
	snprintf(line, sizeof(line), "nativeOnLoginDone(%d)", (int) status);
	logLine(env, line);
}

JNIEXPORT void JNICALL Java_com_zennobex_android_dlplatform_DLPlatform_nativeOnPurchaseDone(JNIEnv *env, jobject self,
		jint status, jstring productId, jint count, jstring userData, jstring orderId) {
	const char *product = chars(env, productId), *data = chars(env, userData), *order = chars(env, orderId);
	char line[1024];
	snprintf(line, sizeof(line), "nativeOnPurchaseDone(%d, %s, %d, %s, %s)", (int) status, product, (int) count, data, order);
	logLine(env, line);
	if (NULL != productId) (*env)->ReleaseStringUTFChars(env, productId, product);
	if (NULL != userData) (*env)->ReleaseStringUTFChars(env, userData, data);
	if (NULL != orderId) (*env)->ReleaseStringUTFChars(env, orderId, order);
}
