package com.rendara.sdk.cambase;

import com.rendara.sdk.cambase.listener.OnFileLoadListener;
import com.rendara.sdk.cambase.model.Camera;
import com.rendara.sdk.cambase.model.EventFile;
import com.rendara.sdk.cambase.model.FileLoadTask;
import com.rendara.sdk.cambase.model.PlayFile;
import com.rendara.sdk.cambase.model.TrackFile;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.utils.httpparalleldownload.DownloadException;

import java.io.File;
import java.util.List;

/**
 * The files on a camera: list, delete, download and upload.
 */
public interface ICameraResources {

    /** event pictures and clips; null when the camera did not answer */
    List<EventFile> getResEventFiles(Camera camera);

    /** loop-recording files; null when the camera did not answer */
    List<PlayFile> getResPlayFiles(Camera camera);

    /** track files of every kind; null when no query was answered */
    List<TrackFile> getResTrackFiles(Camera camera);

    /** lines of the track being recorded now */
    List<String> getResTrackCache(Camera camera);

    boolean deleteRes(Camera camera, List<String> fileNames);

    FileLoadTask download(Camera camera, String camResName, File locaSaveFile, int threadNum, OnFileLoadListener listener)
            throws IllegalArgumentException, DownloadException, TransportUnInitiallizedException;

    FileLoadTask upload(Camera camera, File locaSourceFile, String camResName, String md5, OnFileLoadListener listener)
            throws IllegalArgumentException, TransportException;
}
