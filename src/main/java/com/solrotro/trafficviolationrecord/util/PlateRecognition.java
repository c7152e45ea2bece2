/*
 * Wraps a native recognizer that works on OpenCV images. The static block loads OpenCV and the
 * hyperlpr library when the class is first used, before any native method can run.
 * copyFilesFromAssets can copy model files from the app's assets to disk, initRecognizer passes
 * seven model file paths to the native side and returns a handle, and SimpleRecog scales a bitmap
 * into a Mat and hands it with that handle to native recognition, which returns a string.
 */
package com.solrotro.trafficviolationrecord.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class PlateRecognition {
    private static PlateRecognition instance = null;
    private PlateRecognition() {}
    public static PlateRecognition getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each creating an instance.
        if (instance == null) {
            synchronized (PlateRecognition.class) {
                if (instance == null) {
                    instance = new PlateRecognition();
                }
            }
        }
        return instance;
    }
    static {
        if (OpenCVLoader.initDebug()) {
            Log.d("Opencv", "opencv load_success");
        } else {
            Log.d("Opencv", "opencv can't load opencv .");
        }
        // loadLibrary throws UnsatisfiedLinkError if the library cannot be loaded, which fails
        // class initialization; the OpenCV result is only logged.
        System.loadLibrary("hyperlpr");
    }

    static native String SimpleRecognization(long matAddrRgba, long data);
    public static native long InitPlateRecognizer(String cascade_filename,
                                           String finemappingprototxt,
                                           String finemappingcaffemodel,
                                           String segmentationprototxt,
                                           String segmentationcaffemodel,
                                           String charecognizationprototxt,
                                           String charecognizationcaffemodel);
    static native long ReleasePlateRecognizer(long dataptr);
    //输入：
    //1. bitmap
    //2. ratio，缩放比例，实际按 ratio/10 缩放
    //3. pathobj，initRecognizer返回的识别器句柄
    public String SimpleRecog(Bitmap bmp, float ratio, long pathobj){
        int height = bmp.getHeight();
        int weight = bmp.getWidth();
        // Ratio 5 gives scale 0.5, so a 640x480 bitmap is resized to 320x240 before recognition.
        float scale = ratio / (float)10.0;
        Mat src = new Mat(weight, height, CvType.CV_8UC4);
        Size dst_size;
        dst_size = new Size(weight * scale, height * scale);
        org.opencv.android.Utils.bitmapToMat(bmp, src);
        Imgproc.resize(src, src, dst_size);
        // pathobj must be a handle returned by initRecognizer.
        return SimpleRecognization(src.getNativeObjAddr(), pathobj);
    }

    //递归复制assets中的文件或文件夹
    public void copyFilesFromAssets(Context context, String oldPath, String newPath) {
        try {
            String[] fileNames = context.getAssets().list(oldPath);
            // A non-empty listing is treated as a folder that is created and then copied entry by
            // entry. An empty listing is treated as a file, so an empty asset folder also lands in
            // the file branch.
            if (fileNames.length > 0) {
                File file = new File(newPath);
                if(!file.mkdir())
                    Log.d("mkdir","can't make folder");
                for (String fileName : fileNames) {
                    copyFilesFromAssets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                }
            } else {
                InputStream is = context.getAssets().open(oldPath);
                FileOutputStream fos = new FileOutputStream(new File(newPath));
                byte[] buffer = new byte[1024];
                int byteCount=0;
                while((byteCount=is.read(buffer))!=-1) {//循环从输入流读取 buffer字节
                    fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                }
                fos.flush();//刷新缓冲区
                is.close();
                fos.close();
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the caller gets no signal and the copy may
            // stop partway.
            e.printStackTrace();
        }
    }

    //模型的prototxt和caffemodel文件放在外部存储的pr文件夹中
    public long initRecognizer() {
        // All seven files are looked up in the pr folder at the root of external storage, and
        // their order must match the parameters of InitPlateRecognizer.
        String sdCardPath =  Environment.getExternalStorageDirectory()+ File.separator+"pr";
        String cascade_fn = sdCardPath + File.separator +"cascade.xml";
        String fmapping_prototxt = sdCardPath+ File.separator +"HorizonalFinemapping.prototxt";
        String fmapping_caffemodel = sdCardPath+ File.separator +"HorizonalFinemapping.caffemodel";
        String segmentation_prototxt = sdCardPath + File.separator +"Segmentation.prototxt";
        String segmentation_caffemodel = sdCardPath + File.separator +"Segmentation.caffemodel";
        String character_prototxt = sdCardPath + File.separator +"CharacterRecognization.prototxt";
        String character_caffemodel = sdCardPath + File.separator +"CharacterRecognization.caffemodel";

        return InitPlateRecognizer( cascade_fn,
                fmapping_prototxt,
                fmapping_caffemodel,
                segmentation_prototxt,
                segmentation_caffemodel,
                character_prototxt,
                character_caffemodel);
    }
}
