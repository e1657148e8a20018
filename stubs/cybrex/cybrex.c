/*
 * Stand-in for libcybrex, the security vendor's native library (not to be had here): every
 * native method of com.quadania.hpsdk.HpSdkRt and HpSdkRuntime.NativeFunc, nothing else.
 * Each entry writes one line, "cybrex: <name>(<arguments>)", to standard output and flushes it;
 * nativeInitialize returns true. Built by build/android.sh into target/native/libcybrex.so.
 */
#include <jni.h>
#include <stdio.h>

/* An argument as text: a string's value, or any object's toString(). */
static void put_arg(JNIEnv *env, jobject obj, const char *sep)
{
    if (obj == NULL) {
        printf("null%s", sep);
        return;
    }
    jstring text = obj;
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    if (!(*env)->IsInstanceOf(env, obj, string_class)) {
        jclass cls = (*env)->GetObjectClass(env, obj);
        jmethodID to_string = (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;");
        text = (*env)->CallObjectMethod(env, obj, to_string);
    }
    const char *chars = text == NULL ? NULL : (*env)->GetStringUTFChars(env, text, NULL);
    printf("%s%s", chars == NULL ? "null" : chars, sep);
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, text, chars);
    }
}

static void done(void)
{
    printf(")\n");
    fflush(stdout);
}

JNIEXPORT jboolean JNICALL Java_com_quadania_hpsdk_HpSdkRt_nativeInitialize(JNIEnv *env, jobject self, jobject context)
{
    printf("cybrex: nativeInitialize(");
    put_arg(env, context, "");
    done();
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_quadania_hpsdk_HpSdkRt_nativeOnNetworkChanged(JNIEnv *env, jobject self, jobject capabilities)
{
    printf("cybrex: nativeOnNetworkChanged(");
    put_arg(env, capabilities, "");
    done();
}

JNIEXPORT void JNICALL Java_com_quadania_hpsdk_HpSdkRt_nativeOnNetworkStateChanged(JNIEnv *env, jobject self, jint status)
{
    printf("cybrex: nativeOnNetworkStateChanged(%d", (int) status);
    done();
}

JNIEXPORT void JNICALL Java_com_quadania_hpsdk_HpSdkRt_nativeOnGiantUserLogin(JNIEnv *env, jobject self,
        jstring giant_id, jstring session, jstring ext_json)
{
    printf("cybrex: nativeOnGiantUserLogin(");
    put_arg(env, giant_id, ", ");
    put_arg(env, session, ", ");
    put_arg(env, ext_json, "");
    done();
}

JNIEXPORT void JNICALL Java_com_quadania_hpsdk_HpSdkRt_nativeOnGameUserLogin(JNIEnv *env, jobject self,
        jstring server_id, jstring role_id, jstring role_name, jstring token, jstring ext_json)
{
    printf("cybrex: nativeOnGameUserLogin(");
    put_arg(env, server_id, ", ");
    put_arg(env, role_id, ", ");
    put_arg(env, role_name, ", ");
    put_arg(env, token, ", ");
    put_arg(env, ext_json, "");
    done();
}

JNIEXPORT void JNICALL Java_com_quadania_hpsdk_HpSdkRt_nativeOnGiantSdkInited(JNIEnv *env, jobject self,
        jstring platform_user_id, jstring extra_json)
{
    printf("cybrex: nativeOnGiantSdkInited(");
    put_arg(env, platform_user_id, ", ");
    put_arg(env, extra_json, "");
    done();
}

JNIEXPORT void JNICALL Java_com_quadania_hpsdk_HpSdkRt_nativeOnGameActivityStatusChanged(JNIEnv *env, jobject self, jint status)
{
    printf("cybrex: nativeOnGameActivityStatusChanged(%d", (int) status);
    done();
}

JNIEXPORT void JNICALL Java_com_quadania_hpsdk_HpSdkRt_nativeAppletLoop(JNIEnv *env, jclass cls, jobject send_response)
{
    printf("cybrex: nativeAppletLoop(");
    put_arg(env, send_response, "");
    done();
}

JNIEXPORT void JNICALL Java_com_quadania_hpsdk_HpSdkRt_nativeAppletSendResponse(JNIEnv *env, jclass cls,
        jint id, jint res, jint err, jint bp_idx, jbyteArray data)
{
    printf("cybrex: nativeAppletSendResponse(%d, %d, %d, %d, %d bytes", (int) id, (int) res, (int) err, (int) bp_idx,
           data == NULL ? 0 : (int) (*env)->GetArrayLength(env, data));
    done();
}

JNIEXPORT void JNICALL Java_com_quadania_hpsdk_HpSdkRt_nativeAppletRegisterResource(JNIEnv *env, jclass cls, jstring name)
{
    printf("cybrex: nativeAppletRegisterResource(");
    put_arg(env, name, "");
    done();
}

JNIEXPORT void JNICALL Java_com_quadania_hpsdk_HpSdkRt_nativeAppletPublishEvent(JNIEnv *env, jclass cls,
        jstring name, jbyteArray body, jint size)
{
    printf("cybrex: nativeAppletPublishEvent(");
    put_arg(env, name, ", ");
    printf("%d bytes, %d", body == NULL ? 0 : (int) (*env)->GetArrayLength(env, body), (int) size);
    done();
}

JNIEXPORT void JNICALL Java_com_quadania_hpsdk_HpSdkRuntime_NativeFunc(JNIEnv *env, jclass cls, jlong key)
{
    printf("cybrex: NativeFunc(%lld", (long long) key);
    done();
}
