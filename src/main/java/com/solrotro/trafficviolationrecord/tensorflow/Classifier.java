package com.solrotro.trafficviolationrecord.tensorflow;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.List;

/**
 * Finds things in a picture.
 */
public interface Classifier {

    /**
     * What was found where, from the most to the least certain.
     */
    List<Recognition> recognizeImage(Bitmap bitmap);

    /**
     * One thing found: its label, how certain (0 to 1) and where (in the picture's pixels).
     */
    class Recognition {
        private final String id;
        private final String title;
        private final Float confidence;
        private final RectF location;

        public Recognition(String id, String title, Float confidence, RectF location) {
            this.id = id;
            this.title = title;
            this.confidence = confidence;
            this.location = location;
        }
    }
}
