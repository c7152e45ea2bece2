/*
 * Stand-in for the HyperLPR plate recogniser's native library (libhyperlpr, an Android build not
 * to be had here), with the JNI entry points util/PlateRecognition declares. A recogniser is made
 * only when all seven model files can be read; the stand-in has no recognition engine, so it finds
 * no plate in a picture (an empty result).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <stdint.h>

#define MODEL_FILES 7

JNIEXPORT jlong JNICALL Java_com_solrotro_trafficviolationrecord_util_PlateRecognition_InitPlateRecognizer(
        JNIEnv *env, jclass cls, jstring cascade, jstring finemappingPrototxt, jstring finemappingCaffemodel,
        jstring segmentationPrototxt, jstring segmentationCaffemodel, jstring recognitionPrototxt,
        jstring recognitionCaffemodel) {
    jstring files[MODEL_FILES] = {cascade, finemappingPrototxt, finemappingCaffemodel, segmentationPrototxt,
                                  segmentationCaffemodel, recognitionPrototxt, recognitionCaffemodel};
    for (int i = 0; i < MODEL_FILES; i++) {
        if (files[i] == NULL) {
            return 0;
        }
        const char *path = (*env)->GetStringUTFChars(env, files[i], NULL);
        FILE *f = fopen(path, "rb");
        (*env)->ReleaseStringUTFChars(env, files[i], path);
        if (f == NULL) {
            return 0;
        }
        fclose(f);
    }
    /* the recogniser's handle: nothing is kept with it (0 if it can't be had) */
    return (jlong) (intptr_t) malloc(1);
}

JNIEXPORT jstring JNICALL Java_com_solrotro_trafficviolationrecord_util_PlateRecognition_SimpleRecognization(
        JNIEnv *env, jclass cls, jlong matAddrRgba, jlong data) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jlong JNICALL Java_com_solrotro_trafficviolationrecord_util_PlateRecognition_ReleasePlateRecognizer(
        JNIEnv *env, jclass cls, jlong dataptr) {
    if (dataptr != 0) {
        free((void *) (intptr_t) dataptr);
    }
    return 0;
}
