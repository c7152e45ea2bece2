package com.bririrex.app.sdk.utils.decoder;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.Surface;

import com.bririrex.app.sdk.player.VPlayerConfig;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.video.VideoLib;

import java.nio.ByteBuffer;

/**
 * 
 * 采用软解和C库来解码this is soft decoder
 * 
 */
public class H264Decoder extends AbsH264Decoder {
	private static final String TAG = "SoftH264Decoder";
	private VideoLib videoLib;
	// 画图片到view的时间，33.3ms一帧
	public static final int FRAME_DATE = 1000*1000/30;
	public static final int DTS_DELAY = 50000;
	/**
	 * Replaced in decNalUnits by a larger direct buffer when a unit exceeds its capacity.
	 */
	private ByteBuffer nalBuffer = ByteBuffer.allocateDirect(102040);
	/**
	 * Replaced in toImg when the decoder reports a larger output size.
	 */
	private ByteBuffer frameBuffer = ByteBuffer.allocateDirect(320 * 128);
	private CacheBitmap cacheBitmap = null;
	public static final int COLOR_FORMAT_YUV420 = 0;
	public static final int COLOR_FORMAT_RGB565LE = 1;
	public static final int COLOR_FORMAT_BGR32 = 2;
	
	public static final int CACHE_SIZE = 4;
	public CacheBitmap[] cacheBitmapArray = new CacheBitmap[CACHE_SIZE];
	
	private boolean getFistIframe = false;
	/**
	 * Microsecond timeline. It is set from the wall clock on the first picture and advanced by
	 * FRAME_DATE for every decoded picture, whether stored or not, so dts values are evenly spaced
	 * whatever the arrival times.
	 */
	private long baseDTS = 0;
	private long dropNum = 0;
	long startDecodeTime;
	
	@Override
	public void init(){
		// Repeated calls do nothing until destory clears isInited.
		if(isInited){
			return;
		}
		videoLib = new VideoLib();
		videoLib.nativeDecoderInit(1);
		for(int i = 0; i<CACHE_SIZE; i++){
			CacheBitmap cache = new CacheBitmap();
			cacheBitmapArray[i] = cache;
		}
		cacheBitmap = new CacheBitmap();
		initData();
		isInited = true;
	}

	public CacheBitmap getFreeCacheBitmap(){
		for(CacheBitmap cacheBitmap: cacheBitmapArray){
			if(null != cacheBitmap && cacheBitmap.isFree){
				return cacheBitmap;
			}
		}
		// Every slot holds a picture, so the base class is told to skip the next droppable frame.
		isNeedDrop = true;
		if(VPlayerConfig.IS_SHOW_DECODER_LOG){
			Log.v(TAG, "getFree over cache.");
		}
		return null;
	}

	@Override
	public CacheBitmap getShowCacheBitmap() {
		if(VPlayerConfig.IS_SHOW_DECODER_LOG){
			Log.v(TAG, "getShowCacheBitmap---"+System.currentTimeMillis());
		}
		// Picks the occupied slot with the smallest dts; e.g. dts values 5000 and 3000 return the
		// 3000 slot. The slot stays marked as occupied here.
		CacheBitmap cacheBitmap = null;
		for (CacheBitmap t : cacheBitmapArray) {
			if(null == t) continue;
			if (!t.isFree) {
				if (null == cacheBitmap) {
					cacheBitmap = t;
				}
				else if (t.dts < cacheBitmap.dts) {
					cacheBitmap = t;
				}
			}
		}
		if(null ==  cacheBitmap){
			// No picture is waiting, so a droppable frame is skipped. dropFrameStatic is counted
			// only when decoder logging is on.
			isNeedDrop = true;
			if(VPlayerConfig.IS_SHOW_DECODER_LOG){
				dropFrameStatic ++;
				Log.v(TAG, "null show，dropFrameStatic:"+dropFrameStatic);
			}
		}
		else {
			if(VPlayerConfig.IS_SHOW_DECODER_LOG){
				Log.v(TAG, "one show.");
			}
		}
		return cacheBitmap;
	}

