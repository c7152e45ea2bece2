/*
 * Reassembles a received byte stream into framed H.264 payloads and hands each complete payload to
 * the subclass's decodeFrame. A receiving thread calls add2buffer to append raw bytes to recvBuf.
 * decode or decodeBytes then moves those bytes in behind any leftover bytes in decodeBuf, scans
 * for 8-byte headers and passes each whole payload on. recvBuf and recvPos are shared through
 * lock: add2buffer waits when recvBuf would overflow, and decodeBytes wakes it after draining.
 * isNeedDrop links that back-pressure to skipping droppable frames, and a partly received frame
 * stays in decodeBuf until later calls complete it.
 */
package com.bririrex.app.sdk.utils.decoder;

import android.util.Log;

import com.bririrex.app.sdk.player.VPlayerConfig;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;

import java.util.TimerTask;

/**
 * 
 * H264解码 - 被继承
 * 
 */
public abstract class AbsH264Decoder implements IDecoder{
    /** 扩容时缓冲区大小的上限 */
    private static int MAX_BUFFER = 5 * 1024 * 1024;
    private static final String TAG = "AbsH264Decoder";
    /**数据缓冲区长度*/
    private byte[] decodeBuf = new byte[MAX_BUFFER/40];
    /**
     * Header layout: bytes 0-2 are 0x0A 0x0B 0x0C, byte 3 is the frame type flag, and bytes 4-7
     * are the big-endian payload length.
     */
    public static final int HEAD_LENGTH = 8;
    public static final int HEAD_DATA_LEGTH_OFFSET = 4;
    protected IDecoderListener mDecodeListener;
    /**buffer是以帧头长度起始后面都是数据的化需要依靠帧头解析数据长度*/
    /**当前缓存数据的偏移量*/
    protected int decodePos = 0;
    /**接收缓冲区*/
    private byte[] recvBuf = new byte[65536];
    /**数据当前偏移量*/
    protected volatile int recvPos = 0;
    /**标识是否需要丢帧，用来保证前端无卡顿*/
    protected  boolean isNeedDrop = false;
    /**保证数据收取和解码过程中防冲突用的**/
    private Object lock = new Object();
    public static final int FRAME_TYPE_I  = 0;
    public static final int FRAME_TYPE_NOT_I = 1;

    /**
     * Backlog limit in bytes, 32768 at start. Once a decoded frame leaves more than this still
     * queued, isNeedDrop is set. getBufferSize raises it to the size of an oversized frame.
     */
    public int iframeMaxSize = 64 * 1024/2;
    /**解码一帧数据的长度*/
    protected int frame_length = 0;
    public boolean isInited = false;
    protected int dropFrameStatic = 0;  //丢帧统计
    /**
     * Created on the first decodeBytes when drop counting is on. It logs decodeNum and dropNum
     * every second and then zeroes them.
     */
    private VTimer countDropFrameTimer;
	private int dropNum;
	private int decodeNum;
	protected boolean isFirstFrameDecoded = false;

    /**
     * 设置解码监听器
     * @param decodeListener
     */
    public void setDecoderListener(IDecoderListener decodeListener){
        this.mDecodeListener = decodeListener;
    }
    
