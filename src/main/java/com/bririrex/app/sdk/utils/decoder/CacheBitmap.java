/*
 * One decoded picture slot: bitmap, free flag, display time and frame type.
 */
package com.bririrex.app.sdk.utils.decoder;

import android.graphics.Bitmap;

public class CacheBitmap {
	public Bitmap bitmap;
	public boolean isFree = true;
	public long dts = 0;
	public int frameType  = 1; 
}
