/* Stand-in for the native media libraries libyyjni.so and libyycommonlib.so: no media processing. */
/*
 * MediaProto.to* write a little-endian record: u32 length | u32 uri | u16 200 | the call's
 * arguments in order (boolean u8, char u16, short i16, byte i8, int i32, long i64, float f32,
 * arrays u32 count + elements). MediaProto.X.parse reads the same layout into the holder's
 * fields (see SPECS below). Codecs pass PCM through, RS math and mixing do nothing, AudioParams
 * keeps the values the Java side sets and gives them back.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <time.h>

/* ---- record writer ---- */

typedef struct {
    unsigned char *b;
    size_t n, cap;
} wbuf;

static void w_raw(wbuf *w, const void *p, size_t n) {
    if (w->n + n > w->cap) {
        size_t c = w->cap ? w->cap : 64;
        while (c < w->n + n) c *= 2;
        w->b = realloc(w->b, c);
        w->cap = c;
    }
    memcpy(w->b + w->n, p, n);
    w->n += n;
}

static void w_le(wbuf *w, uint64_t v, int size) {
    unsigned char t[8];
    for (int i = 0; i < size; i++) t[i] = (unsigned char) (v >> (8 * i));
    w_raw(w, t, size);
}

#define W_U8(w, v) w_le(w, (uint8_t) (v), 1)
#define W_U16(w, v) w_le(w, (uint16_t) (v), 2)
#define W_I32(w, v) w_le(w, (uint32_t) (v), 4)
#define W_I64(w, v) w_le(w, (uint64_t) (v), 8)

static void w_begin(wbuf *w, int uri) {
    memset(w, 0, sizeof(*w));
    W_I32(w, 0);
    W_I32(w, uri);
    W_U16(w, 200);
}

static void w_bytes(JNIEnv *env, wbuf *w, jbyteArray a) {
    jsize n = a ? (*env)->GetArrayLength(env, a) : 0;
    W_I32(w, n);
    if (n > 0) {
        jbyte *p = (*env)->GetByteArrayElements(env, a, NULL);
        w_raw(w, p, n);
        (*env)->ReleaseByteArrayElements(env, a, p, JNI_ABORT);
    }
}

/* the first len bytes of a (all of it when len is out of range) */
static void w_slice(JNIEnv *env, wbuf *w, jbyteArray a, jint off, jint len) {
    jsize n = a ? (*env)->GetArrayLength(env, a) : 0;
    if (off < 0 || off > n) off = 0;
    if (len <= 0 || len > n - off) len = n - off;
    W_I32(w, len);
    if (len > 0) {
        jbyte *p = (*env)->GetByteArrayElements(env, a, NULL);
        w_raw(w, p + off, len);
        (*env)->ReleaseByteArrayElements(env, a, p, JNI_ABORT);
    }
}

static void w_ints(JNIEnv *env, wbuf *w, jintArray a) {
    jsize n = a ? (*env)->GetArrayLength(env, a) : 0;
    W_I32(w, n);
    if (n > 0) {
        jint *p = (*env)->GetIntArrayElements(env, a, NULL);
        for (jsize i = 0; i < n; i++) W_I32(w, p[i]);
        (*env)->ReleaseIntArrayElements(env, a, p, JNI_ABORT);
    }
}

static void w_longs(JNIEnv *env, wbuf *w, jlongArray a) {
    jsize n = a ? (*env)->GetArrayLength(env, a) : 0;
    W_I32(w, n);
    if (n > 0) {
        jlong *p = (*env)->GetLongArrayElements(env, a, NULL);
        for (jsize i = 0; i < n; i++) W_I64(w, p[i]);
        (*env)->ReleaseLongArrayElements(env, a, p, JNI_ABORT);
    }
}

static jbyteArray w_end(JNIEnv *env, wbuf *w) {
    for (int i = 0; i < 4; i++) w->b[i] = (unsigned char) (w->n >> (8 * i));
    jbyteArray r = (*env)->NewByteArray(env, (jsize) w->n);
    if (r) (*env)->SetByteArrayRegion(env, r, 0, (jsize) w->n, (jbyte *) w->b);
    free(w->b);
    return r;
}

