/*
 * Stand-in for the clip media core (libmediaCore.so) behind WxMediaData: one collector per
 * WxMediaData keeps its record mode, GOP cache size, test mode and marked events with the time they
 * were marked (ms since init). The "muxer" writes the clip file as a text listing of the round and
 * its events; no audio or video is captured here.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

struct event {
    char *id;
    int pre, post;
    jlong time_ms;
    struct event *next;
};

struct collector {
    jweak owner;
    char *path;
    int mode, gop_cache, test_mode, stopped;
    jlong start_ms;
    struct event *events;
    struct collector *next;
};

static struct collector *collectors;

static jlong now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (jlong)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static char *copy_string(JNIEnv *env, jstring s)
{
    if (!s) {
        return strdup("");
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static struct collector **find(JNIEnv *env, jobject self)
{
    struct collector **c = &collectors;
    while (*c && !(*env)->IsSameObject(env, (*c)->owner, self)) {
        c = &(*c)->next;
    }
    return c;
}

static void add_event(JNIEnv *env, jobject self, jstring id, int pre, int post)
{
    struct collector *c = *find(env, self);
    if (!c || c->stopped) {
        return;
    }
    struct event *e = calloc(1, sizeof *e);
    e->id = copy_string(env, id);
    e->pre = pre;
    e->post = post;
    e->time_ms = now_ms() - c->start_ms;
    e->next = c->events;
    c->events = e;
}

#define FN(name) Java_com_tencent_wx_gamelive_codec_WxMediaData_##name

JNIEXPORT void JNICALL FN(init)(JNIEnv *env, jobject self, jstring path, jint mode)
{
    struct collector *c = calloc(1, sizeof *c);
    c->owner = (*env)->NewWeakGlobalRef(env, self);
    c->path = copy_string(env, path);
    c->mode = mode;
    c->start_ms = now_ms();
    c->next = collectors;
    collectors = c;
}

JNIEXPORT jlong JNICALL FN(getNativeDataCollectorPtr)(JNIEnv *env, jobject self)
{
    return (jlong)(intptr_t)*find(env, self);
}

JNIEXPORT jint JNICALL FN(recordMode)(JNIEnv *env, jobject self)
{
    struct collector *c = *find(env, self);
    return c ? c->mode : 0;
}

JNIEXPORT void JNICALL FN(markEvent)(JNIEnv *env, jobject self, jstring id, jint pre, jint post)
{
    add_event(env, self, id, pre, post);
}

JNIEXPORT void JNICALL FN(markNormalEvent)(JNIEnv *env, jobject self, jstring id)
{
    add_event(env, self, id, 0, 0);
}

JNIEXPORT void JNICALL FN(stopCollector)(JNIEnv *env, jobject self)
{
    struct collector *c = *find(env, self);
    if (c) {
        c->stopped = 1;
    }
}

JNIEXPORT void JNICALL FN(release)(JNIEnv *env, jobject self)
{
    struct collector **link = find(env, self);
    struct collector *c = *link;
    if (!c) {
        return;
    }
    *link = c->next;
    while (c->events) {
        struct event *e = c->events;
        c->events = e->next;
        free(e->id);
        free(e);
    }
    (*env)->DeleteWeakGlobalRef(env, c->owner);
    free(c->path);
    free(c);
}

/* Writes the clip file; 0 on success, -1 without a collector or when the file can't be written. */
JNIEXPORT jint JNICALL FN(startMuxer)(JNIEnv *env, jobject self, jstring videoPath)
{
    struct collector *c = *find(env, self);
    if (!c) {
        return -1;
    }
    char *path = copy_string(env, videoPath);
    FILE *f = fopen(path, "w");
    free(path);
    if (!f) {
        return -1;
    }
    fprintf(f, "clip of %s mode=%d gop_cache=%d test_mode=%d length_ms=%lld\n", c->path, c->mode, c->gop_cache,
            c->test_mode, (long long)(now_ms() - c->start_ms));
    for (struct event *e = c->events; e; e = e->next) {
        fprintf(f, "event %s at %lld ms window %d..%d s\n", e->id, (long long)e->time_ms, e->pre, e->post);
    }
    return fclose(f) == 0 ? 0 : -1;
}

JNIEXPORT void JNICALL FN(setGopCacheSize)(JNIEnv *env, jobject self, jint size)
{
    struct collector *c = *find(env, self);
    if (c) {
        c->gop_cache = size;
    }
}

JNIEXPORT void JNICALL FN(setTestRecordMode)(JNIEnv *env, jobject self, jint mode)
{
    struct collector *c = *find(env, self);
    if (c) {
        c->test_mode = mode;
    }
}

JNIEXPORT jobject JNICALL FN(getAllEventTime)(JNIEnv *env, jobject self)
{
    jclass mapClass = (*env)->FindClass(env, "java/util/HashMap");
    jobject map = (*env)->NewObject(env, mapClass, (*env)->GetMethodID(env, mapClass, "<init>", "()V"));
    jmethodID put = (*env)->GetMethodID(env, mapClass, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    jclass longClass = (*env)->FindClass(env, "java/lang/Long");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, longClass, "valueOf", "(J)Ljava/lang/Long;");
    struct collector *c = *find(env, self);
    for (struct event *e = c ? c->events : NULL; e; e = e->next) {
        jstring key = (*env)->NewStringUTF(env, e->id);
        jobject value = (*env)->CallStaticObjectMethod(env, longClass, valueOf, e->time_ms);
        (*env)->CallObjectMethod(env, map, put, key, value);
        (*env)->DeleteLocalRef(env, key);
        (*env)->DeleteLocalRef(env, value);
    }
    return map;
}
