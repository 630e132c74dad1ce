/*
 * doctorRSA: the native library that RegisterActivity loads (System.loadLibrary("doctorRSA")).
 * stringFromJNI() returns the RSA public key (X.509, Base64) that encrypts the verify key;
 * the private half is kept by the backend replacement (stubs/backend/rsa_private.pem).
 */
#include <jni.h>

static const char PUBLIC_KEY[] =
	"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAg4WHCN6ugWY9ggTXdryc1rUYI6UZwd3rVIptz90nxSGrBDNUqoyWfdrzf267SCR+EivNZWzEf2IVFKzTk/uU6MytwTe7Fvf/5Wdnw2r2gdw20uEUd6ogglUPd17gE5zN+OWR6PsiN1SRADqKb2Fj1Pff"
	"FkyfnfHQT/qeDwar5XLaF+W1dGpBRoGYYI/ze5NERmlb4xO9epCxCEMDQOYHJaE+22FNeiLVS8SW+vqhSpI9w8d//ULDitq6CcaESz1xC2G5yYpL6VTCxuvD2N8J+Oz9ivHVmK05SQAPw/P9H0TCdxwrWozqXpv2GznSA7rzQPITio+hEqsROlXc2I9i3wIDAQAB";

JNIEXPORT jstring JNICALL
Java_com_norsaza_luckmomdoctor_activity_RegisterActivity_stringFromJNI(JNIEnv *env, jobject thiz)
{
	return (*env)->NewStringUTF(env, PUBLIC_KEY);
}
