/*
 * Checks that CameraViewActivity records video with the phone's own camera. It uses Robolectric's
 * Camera, MediaRecorder and SurfaceView shadows, and reads the activity's private camera and
 * recorder fields through reflection. The surface callbacks are fired by hand to start the
 * preview, then two clicks on the record button start and stop a recording.
 */
package com.solrotro.trafficviolationrecord;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.ddpaisdk.demo.R;
import com.solrotro.trafficviolationrecord.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CameraViewActivityTest {

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses, so both fields
     * must be declared in CameraViewActivity itself.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void recordsAClipWithThePhoneCamera() throws Exception {
        CameraViewActivity a = Robolectric.buildActivity(CameraViewActivity.class).setup().get();
        // the preview surface appears
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(a.findViewById(R.id.surface_view))).getFakeSurfaceHolder();
        // Robolectric creates no surface by itself, so every registered callback is handed
        // surfaceCreated. After that the preview must be running.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = (Camera) field(a, "camera");
        ShadowCamera shadowCamera = Shadow.extract(camera);
        assertTrue(shadowCamera.isPreviewing());

        TextView button = (TextView) a.findViewById(R.id.record_bt);
        button.performClick();
        assertEquals("停止", button.getText().toString());
        MediaRecorder recorder = (MediaRecorder) field(a, "recorder");
        ShadowMediaRecorder shadowRecorder = Shadow.extract(recorder);
        // While recording, the recorder must use the preview camera as its CAMERA source and write
        // into Utils.root/record. The camera must be unlocked so the recorder can use it.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
        assertEquals(camera, shadowRecorder.getCamera());
        assertEquals(MediaRecorder.VideoSource.CAMERA, shadowRecorder.getVideoSource());
        assertEquals(new File(Utils.root, "record").getPath(), new File(shadowRecorder.getOutputPath()).getParent());
        assertFalse(shadowCamera.isLocked());

        // The second click stops the recording. It releases the recorder, toasts the output path
        // and sets the field back to null.
        button.performClick();
        assertEquals("录制", button.getText().toString());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());
        assertEquals("视频已保存：" + shadowRecorder.getOutputPath(), ShadowToast.getTextOfLatestToast());
        assertNull(field(a, "recorder"));
    }
}
