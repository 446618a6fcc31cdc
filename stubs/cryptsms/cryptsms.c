/*
 * Stand-in for the native library "cryptsms" (com.welravia.cryptsms.CryptSms), built by the Maven
 * build with gcc into ${native.dir}. Own code; the stand-in server (stubs/test/java) computes the
 * same two functions:
 *  - JNICryptEverything(context, str, from, to): signature = 16 lowercase hex digits of 64-bit
 *    FNV-1a over "cryptsms" 0x1f str 0x1f from 0x1f to.
 *  - JNIDeCryptSms(hex, phone): hex is the hex of a secure SMS body; the body is itself the hex of
 *    the cipher bytes, cipher[i] = plain[i] ^ key(phone, i). Returns the hex of the plain bytes,
 *    "" when the body is not such a message.
 *    key(phone, i): h = FNV-1a over "cryptsms-sms" 0x1f phone; h = (h ^ i) * prime, key = h >> 32.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define FNV_OFFSET 0xcbf29ce484222325ULL
#define FNV_PRIME 0x100000001b3ULL

static uint64_t fnv(uint64_t h, const char *s)
{
	for (; *s; s++) {
		h ^= (unsigned char) *s;
		h *= FNV_PRIME;
	}
	return h;
}

static uint64_t sep(uint64_t h)
{
	return (h ^ 0x1f) * FNV_PRIME;
}

static const char *chars(JNIEnv *env, jstring s)
{
	return s == NULL ? "" : (*env)->GetStringUTFChars(env, s, NULL);
}

static void release(JNIEnv *env, jstring s, const char *c)
{
	if (s != NULL)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

static int hexval(char c)
{
	if (c >= '0' && c <= '9')
		return c - '0';
	if (c >= 'a' && c <= 'f')
		return c - 'a' + 10;
	if (c >= 'A' && c <= 'F')
		return c - 'A' + 10;
	return -1;
}

/* Decodes hex into out (room for strlen(hex)/2 bytes); returns the byte count, or -1. */
static long unhex(const char *hex, unsigned char *out)
{
	size_t n = strlen(hex);
	if (n % 2)
		return -1;
	for (size_t i = 0; i < n / 2; i++) {
		int hi = hexval(hex[2 * i]), lo = hexval(hex[2 * i + 1]);
		if (hi < 0 || lo < 0)
			return -1;
		out[i] = (unsigned char) (hi << 4 | lo);
	}
	return (long) (n / 2);
}

JNIEXPORT jstring JNICALL Java_com_welravia_cryptsms_CryptSms_JNICryptEverything(JNIEnv *env,
		jobject self, jobject context, jstring str, jstring from, jstring to)
{
	const char *s = chars(env, str), *f = chars(env, from), *t = chars(env, to);
	uint64_t h = fnv(FNV_OFFSET, "cryptsms");
	h = fnv(sep(h), s);
	h = fnv(sep(h), f);
	h = fnv(sep(h), t);
	release(env, str, s);
	release(env, from, f);
	release(env, to, t);
	static const char digits[] = "0123456789abcdef";
	char out[17];
	for (int i = 0; i < 16; i++)
		out[i] = digits[(h >> (60 - 4 * i)) & 0xf];
	out[16] = 0;
	return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_com_welravia_cryptsms_CryptSms_JNIDeCryptSms(JNIEnv *env,
		jobject self, jstring str, jstring phone)
{
	const char *hex = chars(env, str), *p = chars(env, phone);
	size_t n = strlen(hex);
	char *body = calloc(n / 2 + 1, 1);
	unsigned char *cipher = calloc(n / 4 + 1, 1);
	char *out = calloc(n / 2 + 1, 1);
	long len = -1;
	if (body && cipher && out && unhex(hex, (unsigned char *) body) >= 0)
		len = unhex(body, cipher);
	if (len >= 0) {
		static const char digits[] = "0123456789abcdef";
		uint64_t h = fnv(sep(fnv(FNV_OFFSET, "cryptsms-sms")), p);
		for (long i = 0; i < len; i++) {
			h = (h ^ (uint64_t) i) * FNV_PRIME;
			unsigned char plain = cipher[i] ^ (unsigned char) (h >> 32);
			out[2 * i] = digits[plain >> 4];
			out[2 * i + 1] = digits[plain & 0xf];
		}
	}
	release(env, str, hex);
	release(env, phone, p);
	jstring result = (*env)->NewStringUTF(env, out ? out : "");
	free(body);
	free(cipher);
	free(out);
	return result;
}
