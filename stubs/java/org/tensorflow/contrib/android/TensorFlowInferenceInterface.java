package org.tensorflow.contrib.android;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for TensorFlow's Android inference interface (org.tensorflow:tensorflow-android), whose
 * engine is a native library that loads only on Android. Called members only. It loads the
 * graph file from the assets as the engine does (a missing one fails the same way), checks what
 * is fed against its shape and lets a run fetch only what it asked for, but computes nothing: a
 * plain engine finds nothing, so every output it fetches is zeros (no detections).
 */
public class TensorFlowInferenceInterface {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private boolean fed;
    private final Set<String> outputs = new HashSet<>();

    public TensorFlowInferenceInterface(AssetManager assetManager, String model) {
        String name = model.startsWith(ASSET_PREFIX) ? model.substring(ASSET_PREFIX.length()) : model;
        // read whole as the engine does, then dropped: nothing is computed from it
        try (InputStream in = assetManager.open(name)) {
            byte[] buf = new byte[8192];
            while (in.read(buf) > 0) {
                // next block
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to load model from '" + model + "'", e);
        }
    }

    public void feed(String inputName, byte[] src, long... dims) {
        long size = 1;
        for (long d : dims) {
            size *= d;
        }
        if (size != src.length) {
            throw new IllegalArgumentException("feed " + inputName + ": " + src.length + " values for shape " + Arrays.toString(dims));
        }
        fed = true;
    }

    public void run(String[] outputNames, boolean enableStats) {
        if (!fed) {
            throw new IllegalStateException("run without input");
        }
        fed = false;
        outputs.clear();
        outputs.addAll(Arrays.asList(outputNames));
    }

    public void fetch(String outputName, float[] dst) {
        if (!outputs.contains(outputName)) {
            throw new IllegalArgumentException(outputName + " was not asked for in the last run");
        }
        Arrays.fill(dst, 0f);
    }
}