/* Request uris the media-server stand-in reads; answers use the uris the Java side dispatches. */
#define URI_LOGIN_PROXY2 205570
#define URI_LOGIN_UDP2 205314
#define URI_CHECK 208898
#define URI_PING 208386
#define URI_LEAVE_UDP 209410
#define URI_LEAVE_TCP 209666
#define URI_RESEND_VOICE 18690
#define URI_RESEND_VOICE_EX 22530
#define URI_NOTIFY_PKG_LOSS 220418
#define URI_MEDIA_SWITCH 5122562
#define URI_P2P_PING3 41218
#define URI_CHAT_QUALITY_VOICE 45826
#define URI_CHAT_QUALITY_VOICE_EX 71426
#define URI_VOICE_FEC_DATA 4
#define URI_GET_CALL_CONFIG 256200
#define URI_REAL_RTT2 209922

#define MP(name) Java_com_lorlator_mobile_mediasdk_MediaProto_##name

JNIEXPORT jbyteArray JNICALL MP(toLoginMediaProxy2)(JNIEnv *env, jclass c, jint uid, jint sid, jbyteArray cookie, jint ts, jint flags) {
    wbuf w; w_begin(&w, URI_LOGIN_PROXY2);
    W_I32(&w, uid); W_I32(&w, sid); w_bytes(env, &w, cookie); W_I32(&w, ts); W_I32(&w, flags);
    return w_end(env, &w);
}

JNIEXPORT jbyteArray JNICALL MP(toLoginUdp2Packet)(JNIEnv *env, jclass c, jint uid, jint sid, jbyteArray cookie, jint ts, jint flags) {
    wbuf w; w_begin(&w, URI_LOGIN_UDP2);
    W_I32(&w, uid); W_I32(&w, sid); w_bytes(env, &w, cookie); W_I32(&w, ts); W_I32(&w, flags);
    return w_end(env, &w);
}

static jbyteArray ints_record(JNIEnv *env, int uri, int n, const jint *v) {
    wbuf w; w_begin(&w, uri);
    for (int i = 0; i < n; i++) W_I32(&w, v[i]);
    return w_end(env, &w);
}

JNIEXPORT jbyteArray JNICALL MP(toCheckPacket)(JNIEnv *env, jclass c, jint a, jint b, jint d, jint e) {
    jint v[] = { a, b, d, e }; return ints_record(env, URI_CHECK, 4, v);
}

JNIEXPORT jbyteArray JNICALL MP(toPingPacket)(JNIEnv *env, jclass c, jint a, jint b, jint d, jint e, jint f) {
    jint v[] = { a, b, d, e, f }; return ints_record(env, URI_PING, 5, v);
}

JNIEXPORT jbyteArray JNICALL MP(toLeaveUdpPacket)(JNIEnv *env, jclass c, jint a, jint b, jint d) {
    jint v[] = { a, b, d }; return ints_record(env, URI_LEAVE_UDP, 3, v);
}

JNIEXPORT jbyteArray JNICALL MP(toLeaveTcpPacket)(JNIEnv *env, jclass c, jint a, jint b, jint d) {
    jint v[] = { a, b, d }; return ints_record(env, URI_LEAVE_TCP, 3, v);
}

JNIEXPORT jbyteArray JNICALL MP(toResendVoicePacket)(JNIEnv *env, jclass c, jint a, jint b) {
    jint v[] = { a, b }; return ints_record(env, URI_RESEND_VOICE, 2, v);
}

JNIEXPORT jbyteArray JNICALL MP(toResendVoiceExPacket)(JNIEnv *env, jclass c, jint a, jint b, jint d, jint e) {
    jint v[] = { a, b, d, e }; return ints_record(env, URI_RESEND_VOICE_EX, 4, v);
}

JNIEXPORT jbyteArray JNICALL MP(toNotifyVoicePkgLoss)(JNIEnv *env, jclass c, jint a, jint b, jint d, jint e) {
    jint v[] = { a, b, d, e }; return ints_record(env, URI_NOTIFY_PKG_LOSS, 4, v);
}

JNIEXPORT jbyteArray JNICALL MP(toMediaProxyRealRtt2)(JNIEnv *env, jclass c, jint a, jint b, jint d, jint e) {
    jint v[] = { a, b, d, e }; return ints_record(env, URI_REAL_RTT2, 4, v);
}

