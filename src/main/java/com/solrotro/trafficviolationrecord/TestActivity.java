/*
 * Measures how long the TensorFlow object detector takes on one image. onCreate keeps the screen
 * on and builds the detector from a frozen graph and a labels file in the app assets, with an
 * input size of 300 pixels. It then runs init twice. Each run decodes one fixed image from device
 * storage, squeezes it to 300 by 300, times recognizeImage, and logs and toasts the elapsed
 * milliseconds.
 */
package com.solrotro.trafficviolationrecord;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.ddpaisdk.demo.R;
import com.solrotro.trafficviolationrecord.tensorflow.Classifier;
import com.solrotro.trafficviolationrecord.tensorflow.TensorFlowObjectDetectionAPIModel;

import java.io.IOException;

public class TestActivity extends Activity {

    private static final int TF_OD_API_INPUT_SIZE = 300;
    private static final String TF_OD_API_MODEL_FILE = "file:///android_asset/frozen_inference_graph.pb";
    private static final String TF_OD_API_LABELS_FILE = "file:///android_asset/plates_labels.txt";
    private Classifier detector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means no saved state is restored.
        super.onCreate(null);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_empty);
        try {
            detector =
                    TensorFlowObjectDetectionAPIModel.create(
                            getAssets(), TF_OD_API_MODEL_FILE, TF_OD_API_LABELS_FILE, TF_OD_API_INPUT_SIZE);
        } catch (final IOException e) {

            // A load failure is reported with a short toast, and onCreate carries on to init.
            Toast toast =
                    Toast.makeText(
                            this, "Classifier could not be initialized", Toast.LENGTH_SHORT);
            toast.show();
        }
        init();

        init();
    }

    private void init() {
        Bitmap input = BitmapFactory.decodeFile("/storage/emulated/0/DCIM/Camera/t2.jpg");

        // The decoded image is copied to a mutable ARGB_8888 bitmap before scaling.
        input = Bitmap.createBitmap(input).copy(Bitmap.Config.ARGB_8888, true);

        // Both sides are forced to 300 without keeping the aspect ratio, so a 4000 by 3000 photo
        // is stretched into a square.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(input,TF_OD_API_INPUT_SIZE,TF_OD_API_INPUT_SIZE,true);

        Long start = System.currentTimeMillis();
        // The detection result is discarded; only the elapsed time is reported.
        detector.recognizeImage(scaledBitmap);
        Long end = System.currentTimeMillis();

        Log.w("tensorflow",end-start+"ms");
        Toast.makeText(this,end-start+"ms",Toast.LENGTH_LONG).show();
    }
}
