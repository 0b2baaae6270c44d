/*
 * Stand-in for the native game (libgame.so, the cocos2d-x C++ game): the JNI functions of every native
 * method of com.evsara.apphelperbase.SNSGameHelperBase and of SNSJNIHelper.getHashOfString. Plain state
 * only: resource counters by type (the game data text {"res":{"<type>":<amount>,...}} round-trips them),
 * the IAP total, the IAP wheel. Each call is recorded through standin.NativeCalls.record(name, args).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <ctype.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAXRES 64
static int res_type[MAXRES], res_amount[MAXRES], res_n;
static int total_iap, paused, wheel_shown, wheel_bei = 1, wheel_spins, iap_activity_buying;
static char text[MAXRES * 32 + 64];

static int find_res(int type, int create) {
	for (int i = 0; i < res_n; i++)
		if (res_type[i] == type)
			return i;
	if (!create || res_n == MAXRES)
		return -1;
	res_type[res_n] = type;
	res_amount[res_n] = 0;
	return res_n++;
}

/* the counters as "<q>type<q>:amount" joined with ',' into text after its first `at` chars */
static char *counters(size_t at, const char *q) {
	text[at] = 0;
	for (int i = 0; i < res_n; i++)
		at += sprintf(text + at, "%s%s%d%s:%d", i ? "," : "", q, res_type[i], q, res_amount[i]);
	return text;
}

/* {"res":{...}}: replaces the counters, 0 when the text is not such an object (counters kept) */
static int parse_game_data(const char *s) {
	int n = 0, t[MAXRES], a[MAXRES];
	char *q;
	const char *p = strstr(s, "\"res\"");
	if (!p || !(p = strchr(p, '{')))
		return 0;
	for (p++;;) {
		while (isspace((unsigned char) *p) || *p == ',')
			p++;
		if (*p == '}')
			break;
		if (*p != '"' || n == MAXRES)
			return 0;
		t[n] = strtol(p + 1, &q, 10);
		if (q == p + 1 || *q != '"')
			return 0;
		for (p = q + 1; isspace((unsigned char) *p); p++);
		if (*p != ':')
			return 0;
		a[n++] = strtol(p + 1, &q, 10);
		if (q == p + 1)
			return 0;
		p = q;
	}
	memcpy(res_type, t, sizeof(int) * n);
	memcpy(res_amount, a, sizeof(int) * n);
	res_n = n;
	return 1;
}

static unsigned fnv1a(const char *s) {
	unsigned h = 2166136261u;
	while (*s)
		h = (h ^ (unsigned char) *s++) * 16777619u;
	return h;
}

/* malloc'd copy of a Java string, "null" for null */
static char *cs(JNIEnv *e, jstring s) {
	if (!s)
		return strdup("null");
	const char *u = (*e)->GetStringUTFChars(e, s, NULL);
	char *r = strdup(u ? u : "");
	if (u)
		(*e)->ReleaseStringUTFChars(e, s, u);
	return r;
}

static void rec(JNIEnv *e, const char *name, const char *fmt, ...) {
	va_list ap;
	char *args;
	va_start(ap, fmt);
	if (vasprintf(&args, fmt, ap) < 0)
		args = NULL;
	va_end(ap);
	jclass c = (*e)->FindClass(e, "standin/NativeCalls");
	if (c) {
		jmethodID m = (*e)->GetStaticMethodID(e, c, "record", "(Ljava/lang/String;Ljava/lang/String;)V");
		if (m)
			(*e)->CallStaticVoidMethod(e, c, m, (*e)->NewStringUTF(e, name), (*e)->NewStringUTF(e, args ? args : ""));
		(*e)->DeleteLocalRef(e, c);
	}
	if ((*e)->ExceptionCheck(e))
		(*e)->ExceptionClear(e);	/* no recorder on the class path: the game goes on */
	free(args);
}

