/*
 * Stand-in for the game's native library (libil2cpp.so, loaded by the engine before any callback
 * fires): the game's side of the live SDK's event natives (LiveEventDelegate, CheckSupportCallback,
 * CheckAwesomeSupportCallback). Each prints the event it gets (on stderr).
 */
#include <jni.h>
#include <stdio.h>

static void print_event(JNIEnv *env, const char *event, jstring text, const char *extra)
{
    const char *chars = text ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
    fprintf(stderr, "[il2cpp] %s %s%s\n", event, chars ? chars : "", extra ? extra : "");
    if (chars) {
        (*env)->ReleaseStringUTFChars(env, text, chars);
    }
}

#define DELEGATE(name) Java_com_tencent_wx_gamelive_event_LiveEventDelegate_##name

JNIEXPORT void JNICALL DELEGATE(requireAuthorize)(JNIEnv *env, jobject self)
{
    print_event(env, "requireAuthorize", NULL, NULL);
}

JNIEXPORT void JNICALL DELEGATE(startChannelLive)(JNIEnv *env, jobject self, jstring channelInfo)
{
    print_event(env, "startChannelLive", channelInfo, NULL);
}

JNIEXPORT void JNICALL DELEGATE(openUrl)(JNIEnv *env, jobject self, jstring url, jint screenType, jboolean isFullScreen,
                                         jboolean isExternal)
{
    char extra[64];
    snprintf(extra, sizeof extra, " screenType=%d fullScreen=%d external=%d", screenType, isFullScreen, isExternal);
    print_event(env, "openUrl", url, extra);
}

JNIEXPORT void JNICALL DELEGATE(startLive)(JNIEnv *env, jobject self, jboolean withVoice, jint fps)
{
    char extra[48];
    snprintf(extra, sizeof extra, "voice=%d fps=%d", withVoice, fps);
    print_event(env, "startLive", NULL, extra);
}

JNIEXPORT void JNICALL DELEGATE(stopLive)(JNIEnv *env, jobject self)
{
    print_event(env, "stopLive", NULL, NULL);
}

JNIEXPORT void JNICALL DELEGATE(liveWidgetLoaded)(JNIEnv *env, jobject self)
{
    print_event(env, "liveWidgetLoaded", NULL, NULL);
}

JNIEXPORT void JNICALL DELEGATE(liveWidgetClosed)(JNIEnv *env, jobject self)
{
    print_event(env, "liveWidgetClosed", NULL, NULL);
}

JNIEXPORT void JNICALL DELEGATE(toast)(JNIEnv *env, jobject self, jstring content)
{
    print_event(env, "toast", content, NULL);
}

JNIEXPORT void JNICALL DELEGATE(extraEvent)(JNIEnv *env, jobject self, jstring eventJson)
{
    print_event(env, "extraEvent", eventJson, NULL);
}

JNIEXPORT void JNICALL Java_com_tencent_wx_gamelive_event_CheckSupportCallback_OnCheckSupportResult(
    JNIEnv *env, jobject self, jint result, jstring reason)
{
    char extra[32];
    snprintf(extra, sizeof extra, " result=%d", result);
    print_event(env, "OnCheckSupportResult", reason, extra);
}

JNIEXPORT void JNICALL Java_com_tencent_wx_gamelive_event_CheckAwesomeSupportCallback_OnCheckAwesomeSupportResult(
    JNIEnv *env, jobject self, jint result, jstring reason)
{
    char extra[32];
    snprintf(extra, sizeof extra, " result=%d", result);
    print_event(env, "OnCheckAwesomeSupportResult", reason, extra);
}