	/**
	 * 将解码后的数据放到位图里面
	 * 
	 * @param frameType
	 *            帧类型
	 */
	private CacheBitmap toImg(int frameType) {
		// A picture is pulled only when the native decoder reports one. frameBuffer is first grown
		// to the reported output size so the pixels fit.
		if (videoLib.isFrameReady()) {
			int size = videoLib.getOutputByteSize();
			if (size > frameBuffer.capacity()) {
				frameBuffer = ByteBuffer.allocateDirect(size);
			}
			frameBuffer.rewind();
			long length = videoLib.decodeFrameToDirectBuffer(frameBuffer);
			if (-1 == length) {
				if(VPlayerConfig.IS_SHOW_DECODER_LOG){
					VLog.v(TAG, "decodeFrameToDirectBuffer error.");
				}
				return null;
			}
			else {
				if (videoLib.getFrameWidth() > 0 && videoLib.getFrameHeight() > 0) {
					/****
					 * 将本帧的dts记录下来
					 */
					if(0 == baseDTS){
						baseDTS = System.currentTimeMillis()*1000;
					}
					
					CacheBitmap cmap= getFreeCacheBitmap();
					if(null != cmap){
						// 根据帧宽高创建对应的RGB_565 bitmap
						if(null == cmap.bitmap || cmap.bitmap.getWidth() != videoLib.getFrameWidth() || cmap.bitmap.getHeight() != videoLib.getFrameHeight()){
							// The bitmap is created per slot from the picture's size and is reused
							// for later pictures of the same size.
							cmap.bitmap = Bitmap.createBitmap(videoLib.getFrameWidth(), videoLib.getFrameHeight(), Bitmap.Config.RGB_565);
						}
						if(null == cmap.bitmap){
							if(VPlayerConfig.IS_SHOW_DECODER_LOG){
								Log.v(TAG, "get picture faild.");
							}
							return null;
						}
						// 将解码后的数据搬到bitmap里面
						cmap.bitmap.copyPixelsFromBuffer(frameBuffer);
						if(VPlayerConfig.IS_SHOW_DECODER_LOG){
							Log.v(TAG, "decode one picture.");
						}
						cmap.isFree = false;
						/****
						 * 需要显示这个图片的时间点，延后50ms
						 */
						cmap.dts = baseDTS+DTS_DELAY;
						cmap.frameType = frameType;
						if(VPlayerConfig.IS_SHOW_DECODER_LOG){
							Log.v(TAG, "cmap.dts="+cmap.dts+", cmap.frameType = "+cmap.frameType);
						}
					}
					// Advances even when no slot was free. For example, the first stored dts is
					// base + 50000 and the next is base + 33333 + 50000.
					baseDTS += FRAME_DATE;
					// Null when every slot was taken.
					return cmap;
				}
			}
		}
		else {
			if(VPlayerConfig.IS_SHOW_DECODER_LOG){
				Log.v(TAG, "img is not ready.");
			}
		}
		return null;
	}

	@Override
	public void decodeFrame(int frameType,byte[] datas, int dataStartPos, int dataEndPos) {
		if(VPlayerConfig.IS_SHOW_DECODER_LOG){
			startDecodeTime = System.currentTimeMillis();
		}
		/****
		 * 如果是I帧，将I帧数据按NAL单元分隔后再送入解码器
		 */
		if(frameType == FRAME_TYPE_I){
			handleIFrame(datas, dataStartPos, dataEndPos);
		}
		else {
			// A non-I frame is sent whole, and at most one picture is collected from it.
			decNalUnits(datas, dataStartPos, dataEndPos);
			 notifyRecFramImg(toImg(FRAME_TYPE_NOT_I));
		}
		if(VPlayerConfig.IS_SHOW_DECODER_LOG){
			Log.v(TAG, "decodeFrame time = "+(System.currentTimeMillis()-startDecodeTime));
		}
	}

