/*
 * Stand-in for the native game library "game" (the Cocos2d-x engine and the game logic are not
 * rebuilt). It binds the native methods of com.InvokeHelper and prints each call with its
 * arguments on one line through Java's System.out, such as "game: PassVolume 20", so that a run
 * shows what reached the game.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
    char line[1024];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass stream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* Prints the call's name with up to three strings, NULL ones left out. */
static void sayStrings(JNIEnv *env, const char *name, jstring a, jstring b, jstring c)
{
    jstring all[3] = {a, b, c};
    char line[1024];
    int used = snprintf(line, sizeof line, "game: %s", name);
    for (int i = 0; i < 3; i++) {
        if (all[i] == NULL || used >= (int) sizeof line) continue;
        const char *text = (*env)->GetStringUTFChars(env, all[i], NULL);
        used += snprintf(line + used, sizeof line - used, " %s", text);
        (*env)->ReleaseStringUTFChars(env, all[i], text);
    }
    say(env, "%s", line);
}

JNIEXPORT void JNICALL Java_com_InvokeHelper_DoInit(JNIEnv *env, jclass cls)
{
    say(env, "game: DoInit");
}

JNIEXPORT void JNICALL Java_com_InvokeHelper_GMailToken(JNIEnv *env, jclass cls, jstring token)
{
    sayStrings(env, "GMailToken", token, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_InvokeHelper_AccountOpError(JNIEnv *env, jclass cls, jstring error)
{
    sayStrings(env, "AccountOpError", error, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_InvokeHelper_FacebookToken(JNIEnv *env, jclass cls, jstring name, jstring id, jstring token)
{
    sayStrings(env, "FacebookToken", name, id, token);
}

JNIEXPORT void JNICALL Java_com_InvokeHelper_onVerifyPurchaseBack(JNIEnv *env, jclass cls, jboolean isOK, jstring data)
{
    sayStrings(env, isOK ? "onVerifyPurchaseBack true" : "onVerifyPurchaseBack false", data, NULL, NULL);
}

JNIEXPORT jint JNICALL Java_com_InvokeHelper_AccountFuc(JNIEnv *env, jclass cls, jstring soFile, jstring funcName, jint rand)
{
    sayStrings(env, "AccountFuc", soFile, funcName, NULL);
    return 0;
}

JNIEXPORT void JNICALL Java_com_InvokeHelper_PassVolume(JNIEnv *env, jclass cls, jint volume)
{
    say(env, "game: PassVolume %d", volume);
}

JNIEXPORT void JNICALL Java_com_InvokeHelper_SendVoiceData(JNIEnv *env, jclass cls, jbyteArray data, jint len, jint seconds)
{
    say(env, "game: SendVoiceData %d %d", len, seconds);
}

JNIEXPORT void JNICALL Java_com_InvokeHelper_PlayVoiceEndCallback(JNIEnv *env, jclass cls)
{
    say(env, "game: PlayVoiceEndCallback");
}

JNIEXPORT void JNICALL Java_com_InvokeHelper_WebColosed(JNIEnv *env, jclass cls)
{
    say(env, "game: WebColosed");
}