#define J(t, n) JNIEXPORT t JNICALL Java_com_evsara_apphelperbase_SNSGameHelperBase_##n
#define TF(b) ((b) ? "true" : "false")
/* functions by signature shape; B: work on the state (a, b, c, d are the arguments) */
#define R0(t, n, B) J(t, n)(JNIEnv *e, jobject o) { rec(e, #n, ""); B; }
#define VZ(n, B) J(void, n)(JNIEnv *e, jobject o, jboolean a) { rec(e, #n, "%s", TF(a)); B; }
#define VI(n, B) J(void, n)(JNIEnv *e, jobject o, jint a) { rec(e, #n, "%d", a); B; }
#define VII(n) J(void, n)(JNIEnv *e, jobject o, jint a, jint b) { rec(e, #n, "%d,%d", a, b); }
#define VS(n) J(void, n)(JNIEnv *e, jobject o, jstring a) { \
	char *x = cs(e, a); rec(e, #n, "%s", x); free(x); }
#define VSS(n) J(void, n)(JNIEnv *e, jobject o, jstring a, jstring b) { \
	char *x = cs(e, a), *y = cs(e, b); rec(e, #n, "%s,%s", x, y); free(x); free(y); }
#define VSSS(n) J(void, n)(JNIEnv *e, jobject o, jstring a, jstring b, jstring c) { \
	char *x = cs(e, a), *y = cs(e, b), *z = cs(e, c); rec(e, #n, "%s,%s,%s", x, y, z); free(x); free(y); free(z); }
#define VSSSI(n) J(void, n)(JNIEnv *e, jobject o, jstring a, jstring b, jstring c, jint d) { \
	char *x = cs(e, a), *y = cs(e, b), *z = cs(e, c); rec(e, #n, "%s,%s,%s,%d", x, y, z, d); free(x); free(y); free(z); }
#define VSI(n) J(void, n)(JNIEnv *e, jobject o, jstring a, jint b) { \
	char *x = cs(e, a); rec(e, #n, "%s,%d", x, b); free(x); }
#define VSII(n) J(void, n)(JNIEnv *e, jobject o, jstring a, jint b, jint c) { \
	char *x = cs(e, a); rec(e, #n, "%s,%d,%d", x, b, c); free(x); }
#define VSF(n) J(void, n)(JNIEnv *e, jobject o, jstring a, jfloat b) { \
	char *x = cs(e, a); rec(e, #n, "%s,%g", x, (double) b); free(x); }
#define VIS(n) J(void, n)(JNIEnv *e, jobject o, jint a, jstring b) { \
	char *x = cs(e, b); rec(e, #n, "%d,%s", a, x); free(x); }
#define VISI(n) J(void, n)(JNIEnv *e, jobject o, jint a, jstring b, jint c) { \
	char *x = cs(e, b); rec(e, #n, "%d,%s,%d", a, x, c); free(x); }

R0(void, showIapWheelNative, wheel_shown = 1)
R0(void, caculateIapWheelBeiValueNative, wheel_bei = 2 + wheel_spins++ % 4)	/* the wheel stops on x2..x5 in turn */
R0(jint, getIapWheelBeiValueNative, return wheel_bei)
R0(jboolean, isIapWheelSpinNative, return wheel_shown)
VZ(showIapWheelPurchaseStateNative, if (a) wheel_shown = 0)
R0(void, iapActivityBuyEnd, iap_activity_buying = 0)
R0(jboolean, iapActivityIsBuying, return iap_activity_buying)
R0(jint, iapActivityGetRewardCount, return 0)	/* no IAP activity item is being bought here */
R0(jint, iapActivityGetRewardType, return 0)
R0(jint, onFacebookPublishFeedSuccessNative, return 0)	/* no feed bonus in this stand-in */
R0(jlong, getNormalOrderScoreNative, return 0)	/* orders are not played here */
R0(jlong, getTimeLimitedOrderScoreNative, return 0)
R0(jlong, getNewTimeLimitedOrderScoreNative, return 0)
R0(jlong, getAdvancedTimeLimitedOrderScoreNative, return 0)
R0(void, onResumeFromBackgroundNative, paused = 0)
R0(void, beginSyncWithServerNative, )
R0(void, setGoldsAmount, )
R0(void, onFacebookLoginFinishedNative, )
R0(void, onDestroyNative, )
VZ(pauseGame, paused = a)
VZ(onFacebookEachLoginFinishedNative, )
VI(syncGameTotalIapWithAddedNative, total_iap += a)
VI(setRewardEnable2Native, )
VII(severToSetMissionByTag)
VS(purchaseSucceedNative)
VS(setIapCollectNumberNative)
VS(onGetFacebookAllFriendsNative)
VS(onGetFacebookMessageDataNative)
VS(onGetRankingDataWithFIDsNative)
VS(postNotificationTo2dxNative)
VS(selectGenderNative)
VSS(bindSNSIdNative)
VSSS(setUserProfileNative)
VSSS(selectCountryNative)
VSSSI(setThreeFriendHeadImageNative)
VSI(fileLoadingPercentNative)
VSI(setRankListNative)
VSII(buyIapItemInfoNative)
VSII(setRecentListNative)
VSF(setIapPercentNative)
VIS(alertCallBackNative)
VIS(setStartRewardNative)
VISI(setBuyCardListNative)

J(jint, addGameResourceNative)(JNIEnv *e, jobject o, jint type, jint count) {
	rec(e, "addGameResourceNative", "%d,%d", type, count);
	int i = find_res(type, 1);
	return i < 0 ? 0 : (res_amount[i] += count);
}

J(jint, getGameResourceNative)(JNIEnv *e, jobject o, jint type) {
	rec(e, "getGameResourceNative", "%d", type);
	int i = find_res(type, 0);
	return i < 0 ? 0 : res_amount[i];
}

/* null: a new game (no resources); else the text of getGameData */
J(jboolean, setGameData)(JNIEnv *e, jobject o, jstring data) {
	char *x = cs(e, data);
	rec(e, "setGameData", "%s", x);
	int ok = data ? parse_game_data(x) : (res_n = 0, 1);
	free(x);
	return ok;
}

J(jstring, getGameData)(JNIEnv *e, jobject o) {
	rec(e, "getGameData", "");
	counters(strlen(strcpy(text, "{\"res\":{")), "\"");
	return (*e)->NewStringUTF(e, strcat(text, "}}"));
}

J(jstring, getSessionStatNative)(JNIEnv *e, jobject o) {
	rec(e, "getSessionStatNative", "");
	return (*e)->NewStringUTF(e, counters(0, ""));
}

J(jstring, getStatExportDataNative)(JNIEnv *e, jobject o) {
	rec(e, "getStatExportDataNative", "");
	counters(sprintf(text, "{\"totalIap\":%d,\"res\":{", total_iap), "\"");
	return (*e)->NewStringUTF(e, strcat(text, "}}"));
}

/* a key derived from the context's package name (0 without a context) */
J(jint, getServerKeyNative)(JNIEnv *e, jobject o, jobject context) {
	char *pkg = NULL;
	if (context) {
		jclass c = (*e)->GetObjectClass(e, context);
		jmethodID m = (*e)->GetMethodID(e, c, "getPackageName", "()Ljava/lang/String;");
		jstring s = m ? (jstring) (*e)->CallObjectMethod(e, context, m) : NULL;
		if ((*e)->ExceptionCheck(e))
			(*e)->ExceptionClear(e);
		else if (s)
			pkg = cs(e, s);
	}
	rec(e, "getServerKeyNative", "%s", pkg ? pkg : "null");
	jint key = pkg ? (jint) (fnv1a(pkg) & 0x7fffffff) : 0;
	free(pkg);
	return key;
}

JNIEXPORT jstring JNICALL Java_com_evsara_snsutils_SNSJNIHelper_getHashOfString(JNIEnv *e, jobject o, jstring s) {
	char *x = cs(e, s), h[9];
	rec(e, "getHashOfString", "%s", x);
	snprintf(h, sizeof h, "%08x", fnv1a(x));
	free(x);
	return s ? (*e)->NewStringUTF(e, h) : NULL;
}