	/**
	 * Scans the payload for 4-byte start codes 00 00 00 01. At each new code, the unit before it
	 * is decoded and a picture collected. After the fourth code, the rest of the payload goes in
	 * as one unit and the method returns. For example, with SPS, PPS and IDR units, SPS and PPS
	 * are sent at the second and third codes, and IDR after the loop.
	 */
	private void handleIFrame(byte[] datas, int dataStartPos,int dataEndPos) {
		/******分为sps,pps,idr帧*/
		int startNalPos = dataStartPos;
		int nalTypeNum = 0;
		int pos = dataStartPos;
		while(pos < dataEndPos){
			if(nalTypeNum < 4&&
					datas[pos] == 0 && datas[pos+1] == 0 && datas[pos+2] == 0 && datas[pos+3] == 1){
				nalTypeNum++;
				if(pos == dataStartPos){
					/****跳过起始码*/
					pos = pos+4;
					if(pos < datas.length){
						// The low five bits after a start code are the H.264 NAL unit type; the
						// value is only logged.
						int typeH264 = datas[pos]&0x1F;
						if(VPlayerConfig.IS_SHOW_DECODER_LOG){
							Log.v(TAG, "in I Frame typeH264:"+typeH264);
						}
					}
				}
				else {
					decNalUnits(datas, startNalPos, pos);
					notifyRecFramImg(toImg(FRAME_TYPE_I));
					startNalPos = pos;
					pos = pos+4;
					if(pos < datas.length){
						int typeH264 = datas[pos]&0x1F;
						if(VPlayerConfig.IS_SHOW_DECODER_LOG){
							Log.v(TAG, "in I Frame typeH264:"+typeH264);
						}
					}
				}
			}
			else {
				/****超过nal的条数量*/
				if(nalTypeNum >= 4){
					decNalUnits(datas, startNalPos, dataEndPos);
                    notifyRecFramImg(toImg(FRAME_TYPE_I));
					return;
				}
				else {
					/****不是特征数据*/
					pos++;
				}
			}
		}
		// With fewer than four NAL units (SPS, PPS, IDR) the loop ends before the last one is
		// passed on; it runs to the end of the frame.
		if(nalTypeNum > 0){
			decNalUnits(datas, startNalPos, dataEndPos);
			notifyRecFramImg(toImg(FRAME_TYPE_I));
		}
	}

	/**
	 * Reports the picture size and the first picture to the listener once. isFirstFrameDecoded is
	 * cleared again by initData, and later pictures produce no callback here.
	 */
	private  void notifyRecFramImg(CacheBitmap rgbaBitMap) {
		if(null != rgbaBitMap){
			if(null != mDecodeListener && !isFirstFrameDecoded){
                isFirstFrameDecoded = true;
                VMediaVideoFormater videoFormater = new VMediaVideoFormater();
                videoFormater.width = rgbaBitMap.bitmap.getWidth();
                videoFormater.height = rgbaBitMap.bitmap.getHeight();
                mDecodeListener.formatChanged(videoFormater);
                mDecodeListener.onDecodeFristFrame(rgbaBitMap);
            }
		}
	}

	/**
	 * Copies the range into the direct buffer the native call reads, growing it when needed; e.g.
	 * a 150000-byte unit replaces the 102040-byte buffer.
	 */
	private void decNalUnits(byte[] datas, int dataStartPos,int dataEndPos) {
		int length = dataEndPos - dataStartPos;
		if (length > nalBuffer.capacity()) {
			nalBuffer = ByteBuffer.allocateDirect(length);
		}
		nalBuffer.rewind();
		nalBuffer.put(datas, dataStartPos, length);
		videoLib.nalUnitsFromDirectBuffer(nalBuffer, length, 0);
	}
	@Override
	protected void finalize() throws Throwable {
		// Releases native and bitmap resources if the object is collected while still initialized.
		// destory returns at once when already torn down.
		destory();
		super.finalize();
	}
	
	@Override
	public void initData(){
		baseDTS = 0;
		frame_length = 0;
		dropFrameStatic = 0;
		/***解码器被重新启用时，需要重新检测一帧最大长度*/
		iframeMaxSize = 64 * 1024 / 2;
		isFirstFrameDecoded = false;
		for(CacheBitmap cacheBitmap : cacheBitmapArray){
			cacheBitmap.isFree = true;
		}
		cacheBitmap.isFree = true;
	}

	@Override
	public synchronized void destory() {
		if (!isInited)
			return;
		super.destory();
		VLog.v(TAG, "need img drop statis:"+dropFrameStatic);
		// initData runs before the bitmaps are recycled and cacheBitmap is set to null, because it
		// dereferences every slot and cacheBitmap.
		initData();
		videoLib.nativeDecoderDestroy();
		if(null != cacheBitmap && null != cacheBitmap.bitmap){
			cacheBitmap.bitmap.recycle();
			cacheBitmap = null;
		}
		for(CacheBitmap cmap: cacheBitmapArray){
			if(null != cmap && null != cmap.bitmap){
				cmap.bitmap.recycle();
				cmap.bitmap = null;
			}
		}
		isInited = false;
	}
	@Override
	public void setSurface(Surface surface) {

	}

	@Override
	public void decodeEnd(int cause) {
		// Tears down only once. The listener receives the end cause and is then cleared, so no
		// later callback reaches it until a listener is set again.
		if(isInited){
			/****
			 * 释放资源
			 */
			destory();
			if (null != mDecodeListener) {
				mDecodeListener.decodeEnd(cause);
				mDecodeListener = null;
			}
			VLog.v(TAG, "soft decoder dstory.");
		}
	}
	@Override
	public boolean isHwDecode() {
		return false;
	}
}