JNIEXPORT jbyteArray JNICALL MP(toMediaSwitch)(JNIEnv *env, jclass c, jint from, jint allmode, jintArray uids, jintArray modes) {
    wbuf w; w_begin(&w, URI_MEDIA_SWITCH);
    W_I32(&w, from); W_I32(&w, allmode); w_ints(env, &w, uids); w_ints(env, &w, modes);
    return w_end(env, &w);
}

JNIEXPORT jbyteArray JNICALL MP(toP2pPing3)(JNIEnv *env, jclass c, jint uid, jint cursid, jint serial, jint type, jlongArray hops, jintArray values) {
    wbuf w; w_begin(&w, URI_P2P_PING3);
    W_I32(&w, uid); W_I32(&w, cursid); W_I32(&w, serial); W_I32(&w, type);
    w_longs(env, &w, hops); w_ints(env, &w, values);
    return w_end(env, &w);
}

/*
 * The Java parameter names of the two voice calls do not tell what the callers pass; by
 * position (VoiceEncoder, AudioRsGenerator) the voice record is:
 * toChatQualityVoice: fec id, codec, payload, offset, length, from uid, sid, stamp, seq.
 * toChatQualityVoiceEx: rs, flag, fragment count, codec, seq (the fragment index for RS packets),
 * flag bits of payload 1, payload 1, its length, flag bits of payload 2, payload 2, its length,
 * from uid, sid, stamp, ssrc, fec, raw, resend.
 */
JNIEXPORT jbyteArray JNICALL MP(toChatQualityVoice)(JNIEnv *env, jclass c, jint fecId, jint codec, jbyteArray payload, jint offset,
        jint length, jint from, jint sid, jint stamp, jint seq) {
    wbuf w; w_begin(&w, URI_CHAT_QUALITY_VOICE);
    W_I32(&w, fecId); W_I32(&w, codec); w_slice(env, &w, payload, offset, length);
    W_I32(&w, from); W_I32(&w, sid); W_I32(&w, stamp); W_I32(&w, seq);
    return w_end(env, &w);
}

JNIEXPORT jbyteArray JNICALL MP(toChatQualityVoiceEx)(JNIEnv *env, jclass c, jboolean rs, jchar flag, jchar fnum, jshort codec,
        jint seq, jchar foff1, jbyteArray payload1, jint len1, jchar foff2, jbyteArray payload2, jint len2, jint from,
        jint sid, jint stamp, jint ssrc, jboolean isFec, jboolean isRaw, jboolean isResend) {
    wbuf w; w_begin(&w, URI_CHAT_QUALITY_VOICE_EX);
    W_U8(&w, rs); W_U16(&w, flag); W_U16(&w, fnum); W_U16(&w, codec); W_I32(&w, seq); W_U16(&w, foff1);
    w_slice(env, &w, payload1, 0, len1); W_U16(&w, foff2); w_slice(env, &w, payload2, 0, len2);
    W_I32(&w, from); W_I32(&w, sid); W_I32(&w, stamp); W_I32(&w, ssrc);
    W_U8(&w, isFec); W_U8(&w, isRaw); W_U8(&w, isResend);
    return w_end(env, &w);
}

JNIEXPORT jbyteArray JNICALL MP(toVoiceFecDataPacket)(JNIEnv *env, jclass c, jboolean compact, jint type, jint seq, jint sid,
        jint fromUid, jint rows, jint cols, jboolean reset, jbyteArray payload) {
    wbuf w; w_begin(&w, URI_VOICE_FEC_DATA);
    W_U8(&w, compact); W_I32(&w, type); W_I32(&w, seq); W_I32(&w, sid); W_I32(&w, fromUid);
    W_I32(&w, rows); W_I32(&w, cols); W_U8(&w, reset); w_bytes(env, &w, payload);
    return w_end(env, &w);
}

JNIEXPORT jbyteArray JNICALL MP(toGetCallConfig)(JNIEnv *env, jclass c, jint uid, jint sid, jbyteArray cookie) {
    wbuf w; w_begin(&w, URI_GET_CALL_CONFIG);
    W_I32(&w, uid); W_I32(&w, sid); w_bytes(env, &w, cookie);
    return w_end(env, &w);
}

/* ---- record reader: parse fills the holder's fields in the order of its spec ---- */

