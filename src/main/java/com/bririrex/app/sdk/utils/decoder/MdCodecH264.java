/*
 * Hardware decoding path. Each framed payload is queued into an Android MediaCodec AVC decoder
 * that renders straight to the Surface passed to setSurface, so no bitmaps are produced and
 * getShowCacheBitmap returns null. setSurface must run before decoding; it creates, configures and
 * starts the codec and marks the decoder initialized. decodeFrame retries until an input buffer is
 * free or the decoder is stopped, then releases every ready output buffer for rendering. destory
 * stops and releases the codec.
 */
package com.bririrex.app.sdk.utils.decoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.bririrex.app.sdk.player.VPlayerConfig;
import com.bririrex.app.sdk.utils.VLog;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

/***
 * 
 * MediaCodec硬件解码
 * 
 ***/
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MdCodecH264 extends AbsH264Decoder {
	private MediaCodec codec;
	private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	private ByteBuffer[] inputBuffers;
	private ByteBuffer[] outputBuffers;
	private DecodeThread decodeThread;
	private boolean isStopped = false;
	private List<Integer> frameQueue = new LinkedList<Integer>();
	private int queueLimit = 50;
	long decodeStartTime;

	@Override
	public void init(){
		isStopped = false;
		frameQueue.clear();
	}

	@Override
	public void setSurface(final Surface surface){
		try {
			if(isInited){
				VLog.v("MdCodecH264", "is inited.");
				return;
			}
			init();
			if(null == codec) {
				codec = MediaCodec.createDecoderByType("video/avc");
				MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 864, 480);
				mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
				// Binding a Surface here makes releaseOutputBuffer(index, true) draw each decoded
				// picture onto it.
				codec.configure(mediaFormat, surface, null, 0);
				VLog.v("MdCodecH264", "new decoder.");
			}
			codec.start();
			// These arrays are indexed by the values that the dequeue calls return.
			inputBuffers = codec.getInputBuffers();
			outputBuffers = codec.getOutputBuffers();
			VLog.v("MdCodecH264", "init decoder.");
			isInited = true;
		} catch (Throwable thrown) {
			// Passes on checked exceptions such as IOException from createDecoderByType as they
			// are, without declaring them.
			throw sneakyRethrow(thrown);
		}
	}

	/**
	 * 不包装地重新抛出受检异常
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
		// The cast is erased at run time, so the original Throwable is thrown unchanged. The
		// RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}

	class DecodeThread extends Thread{
		MdCodecH264 owner;
		@Override
		public void run() {
			while (!owner.isStopped && !isInterrupted()) {
				if (null == owner.codec || !owner.isInited) {
					continue;
				}
			}
		}
	}
	@Override
	public void decodeFrame(int frameType,byte[] data, int dataStartPos, int dataEndPos) {
		if(VPlayerConfig.IS_SHOW_DECODER_LOG){
			decodeStartTime = System.currentTimeMillis();
		}
		if(null == codec){
			VLog.v("MdCodecH264", "decodeFrame null==decoder");
			return;
		}
		int dataLength = dataEndPos - dataStartPos;
		// The timeout is 30 microseconds. It keeps retrying until a buffer is free or destory sets
		// isStopped.
		int inIndex = codec.dequeueInputBuffer(30);
		while(inIndex < 0 && !isStopped){
			inIndex = codec.dequeueInputBuffer(30);
			if(VPlayerConfig.IS_SHOW_DECODER_LOG){
				Log.d("MdCodecH264","queueInputBuffer timeout:"+inIndex);
			}
		}
		// inIndex is still negative only after a stop, and then the frame is not queued.
		if(inIndex >= 0) {
			if(VPlayerConfig.IS_SHOW_DECODER_LOG){
				Log.d("MdCodecH264","queueInputBuffer into:"+inIndex);
			}
			ByteBuffer buffer = inputBuffers[inIndex];
			buffer.rewind();
			buffer.put(data, dataStartPos, dataLength);
			// The timestamp is whatever the last dequeued output buffer carried, or zero before
			// any output.
			codec.queueInputBuffer(inIndex, 0, dataLength, bufferInfo.presentationTimeUs, 0);
		}
		if(VPlayerConfig.IS_SHOW_DECODER_LOG){
			Log.v("MdCodecH264", "decodeFrame time = " + (System.currentTimeMillis() - decodeStartTime));
		}
		if(VPlayerConfig.IS_SHOW_DECODER_LOG && decodeThread != null){
			Log.d("MdCodecH264","decodeFrame thread state:"+decodeThread.getState().ordinal());
		}
		// Drains all ready output without waiting. The first buffer triggers onDecodeFristFrame
		// with no bitmap, and releasing with true renders each buffer to the surface.
		int outIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
		while(outIndex >= 0){
			if (mDecodeListener != null && !isFirstFrameDecoded) {
				isFirstFrameDecoded = true;
				mDecodeListener.onDecodeFristFrame(null);
			}
			codec.releaseOutputBuffer(outIndex,true);
			outIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
		}
	}

	@Override
	public synchronized void decodeEnd(int cause) {
		VLog.v("MdCodecH264", "decodeEnd isInited：" + isInited);
		if (isInited) {
			/****
			 * 释放资源
			 */
			destory();
			if (null != mDecodeListener) {
				mDecodeListener.decodeEnd(cause);
				mDecodeListener = null;
			}
			VLog.v("MdCodecH264", "media coder release.");
		}
	}

	@Override
	public void destory(){
		if(!isInited){
			return;
		}
		super.destory();
		// Setting isStopped ends any input-buffer retry loop in decodeFrame.
		isStopped = true;
		// The codec is released and set to null, so the next setSurface creates a new one.
		if(codec != null){
			codec.flush();
			codec.stop();
			codec.release();
			codec = null;
		}
		if(decodeThread != null){
			decodeThread.interrupt();
		}
		VLog.v("MdCodecH264", "destory");
	}

	@Override
	public CacheBitmap getShowCacheBitmap() {
		return null;
	}

	@Override
	public boolean isHwDecode() {
		return true;
	}
}
