/*
 * The app's native library hello-jni. getData signs a request: it returns the HMAC-SHA256 of the
 * hash key passed in (the SHA-256 hex that JNIClass.runJni computes), keyed with the secret kept
 * here, as lowercase hex. The server checks the same digest. stringFromJNI is not reached by any
 * caller (JNIClass.getString is never called), so it has no body here.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

static const char SECRET[] = "hello-jni-request-signing-key";

typedef struct { uint32_t h[8]; uint8_t buf[64]; uint64_t len; } sha256_ctx;

static const uint32_t K[64] = {
    0x428a2f98,0x71374491,0xb5c0fbcf,0xe9b5dba5,0x3956c25b,0x59f111f1,0x923f82a4,0xab1c5ed5,
    0xd807aa98,0x12835b01,0x243185be,0x550c7dc3,0x72be5d74,0x80deb1fe,0x9bdc06a7,0xc19bf174,
    0xe49b69c1,0xefbe4786,0x0fc19dc6,0x240ca1cc,0x2de92c6f,0x4a7484aa,0x5cb0a9dc,0x76f988da,
    0x983e5152,0xa831c66d,0xb00327c8,0xbf597fc7,0xc6e00bf3,0xd5a79147,0x06ca6351,0x14292967,
    0x27b70a85,0x2e1b2138,0x4d2c6dfc,0x53380d13,0x650a7354,0x766a0abb,0x81c2c92e,0x92722c85,
    0xa2bfe8a1,0xa81a664b,0xc24b8b70,0xc76c51a3,0xd192e819,0xd6990624,0xf40e3585,0x106aa070,
    0x19a4c116,0x1e376c08,0x2748774c,0x34b0bcb5,0x391c0cb3,0x4ed8aa4a,0x5b9cca4f,0x682e6ff3,
    0x748f82ee,0x78a5636f,0x84c87814,0x8cc70208,0x90befffa,0xa4506ceb,0xbef9a3f7,0xc67178f2 };

#define ROR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))

static void sha256_block(sha256_ctx *c, const uint8_t *p) {
    uint32_t w[64], s[8], i, t1, t2;
    for (i = 0; i < 16; i++) w[i] = (uint32_t)p[4*i] << 24 | p[4*i+1] << 16 | p[4*i+2] << 8 | p[4*i+3];
    for (; i < 64; i++)
        w[i] = w[i-16] + (ROR(w[i-15], 7) ^ ROR(w[i-15], 18) ^ (w[i-15] >> 3)) + w[i-7]
             + (ROR(w[i-2], 17) ^ ROR(w[i-2], 19) ^ (w[i-2] >> 10));
    memcpy(s, c->h, sizeof s);
    for (i = 0; i < 64; i++) {
        t1 = s[7] + (ROR(s[4], 6) ^ ROR(s[4], 11) ^ ROR(s[4], 25)) + ((s[4] & s[5]) ^ (~s[4] & s[6])) + K[i] + w[i];
        t2 = (ROR(s[0], 2) ^ ROR(s[0], 13) ^ ROR(s[0], 22)) + ((s[0] & s[1]) ^ (s[0] & s[2]) ^ (s[1] & s[2]));
        memmove(s + 1, s, 7 * sizeof(uint32_t));
        s[4] += t1; s[0] = t1 + t2;
    }
    for (i = 0; i < 8; i++) c->h[i] += s[i];
}

static void sha256_init(sha256_ctx *c) {
    static const uint32_t H0[8] = { 0x6a09e667,0xbb67ae85,0x3c6ef372,0xa54ff53a,0x510e527f,0x9b05688c,0x1f83d9ab,0x5be0cd19 };
    memcpy(c->h, H0, sizeof H0); c->len = 0;
}

static void sha256_update(sha256_ctx *c, const uint8_t *p, size_t n) {
    while (n--) { c->buf[c->len++ % 64] = *p++; if (c->len % 64 == 0) sha256_block(c, c->buf); }
}

static void sha256_final(sha256_ctx *c, uint8_t out[32]) {
    uint64_t bits = c->len * 8; uint8_t pad = 0x80, zero = 0, lenb[8]; int i;
    sha256_update(c, &pad, 1);
    while (c->len % 64 != 56) sha256_update(c, &zero, 1);
    for (i = 0; i < 8; i++) lenb[i] = (uint8_t)(bits >> (56 - 8 * i));
    sha256_update(c, lenb, 8);
    for (i = 0; i < 32; i++) out[i] = (uint8_t)(c->h[i / 4] >> (24 - 8 * (i % 4)));
}

/* HMAC-SHA256 (RFC 2104) with a key of at most 64 bytes. */
static void hmac_sha256(const uint8_t *key, size_t klen, const uint8_t *msg, size_t mlen, uint8_t out[32]) {
    uint8_t ipad[64], opad[64]; sha256_ctx c; int i;
    memset(ipad, 0, 64); memcpy(ipad, key, klen); memcpy(opad, ipad, 64);
    for (i = 0; i < 64; i++) { ipad[i] ^= 0x36; opad[i] ^= 0x5c; }
    sha256_init(&c); sha256_update(&c, ipad, 64); sha256_update(&c, msg, mlen); sha256_final(&c, out);
    sha256_init(&c); sha256_update(&c, opad, 64); sha256_update(&c, out, 32); sha256_final(&c, out);
}

JNIEXPORT jstring JNICALL Java_com_welveza_skill_snd_Common_JNIClass_getData(JNIEnv *env, jclass cls, jstring hashkey) {
    uint8_t mac[32]; char hex[65]; int i;
    const char *msg;
    if (hashkey == NULL) return NULL;
    msg = (*env)->GetStringUTFChars(env, hashkey, NULL);
    if (msg == NULL) return NULL;
    hmac_sha256((const uint8_t *)SECRET, strlen(SECRET), (const uint8_t *)msg, strlen(msg), mac);
    (*env)->ReleaseStringUTFChars(env, hashkey, msg);
    for (i = 0; i < 32; i++) { hex[2*i] = "0123456789abcdef"[mac[i] >> 4]; hex[2*i+1] = "0123456789abcdef"[mac[i] & 15]; }
    hex[64] = 0;
    return (*env)->NewStringUTF(env, hex);
}