/*
 * Spec: space-separated items "<wire><field>name". wire: Z u8, C u16, S i16, B i8, I i32, J i64,
 * P the next i32 without consuming it, b byte[], i int[], l long[]. field: JNI type of the holder's field (Z B C S I J), or '-' to skip;
 * arrays go to a field of their own type. "*rawPacket" stores the whole record.
 */
static const char *SPEC_VOICE = "II:fec_id II:type bb:payload II:from II:sid II:stamp II:seq *rawPacket";
static const char *SPEC_VOICE_EX = "ZZ:rs CB:flag CI:fnum SI:type PI:fidx II:seq CI:foff1 bb:payload1 CI:foff2 bb:payload2 "
        "II:from II:sid II:stamp II:ssrc Z-: Z-: Z-: *rawPacket";
static const char *SPEC_VOICE_EX_RES = "ZZ:rs CB:flag CI:fnum SI:type PI:fidx II:seq CI:foff1 bb:payload1 CI:foff2 bb:payload2 "
        "II:from II:sid II:stamp II:ssrc ZZ:isFec Z-: Z-: *rawPacket";

typedef struct {
    const unsigned char *p;
    size_t n, pos;
} rbuf;

static int r_need(rbuf *r, size_t k) {
    return r->pos + k <= r->n;
}

static uint64_t r_le(rbuf *r, int size) {
    uint64_t v = 0;
    for (int i = 0; i < size; i++) v |= (uint64_t) r->p[r->pos + i] << (8 * i);
    r->pos += size;
    return v;
}

static int wire_size(char t) {
    switch (t) {
    case 'Z': case 'B': return 1;
    case 'C': case 'S': return 2;
    case 'I': case 'P': return 4;
    case 'J': return 8;
    }
    return 0;
}

static jboolean parse_spec(JNIEnv *env, jobject obj, jbyteArray data, const char *spec) {
    if (data == NULL) return JNI_FALSE;
    jsize len = (*env)->GetArrayLength(env, data);
    if (len < 10) return JNI_FALSE;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    rbuf r = { (const unsigned char *) bytes, (size_t) len, 0 };
    jboolean ok = JNI_FALSE;
    uint32_t total = (uint32_t) r_le(&r, 4);
    r_le(&r, 4);
    uint16_t ver = (uint16_t) r_le(&r, 2);
    /* callers hand over the whole receive buffer: the record is its first total bytes */
    if (total < 10 || total > (uint32_t) len || ver != 200) goto done;
    r.n = total;

    jclass cls = (*env)->GetObjectClass(env, obj);
    const char *s = spec;
    while (*s) {
        while (*s == ' ') s++;
        if (!*s) break;
        char item[64];
        size_t k = 0;
        while (s[k] && s[k] != ' ' && k < sizeof(item) - 1) { item[k] = s[k]; k++; }
        item[k] = 0;
        s += k;
        if (item[0] == '*') {
            jfieldID f = (*env)->GetFieldID(env, cls, item + 1, "[B");
            (*env)->SetObjectField(env, obj, f, data);
            continue;
        }
        char wire = item[0], field = item[1];
        const char *name = item + 3;
        if (wire == 'b' || wire == 'i' || wire == 'l') {
            if (!r_need(&r, 4)) goto done;
            uint32_t cnt = (uint32_t) r_le(&r, 4);
            int es = wire == 'b' ? 1 : wire == 'i' ? 4 : 8;
            if (cnt > (r.n - r.pos) / es) goto done;
            jobject arr;
            if (wire == 'b') {
                arr = (*env)->NewByteArray(env, cnt);
                (*env)->SetByteArrayRegion(env, arr, 0, cnt, (const jbyte *) r.p + r.pos);
                r.pos += cnt;
            } else if (wire == 'i') {
                arr = (*env)->NewIntArray(env, cnt);
                for (uint32_t i = 0; i < cnt; i++) {
                    jint v = (jint) r_le(&r, 4);
                    (*env)->SetIntArrayRegion(env, arr, i, 1, &v);
                }
            } else {
                arr = (*env)->NewLongArray(env, cnt);
                for (uint32_t i = 0; i < cnt; i++) {
                    jlong v = (jlong) r_le(&r, 8);
                    (*env)->SetLongArrayRegion(env, arr, i, 1, &v);
                }
            }
            if (field != '-') {
                const char *sig = wire == 'b' ? "[B" : wire == 'i' ? "[I" : "[J";
                (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, name, sig), arr);
            }
            continue;
        }
        int ws = wire_size(wire);
        if (!r_need(&r, ws)) goto done;
        uint64_t u = r_le(&r, ws);
        if (wire == 'P') r.pos -= ws;
        int64_t v;
        switch (wire) {
        case 'B': v = (int8_t) u; break;
        case 'S': v = (int16_t) u; break;
        case 'I': case 'P': v = (int32_t) u; break;
        default: v = (int64_t) u; break;
        }
        char sig[2] = { field, 0 };
        if (field == '-') continue;
        jfieldID f = (*env)->GetFieldID(env, cls, name, sig);
        switch (field) {
        case 'Z': (*env)->SetBooleanField(env, obj, f, v != 0); break;
        case 'B': (*env)->SetByteField(env, obj, f, (jbyte) v); break;
        case 'C': (*env)->SetCharField(env, obj, f, (jchar) v); break;
        case 'S': (*env)->SetShortField(env, obj, f, (jshort) v); break;
        case 'I': (*env)->SetIntField(env, obj, f, (jint) v); break;
        case 'J': (*env)->SetLongField(env, obj, f, (jlong) v); break;
        }
    }
    ok = r.pos == r.n ? JNI_TRUE : JNI_FALSE;
