/*
 * Stand-in for the HyperLPR plate recogniser's native library (libhyperlpr, an Android build not
 * to be had here), with the JNI entry points util/PlateRecognition declares. A recogniser is made
 * only when all seven model files can be read (their paths are kept with it); the stand-in has no
 * recognition engine, so it finds no plate in a picture (an empty result).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <stdint.h>
#include <string.h>

#define MODEL_FILES 7

typedef struct {
    char *paths[MODEL_FILES];
} recognizer;

static void free_recognizer(recognizer *r) {
    for (int i = 0; i < MODEL_FILES; i++) {
        free(r->paths[i]);
    }
    free(r);
}

JNIEXPORT jlong JNICALL Java_com_solrotro_trafficviolationrecord_util_PlateRecognition_InitPlateRecognizer(
        JNIEnv *env, jclass cls, jstring cascade, jstring finemappingPrototxt, jstring finemappingCaffemodel,
        jstring segmentationPrototxt, jstring segmentationCaffemodel, jstring recognitionPrototxt,
        jstring recognitionCaffemodel) {
    jstring files[MODEL_FILES] = {cascade, finemappingPrototxt, finemappingCaffemodel, segmentationPrototxt,
                                  segmentationCaffemodel, recognitionPrototxt, recognitionCaffemodel};
    recognizer *r = calloc(1, sizeof(recognizer));
    if (r == NULL) {
        return 0;
    }
    for (int i = 0; i < MODEL_FILES; i++) {
        if (files[i] == NULL) {
            free_recognizer(r);
            return 0;
        }
        const char *path = (*env)->GetStringUTFChars(env, files[i], NULL);
        FILE *f = fopen(path, "rb");
        if (f != NULL) {
            fclose(f);
            r->paths[i] = malloc(strlen(path) + 1);
            if (r->paths[i] != NULL) {
                strcpy(r->paths[i], path);
            }
        }
        (*env)->ReleaseStringUTFChars(env, files[i], path);
        if (r->paths[i] == NULL) {
            free_recognizer(r);
            return 0;
        }
    }
    return (jlong) (intptr_t) r;
}

JNIEXPORT jstring JNICALL Java_com_solrotro_trafficviolationrecord_util_PlateRecognition_SimpleRecognization(
        JNIEnv *env, jclass cls, jlong matAddrRgba, jlong data) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jlong JNICALL Java_com_solrotro_trafficviolationrecord_util_PlateRecognition_ReleasePlateRecognizer(
        JNIEnv *env, jclass cls, jlong dataptr) {
    if (dataptr != 0) {
        free_recognizer((recognizer *) (intptr_t) dataptr);
    }
    return 0;
}
