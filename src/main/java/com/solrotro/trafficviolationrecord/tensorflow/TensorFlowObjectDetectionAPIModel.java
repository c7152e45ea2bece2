package com.solrotro.trafficviolationrecord.tensorflow;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.RectF;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A detector over a frozen graph of the TensorFlow Object Detection API: it feeds the picture as
 * "image_tensor" (1 x height x width x 3 bytes) and reads the graph's detection_boxes, _scores,
 * _classes and num_detections.
 */
public class TensorFlowObjectDetectionAPIModel implements Classifier {
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private static final String INPUT_NAME = "image_tensor";
    private static final String[] OUTPUT_NAMES = {"detection_boxes", "detection_scores", "detection_classes", "num_detections"};
    private static final int MAX_RESULTS = 100;

    private final List<String> labels = new ArrayList<>();
    private TensorFlowInferenceInterface inferenceInterface;
    private int inputSize;
    private int[] intValues;
    private byte[] byteValues;
    private final float[] outputLocations = new float[MAX_RESULTS * 4];
    private final float[] outputScores = new float[MAX_RESULTS];
    private final float[] outputClasses = new float[MAX_RESULTS];
    private final float[] outputNumDetections = new float[1];

    private TensorFlowObjectDetectionAPIModel() {
    }

    /**
     * @param modelFile the graph, as an asset URL (file:///android_asset/NAME)
     * @param labelFile the labels, one a line: line n names class n+1
     * @param inputSize the side of the square picture the graph takes
     */
    public static Classifier create(AssetManager assetManager, String modelFile, String labelFile, int inputSize) throws IOException {
        TensorFlowObjectDetectionAPIModel model = new TensorFlowObjectDetectionAPIModel();
        BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open(labelFile.substring(ASSET_PREFIX.length())), "UTF-8"));
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                model.labels.add(line.trim());
            }
        } finally {
            reader.close();
        }
        try {
            model.inferenceInterface = new TensorFlowInferenceInterface(assetManager, modelFile);
        } catch (RuntimeException e) {
            throw new IOException("model " + modelFile + " not loaded", e);
        }
        model.inputSize = inputSize;
        model.intValues = new int[inputSize * inputSize];
        model.byteValues = new byte[inputSize * inputSize * 3];
        return model;
    }

    @Override
    public List<Recognition> recognizeImage(Bitmap bitmap) {
        bitmap.getPixels(intValues, 0, inputSize, 0, 0, inputSize, inputSize);
        for (int i = 0; i < intValues.length; i++) {
            byteValues[i * 3] = (byte) ((intValues[i] >> 16) & 0xFF);
            byteValues[i * 3 + 1] = (byte) ((intValues[i] >> 8) & 0xFF);
            byteValues[i * 3 + 2] = (byte) (intValues[i] & 0xFF);
        }
        inferenceInterface.feed(INPUT_NAME, byteValues, 1, inputSize, inputSize, 3);
        inferenceInterface.run(OUTPUT_NAMES, false);
        inferenceInterface.fetch(OUTPUT_NAMES[0], outputLocations);
        inferenceInterface.fetch(OUTPUT_NAMES[1], outputScores);
        inferenceInterface.fetch(OUTPUT_NAMES[2], outputClasses);
        inferenceInterface.fetch(OUTPUT_NAMES[3], outputNumDetections);

        // the graph gives its detections most certain first, boxes as top, left, bottom, right in 0..1
        List<Recognition> recognitions = new ArrayList<>();
        int found = Math.min(MAX_RESULTS, (int) outputNumDetections[0]);
        for (int i = 0; i < found; i++) {
            int label = (int) outputClasses[i] - 1;
            RectF location = new RectF(outputLocations[4 * i + 1] * inputSize, outputLocations[4 * i] * inputSize,
                    outputLocations[4 * i + 3] * inputSize, outputLocations[4 * i + 2] * inputSize);
            recognitions.add(new Recognition(String.valueOf(i), label >= 0 && label < labels.size() ? labels.get(label) : "???",
                    outputScores[i], location));
        }
        return recognitions;
    }
}