done:
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return ok;
}

#define PARSE(cls, spec) \
    JNIEXPORT jboolean JNICALL Java_com_lorlator_mobile_mediasdk_MediaProto_00024##cls##_parse(JNIEnv *env, jobject o, jbyteArray d) { \
        return parse_spec(env, o, d, spec); }
#define PARSE2(cls, spec) \
    JNIEXPORT jboolean JNICALL Java_com_lorlator_mobile_mediasdk_MediaProto_00024##cls##_parse(JNIEnv *env, jobject o, jbyteArray d, jboolean raw) { \
        return parse_spec(env, o, d, spec); }

PARSE(CallConfig, "ii:configKeys ii:configValues")
PARSE(ChatQualityVoice, SPEC_VOICE)
PARSE(ChatQualityVoiceRes, SPEC_VOICE)
PARSE2(ChatQualityVoiceEx, SPEC_VOICE_EX)
PARSE2(ChatQualityVoiceExRes, SPEC_VOICE_EX_RES)
PARSE(CheckRes, "II:stamps II:stampc II:proxy_rtt")
PARSE(LoginMediaProxyRes, "II:uid II:sid")
PARSE(LoginMediaProxyResNew, "BB:resCode")
PARSE(MediaParams, "ii:configKeys ii:configValues II:reserved1 II:reserved2")
PARSE(NotifyVoicePkgNum, "II:uid II:sendCount")
PARSE(P2pPing3, "II:uid II:cursid II:serial II:measureType ll:hopIds ii:values")
PARSE(PMediaSwitchRes, "II:from II:allmode ii:uIds ii:usersmode")
PARSE(PingRes, "II:stamps II:stampc II:proxy_rtt II:upLinkSend II:upLinkRecv")
PARSE(ResendVoice, "II:uid II:seq")
PARSE(ResendVoiceEx, "II:uid II:from II:seq II:num")
PARSE(VoiceFecData, "ZZ:isCompact II:type II:seq II:sid II:fromUid II:rowCount II:colCount ZZ:resetFlag bb:payload")

/* ---- audio decoder: PCM passthrough ---- */

#define AP(name) Java_com_lorlator_mobile_mediasdk_AudioPlayer_##name