    /**
     * 初始化数据，子类可覆盖
     */
    public void initData(){
       
    }
    @Override
    public void add2buffer(byte[] data, int dataLength) {
        if(VPlayerConfig.IS_SHOW_DECODER_LOG){
            Log.v(TAG, "add2buffer begin--wait lock -->");
        }
        // recvBuf and recvPos change only under lock, which decodeBytes also takes before draining
        // them.
        synchronized (lock) {
            /** 接收缓冲区满时等待解码取走数据 */
            if (recvPos + dataLength >= recvBuf.length) {
                if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                    Log.v(TAG, "sectmpBuf is full:" + (recvPos + dataLength));
                }
                try {
                    isNeedDrop = true;
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
            // Appends at recvPos; e.g. recvPos 1000 plus 500 new bytes leaves recvPos at 1500.
            System.arraycopy(data, 0, recvBuf, recvPos, dataLength);
            recvPos += dataLength;
        }
        if(VPlayerConfig.IS_SHOW_DECODER_LOG){
            Log.v(TAG, "add2buffer--own lock....");
        }
    }
    @Override
    public void decode() {
        // Reads recvPos without lock as a quick emptiness check; decodeBytes reads it again under
        // lock.
        if(recvPos > 0){
            decodeBytes(recvBuf, recvPos, null);
        }
    }

    /**
     * Drains recvBuf into decodeBuf, decodes every complete frame, and keeps the rest for the next
     * call. The data always comes from the recvBuf and recvPos fields; decArray and decLength are
     * not read. A non-null listener replaces mDecodeListener.
     */
    public synchronized void decodeBytes(byte[] decArray, int decLength, IDecoderListener recFrameImgListener) {
        if(null != recFrameImgListener){
            this.mDecodeListener = recFrameImgListener;
        }
        if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
            Log.v(TAG, "decodeBytes begin--wait lock -->");
        }
        final int tmpbufLeng;
        synchronized (lock) {
            // If the leftover bytes plus the new bytes do not fit, both buffers are emptied and
            // parsing starts again at the next header found; a waiting add2buffer is woken.
            if (decodePos + recvPos > decodeBuf.length) {
                decodePos = 0;
                recvPos = 0;
                lock.notify();
                return;
            }
            else {
                // The new bytes go directly after the leftover ones, so a frame split across two
                // receives becomes contiguous.
                System.arraycopy(recvBuf, 0, decodeBuf, decodePos, recvPos);
                tmpbufLeng = decodePos + recvPos;
            }
            recvPos = 0;
            lock.notify();
        }
        if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
            Log.v(TAG, "decodeBytes--own lock....");
        }
        /** 收到的数据不足，再等待收包 */
        if (tmpbufLeng < frame_length + HEAD_LENGTH) {
            // frame_length still holds the length from a header parsed in an earlier call, so all
            // bytes are kept until that frame can be complete.
            decodePos = tmpbufLeng;
            if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
				Log.v(TAG, "data destitute,cur:" + tmpbufLeng + ",need:"
						+ (frame_length + HEAD_LENGTH));
			}
            return;
        }
        // startPos marks the end of the last consumed frame. Bytes before it are discarded after
        // the scan.
        int startPos = 0;
       
        for (int i = 0; i < tmpbufLeng - HEAD_LENGTH && i >= 0;) {
            /** 找帧头 0A0B0C */
            if (decodeBuf[i] != 0x0A || decodeBuf[i + 1] != 0x0B || decodeBuf[i + 2] != 0x0C) {
                ++i;
                if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                	Log.e(TAG, "@@@@@@@@");
                }
                continue;
            }
            else {
                // Builds the 32-bit big-endian length from header bytes 4-7; e.g. 00 00 01 2C
                // gives 300. A set top bit makes the value negative, which the next check rejects.
                frame_length = decodeBuf[i + HEAD_DATA_LEGTH_OFFSET] << 24 & 0xFF000000;
                frame_length |= (decodeBuf[i + HEAD_DATA_LEGTH_OFFSET + 1] << 16) & 0x00FF0000;
                frame_length |= (decodeBuf[i + HEAD_DATA_LEGTH_OFFSET + 2] << 8) & 0x0000FF00;
                frame_length |= (decodeBuf[i + HEAD_DATA_LEGTH_OFFSET + 3]) & 0x000000FF;
                /** 帧长度超出可处理范围，视为非帧头继续查找 */
                if (frame_length < 0 || frame_length > MAX_BUFFER - HEAD_LENGTH) {
                    frame_length = 0;
                    ++i;
                    continue;
                }
                /** 如果收到的一帧数据不足，合包再decode */
                int profff = decodeBuf[i + 3] & 0xFF;
                if (i + frame_length + HEAD_LENGTH <= tmpbufLeng) {                  
                	//如果为I帧，那么直接decode,不存在丢帧的情况
                    if (profff == 0) {
                    	decodeNum++;
                    	if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                    		Log.e(TAG, "decodeFrame profff--0, decodeBuf.length="+decodeBuf.length);
                    	}
                    	decodeFrame(profff, decodeBuf, i + HEAD_LENGTH, i + HEAD_LENGTH + frame_length);
                    }
                    //如果不为I帧
                    else {
                    	//判断如果需要主动丢帧
	                	if((isNeedDrop || VPlayerConfig.isForceDropProfff3) && (profff & 2) != 0){
	                		if(VPlayerConfig.IS_SHOW_DECODER_LOG){
	                			Log.e(TAG, "drop --,profff:"+profff);
	                		}
	                		// Only frames with bit 1 of the type flag set are dropped. Each drop
	                		// clears isNeedDrop, so one request skips one frame.
	                		dropNum++;
	                		isNeedDrop = false;
	                	}
	                	//无需主动丢帧，解码
	                	else {
	                		if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                    			Log.e(TAG, "decodeFrame profff:"+profff+" decodeBuf.length="+decodeBuf.length);
	                		}
	                		decodeNum++;
                            decodeFrame(profff, decodeBuf, i + HEAD_LENGTH, i + HEAD_LENGTH + frame_length);
							/**
							 * 当尚未发出的帧长度大于iframeMaxSize时，需要进行同步
							 */
							if (recvPos + (tmpbufLeng - i - HEAD_LENGTH - frame_length) > iframeMaxSize) {
								// recvPos counts bytes received since this call released lock, and
								// the subtraction gives what remains in decodeBuf after this
								// frame. For example, 20000 + 15000 exceeds the default 32768.
								isNeedDrop = true;
						    }
	                	}                	      	
                    }
                    if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                    	Log.v(TAG, "profff:" + profff+",tmpPos:" + decodePos + ",sectmpPos:" + recvPos
							+ ",startPos:" + startPos + ",tmpbufLeng:"
							+ tmpbufLeng);
                    }
                    /** 帧数据接着帧头 */
                    startPos = i + HEAD_LENGTH + frame_length;
                    /** 置未读到帧头 */
                    frame_length = 0;
                    /** 越过解码data数据 ,直接到下一帧数据头*/
                    i = startPos;
                    continue;
                }
                if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                	Log.v(TAG, "i:" + i + ",data destitute ，tmpbufLeng："
							+ tmpbufLeng + ",i + frame_length:"
							+ (i + frame_length));
                }
                /** 帧数据收包不完整，就等 */
                if (frame_length + HEAD_LENGTH > recvBuf.length)
                {
                    /** 正确读取帧长度，但接收缓冲区无法容纳整个帧，需要重构size */

					//返回扩容后的BufferSize
					int buffSize = this.getBufferSize(frame_length + HEAD_LENGTH, 32768);
					// Example: a 100000-byte payload needs 100008 bytes, so capacity doubles from
					// 32768 to 65536 to 131072. That gives a 262144-byte receive buffer and a
					// 524288-byte decode buffer. Old contents are copied so the buffered partial
					// frame is kept.
					byte[] recvTmpBuf = new byte[buffSize * 2];
					byte[] decodeTmpBuf = new byte[buffSize * 4];
					System.arraycopy(decodeBuf, 0, decodeTmpBuf, 0, decodeBuf.length);
					System.arraycopy(recvBuf, 0, recvTmpBuf, 0, recvBuf.length);
					decodeBuf = decodeTmpBuf;
					recvBuf = recvTmpBuf;
				}
                // The frame is incomplete. frame_length stays set so the next call waits for
                // enough bytes.
                break;
            }
        }
        // Moves the unconsumed tail to offset 0; e.g. 1000 buffered bytes with frames ending at
        // 700 leave decodePos at 300.
        decodePos = tmpbufLeng - startPos;
		if (startPos != 0) {
			System.arraycopy(decodeBuf, startPos, decodeBuf, 0, decodePos);
		}

		if(VPlayerConfig.isShowDropFrameNum && countDropFrameTimer == null){
			countDropFrameTimer = new VTimer("log_decode_and_drop_num");
			countDropFrameTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(VPlayerConfig.IS_SHOW_DECODER_LOG){
						Log.e(TAG, "decode num = "+decodeNum+", drop num = "+dropNum);
					}
					decodeNum = 0;
					dropNum = 0;
				}
			}, 1000, 1000);
		}
	}

	/**
	 * 记录一帧最大长度，并按倍数扩大容量直到能容纳该帧或达到上限<br>
	 *
	 * @param realFrameSize
	 * @param curCapacity
	 * @return
	 */
	private int getBufferSize(int realFrameSize,int curCapacity) {
		// Records the frame size as the new backlog limit. The loop then doubles curCapacity until
		// it covers realFrameSize or until four times its value would reach MAX_BUFFER. Starting
		// from 32768, the result never exceeds 2097152.
		iframeMaxSize = realFrameSize;
		while(curCapacity < realFrameSize && curCapacity*4 < MAX_BUFFER){
			curCapacity = curCapacity*2 ;
		}
		return curCapacity;
	}

    @Override
    public void destory() {
        // Resets the parse state so the next stream starts with empty buffers. Enlarged buffer
        // arrays keep their size.
        decodePos = 0;
        recvPos = 0;
        isNeedDrop = false;
        frame_length = 0;
        dropFrameStatic = 0;
        /***解码器被重新启用时，需要重新检测一帧最大长度*/
        iframeMaxSize = 64 * 1024/2;
        isInited = false;
        isFirstFrameDecoded = false;
        if (VPlayerConfig.isShowDropFrameNum && countDropFrameTimer != null) {
            VLog.v(TAG, "destory countDropFrameTimer.cancel() ");
        	countDropFrameTimer.cancel();
        	countDropFrameTimer = null;
        }
    }
    
    /**
     * 初始化一些必要数据
     */
    @Override
    public abstract void init();

    @Override
    public abstract boolean isHwDecode();
}
