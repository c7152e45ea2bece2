/*
 * Builds image records from a camera event entry or from a photo already on disk. It derives the
 * local path, thumbnail path, download state, type and album, and records where an attached event
 * video would be stored when the entry has one.
 */
package com.rendara.sdk.cam.resmgr.model;

import com.rendara.sdk.cam.resmgr.utils.UtilPath;
import com.rendara.sdk.cambase.model.EventFile;
import com.bririrex.app.sdk.utils.FileUtils;

import java.io.File;

/**
 * 事件中的图片，照片
 */
public class EventImage extends BaseFile {

	public String attachVideo;

	public EventImage() {
	}

	public EventImage(String cameraMAC, String imageName) {
		this(new EventFile(cameraMAC, imageName));
	}

	/**
	 * The delegated constructor first computes a path under UtilPath.getImage. These lines then
	 * replace the path, size and state with those of the real file, so they must run after it.
	 */
	public EventImage(File snapshot) {
		this(new EventFile(Album.getAlbumByPath(snapshot.getAbsolutePath()).markFlag,
				snapshot.getName()));
		filePath = snapshot.getAbsolutePath();
		fileSize = snapshot.length();
		fileState = STATE_COMPLETE;
	}

	public EventImage(EventFile eventFile) {
		time = eventFile.start;
		cameraMAC = eventFile.cameraMAC;
		fileName = eventFile.name;
		filePath = UtilPath.getImage(eventFile.cameraMAC) + eventFile.name;
		fileSize = eventFile.fileSize;
		// Marked complete only when the file on disk already has the expected size.
		fileState = (new File(filePath).length() == fileSize) ? STATE_COMPLETE
				: STATE_UN_DOWN;
		fileType = getFileTypeByName(fileName);
		updateThumb();
		albumsId = Album.get(cameraMAC).id;
		if (eventFile.attach != null) {
			// The video object is built only to learn where its file would be stored.
			EventVideo video = new EventVideo(eventFile.attach);
			attachVideo = video.filePath;
		}
	}

	@Override
	public boolean isVideo() {
		return false;
	}

	@Override
	public String updateThumb() {
		// Computed once and cached: the image's file name plus "_thumb.JPG", under the camera's
		// thumb cache.
		if (fileThumb == null) {
			fileThumb = UtilPath.getThumbCache(cameraMAC)
					+ FileUtils.getUrlFileName(filePath) + "_thumb.JPG";
		}
		return fileThumb;
	}

    public EventVideo getAttachVideo() {
        if (attachVideo != null) {

        }
        return null;
    }

	@Override
	public String toString() {
		return "EventImage{" + super.toString() + "attachVideo='"
				+ attachVideo + "'}";
	}
}