JNIEXPORT jboolean JNICALL AP(openDecoder)(JNIEnv *env, jobject o, jint id, jint mode, jint rate, jint ch, jint bits, jint q) {
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL AP(decode)(JNIEnv *env, jobject o, jbyteArray in, jint off, jint len, jbyteArray out) {
    if (in == NULL || out == NULL || off < 0 || len <= 0) return 0;
    jsize inLen = (*env)->GetArrayLength(env, in), outLen = (*env)->GetArrayLength(env, out);
    if (off > inLen) return 0;
    jint n = len;
    if (n > inLen - off) n = inLen - off;
    if (n > outLen) n = outLen;
    jbyte *p = (*env)->GetByteArrayElements(env, in, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, p + off);
    (*env)->ReleaseByteArrayElements(env, in, p, JNI_ABORT);
    return n;
}

JNIEXPORT void JNICALL AP(closeDecoder)(JNIEnv *env, jobject o) {}
JNIEXPORT void JNICALL AP(resetDecoder)(JNIEnv *env, jobject o) {}
JNIEXPORT jint JNICALL AP(recover)(JNIEnv *env, jobject o, jint type, jbyteArray out) { return 0; }
JNIEXPORT jint JNICALL AP(SetVolLevel)(JNIEnv *env, jobject o, jint level) { return 0; }
JNIEXPORT void JNICALL AP(createAecmHandle)(JNIEnv *env, jobject o, jint uid) {}
JNIEXPORT void JNICALL AP(releaseAecmHandle)(JNIEnv *env, jobject o, jint uid) {}
JNIEXPORT void JNICALL AP(setAecmEnabled)(JNIEnv *env, jobject o, jboolean on) {}

/* ---- mixer: no native mix ---- */

#define PU(name) Java_com_lorlator_mobile_audio_render_AudioPlayUnit_##name

JNIEXPORT void JNICALL PU(enableNativeMixAecm)(JNIEnv *env, jobject o, jboolean on) {}
JNIEXPORT void JNICALL PU(createNativeMixHandle)(JNIEnv *env, jobject o) {}
JNIEXPORT jboolean JNICALL PU(mix)(JNIEnv *env, jobject o, jint users, jint size, jint mode) { return JNI_FALSE; }
JNIEXPORT void JNICALL PU(processAecm)(JNIEnv *env, jobject o, jbyteArray stereo, jint size) {}
JNIEXPORT void JNICALL PU(releaseNativeMixHandle)(JNIEnv *env, jobject o) {}

/* ---- audio processing settings ---- */

#define PC(name) Java_com_lorlator_mobile_audio_cap_AudioProcessConfig_##name

static jboolean aecm_on, agc_on, soundtouch_on;
static jfloat soundtouch_value;
static jint aecm_route;

JNIEXPORT void JNICALL PC(enableAecm)(JNIEnv *env, jclass c, jboolean on) { aecm_on = on; }
JNIEXPORT void JNICALL PC(enableAGC)(JNIEnv *env, jclass c, jboolean on) { agc_on = on; }
JNIEXPORT void JNICALL PC(setSoundTouchEffect)(JNIEnv *env, jclass c, jboolean on, jfloat v) { soundtouch_on = on; soundtouch_value = v; }
JNIEXPORT void JNICALL PC(setAecmRoutingMode)(JNIEnv *env, jclass c, jint mode) { aecm_route = mode; }

/* AudioParams: setAudioParams keeps the int fields, getAudioParams writes them back. */
static const char *PARAM_FIELDS[] = { "errCode", "nsMode", "vadMode", "nlpMode", "aecMode", "sysDelay", "agcMicLevelEarpiece",
        "farVolumeGain", "speakerType", "systemVol", "decreaseRatio" };
#define PARAM_COUNT (sizeof(PARAM_FIELDS) / sizeof(PARAM_FIELDS[0]))
static jint param_values[PARAM_COUNT];
static int params_set;

JNIEXPORT void JNICALL Java_com_lorlator_mobile_audio_cap_AudioParams_setAudioParams(JNIEnv *env, jobject o) {
    jclass cls = (*env)->GetObjectClass(env, o);
    for (size_t i = 0; i < PARAM_COUNT; i++)
        param_values[i] = (*env)->GetIntField(env, o, (*env)->GetFieldID(env, cls, PARAM_FIELDS[i], "I"));
    params_set = 1;
}

JNIEXPORT void JNICALL Java_com_lorlator_mobile_audio_cap_AudioParams_getAudioParams(JNIEnv *env, jobject o) {
    if (!params_set) return;
    jclass cls = (*env)->GetObjectClass(env, o);
    for (size_t i = 0; i < PARAM_COUNT; i++)
        (*env)->SetIntField(env, o, (*env)->GetFieldID(env, cls, PARAM_FIELDS[i], "I"), param_values[i]);
}

/* ---- Reed-Solomon: no coding, so nothing is recovered ---- */

#define RS(name) Java_com_lorlator_mobile_rs_RSManager_##name

JNIEXPORT jint JNICALL RS(createRSManager)(JNIEnv *env, jobject o) { return 1; }
JNIEXPORT jint JNICALL RS(decodePacket)(JNIEnv *env, jobject o, jint a, jint b, jint c, jintArray x, jintArray y, jobjectArray z) { return 0; }
JNIEXPORT jint JNICALL RS(encodePacket)(JNIEnv *env, jobject o, jint a, jint b, jint c, jobjectArray z) { return 0; }
JNIEXPORT jint JNICALL RS(generatePositions)(JNIEnv *env, jobject o, jint a, jint b, jintArray x) { return 0; }
JNIEXPORT jint JNICALL RS(popBitMap)(JNIEnv *env, jobject o, jint a, jintArray x, jobjectArray z) { return 0; }
JNIEXPORT jint JNICALL RS(pushEncodePacket)(JNIEnv *env, jobject o, jbyteArray d, jint a, jint b, jint c) { return 0; }
JNIEXPORT jint JNICALL RS(pushRSBitMap)(JNIEnv *env, jobject o, jint a, jint b, jshortArray x) { return 0; }
JNIEXPORT jint JNICALL RS(pushRecvPacket)(JNIEnv *env, jobject o, jbyteArray d, jint a, jint b, jint c) { return 0; }
JNIEXPORT void JNICALL RS(release)(JNIEnv *env, jobject o) {}

/* ---- video codec: the encoder passes each frame through as its encoded output (the first after an open or a
   forced one an I-frame, type 1, the rest P-frames, type 2), as much of it as its rate gives a frame (rate / 8 / fps
   bytes); the decoder decodes nothing ---- */

#define VE(name) Java_com_lorlator_mobile_video_codec_VideoEncoder_##name
#define VD(name) Java_com_lorlator_mobile_video_codec_VideoDecoder_##name

static jint enc_seq;
static jboolean enc_force_i;
static jint enc_rate, enc_fps;

JNIEXPORT jboolean JNICALL VE(openEncoder)(JNIEnv *env, jobject o, jint t, jint w, jint h, jint pw, jint ph, jint rate, jint fps, jint rc) {
    enc_seq = 0;
    enc_force_i = JNI_TRUE;
    enc_rate = rate;
    enc_fps = fps;
    return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL VE(closeEncoder)(JNIEnv *env, jobject o) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL VE(encodeFrame)(JNIEnv *env, jobject o, jobject in, jint len, jobject out) {
    /* the frames come in heap buffers, the output is a direct one */
    unsigned char *dst = out ? (*env)->GetDirectBufferAddress(env, out) : NULL;
    if (in == NULL || dst == NULL || len <= 0 || len > (*env)->GetDirectBufferCapacity(env, out)) return JNI_FALSE;
    jclass bc = (*env)->FindClass(env, "java/nio/ByteBuffer");
    jbyteArray src = (jbyteArray) (*env)->CallObjectMethod(env, in, (*env)->GetMethodID(env, bc, "array", "()[B"));
    jint off = (*env)->CallIntMethod(env, in, (*env)->GetMethodID(env, bc, "arrayOffset", "()I"));
    if ((*env)->ExceptionCheck(env) || src == NULL || off + len > (*env)->GetArrayLength(env, src)) return JNI_FALSE;
    if (enc_fps > 0 && enc_rate / 8 / enc_fps > 0 && len > enc_rate / 8 / enc_fps) len = enc_rate / 8 / enc_fps;
    (*env)->GetByteArrayRegion(env, src, off, len, (jbyte *) dst);
    jclass cls = (*env)->GetObjectClass(env, o);
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, cls, "encodedBytesLen", "I"), len);
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, cls, "encodedframeType", "I"), enc_force_i ? 1 : 2);
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, cls, "encodedpts", "I"), (jint) (now.tv_sec * 1000 + now.tv_nsec / 1000000));
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, cls, "encodedseq", "I"), ++enc_seq);
    enc_force_i = JNI_FALSE;
    return JNI_TRUE;
}
JNIEXPORT void JNICALL VE(forceIFrame)(JNIEnv *env, jobject o) { enc_force_i = JNI_TRUE; }
JNIEXPORT void JNICALL VE(resetNativeParams)(JNIEnv *env, jobject o, jint fps, jint rate, jint gop, jboolean enh) {
    enc_rate = rate;
    enc_fps = fps;
}
JNIEXPORT void JNICALL VE(resetNativeSizes)(JNIEnv *env, jobject o, jint w, jint h, jint pw, jint ph) {}
JNIEXPORT void JNICALL VE(resetX264InterleaveMode)(JNIEnv *env, jobject o, jboolean on) {}
JNIEXPORT jboolean JNICALL VD(openDecoder)(JNIEnv *env, jobject o, jint t) { return JNI_TRUE; }
JNIEXPORT jint JNICALL VD(decodeFrame)(JNIEnv *env, jobject o, jint t, jobject data, jint size, jint wm, jobject out) { return 0; }
JNIEXPORT jboolean JNICALL VD(closeDecoder)(JNIEnv *env, jobject o) { return JNI_TRUE; }

/* ---- YV12 transforms: upside-down copies src into dst, the rest leave the image as it is ---- */

#define VT(name) Java_com_lorlator_mobile_videosdk_VideoTransform_##name

JNIEXPORT void JNICALL VT(nativeRotate90DegreeYv12)(JNIEnv *env, jclass c, jbyteArray src, jbyteArray tmp, jint w, jint h) {}
JNIEXPORT void JNICALL VT(nativeRotate270DegreeYv12)(JNIEnv *env, jclass c, jbyteArray src, jbyteArray tmp, jint w, jint h) {}
JNIEXPORT void JNICALL VT(nativeConvertMirroredImageYv12)(JNIEnv *env, jclass c, jbyteArray data, jint w, jint h) {}

JNIEXPORT void JNICALL VT(nativeUpsideDownYv12)(JNIEnv *env, jclass c, jbyteArray src, jbyteArray dst, jint w, jint h) {
    jsize n = w * h * 3 / 2;
    if (src == NULL || dst == NULL || (*env)->GetArrayLength(env, src) < n || (*env)->GetArrayLength(env, dst) < n) return;
    jbyte *s = (*env)->GetByteArrayElements(env, src, NULL);
    jbyte *d = (*env)->GetByteArrayElements(env, dst, NULL);
    jbyte *planes_s[3] = { s, s + w * h, s + w * h + (w / 2) * (h / 2) };
    jbyte *planes_d[3] = { d, d + w * h, d + w * h + (w / 2) * (h / 2) };
    for (int p = 0; p < 3; p++) {
        int pw = p ? w / 2 : w, ph = p ? h / 2 : h;
        for (int i = 0; i < pw * ph; i++) planes_d[p][pw * ph - 1 - i] = planes_s[p][i];
    }
    (*env)->ReleaseByteArrayElements(env, src, s, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, d, 0);
}

/* ---- RC4 over a direct buffer's position..limit ---- */

static jboolean rc4_buffer(JNIEnv *env, jobject buf, jbyteArray key) {
    unsigned char *p = buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL;
    if (p == NULL || key == NULL) return JNI_FALSE;
    jclass bc = (*env)->FindClass(env, "java/nio/Buffer");
    jint pos = (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, bc, "position", "()I"));
    jint lim = (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, bc, "limit", "()I"));
    jsize kl = (*env)->GetArrayLength(env, key);
    if (kl <= 0) return JNI_FALSE;
    jbyte *k = (*env)->GetByteArrayElements(env, key, NULL);
    unsigned char s[256];
    for (int i = 0; i < 256; i++) s[i] = (unsigned char) i;
    for (int i = 0, j = 0; i < 256; i++) {
        j = (j + s[i] + (unsigned char) k[i % kl]) & 255;
        unsigned char t = s[i]; s[i] = s[j]; s[j] = t;
    }
    (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
    for (int n = pos, i = 0, j = 0; n < lim; n++) {
        i = (i + 1) & 255;
        j = (j + s[i]) & 255;
        unsigned char t = s[i]; s[i] = s[j]; s[j] = t;
        p[n] ^= s[(s[i] + s[j]) & 255];
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_lorlator_mobile_util_RC4Crypt_doEncrypt(JNIEnv *env, jobject o, jobject buf, jbyteArray key) {
    return rc4_buffer(env, buf, key);
}

JNIEXPORT jboolean JNICALL Java_com_lorlator_mobile_util_RC4Crypt_doDecrypt(JNIEnv *env, jobject o, jobject buf, jbyteArray key) {
    return rc4_buffer(env, buf, key);
}
