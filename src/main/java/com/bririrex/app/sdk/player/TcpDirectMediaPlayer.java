/*
 * Plays a video stream received over a TCP connection on a SurfaceView, with a hardware or
 * software decoder. setMediaPath stops any earlier session and then, on a background task,
 * connects the transport, whose AVDataHandler feeds the decoder, and starts a DecoderThread. The
 * decoder reports back through formatChanged, onDecodeFristFrame and decodeEnd, and the first
 * frame moves the status to PLAYING. With software decoding, RefreshFrameThread draws the
 * decoder's pictures at up to about 30 a second and queues copies in pendingBitmaps, which
 * CallbackFrameIThread passes to the frame callback. Surface callbacks keep the surface flags and
 * canvas size current, and a destroyed surface stops playback.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.bririrex.app.sdk.transport.TransportFactory;
import com.bririrex.app.sdk.transport.impl.tcp.TcpTransport;
import com.bririrex.app.sdk.transport.model.ConnInfo;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.sdk.utils.VasyncTaskUtil;
import com.bririrex.app.sdk.utils.decoder.AbsH264Decoder;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;
import com.bririrex.app.sdk.utils.decoder.DecoderThread;
import com.bririrex.app.sdk.utils.decoder.IDecoderListener;
import com.bririrex.app.sdk.utils.decoder.VMediaVideoFormater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.videolan.libvlc.EventHandler;

/**
 * tcp直连播放器
 */
public class TcpDirectMediaPlayer extends AbsMediaPlayerLib implements IDecoderListener {
    private static final String TAG = "TcpDirectMediaPlayer";

    /**
     * Obtained once from TransportFactory in init() and reused by later sessions; setMediaPath
     * also synchronizes on it so two session setups never overlap.
     */
    private   TcpTransport    tcpTransport;
    /**
     * Null whenever the draw loop is not running, since pause() and stop() clear it after stopping
     * it.
     */
    private   RefreshFrameThread frameRefreshThread;
    private   CallbackFrameIThread frameCallbackThread;
    /**
     * Set once a session has started decoding and cleared by stop(); the failure path in
     * setMediaPath reads it to tell whether decoding began.
     */
    private   DecoderThread   decoderThread;
    /**
     * Replaced each time init() runs, so the transport's handler is rebound and the draw loop
     * reads the field afresh each round.
     */
    public    AbsH264Decoder  decoder;
    /**
     * While null, the refresh thread makes no copies and the callback thread keeps waiting.
     */
    private   VCallBack frameCallback;
    /**
     * Starts as an empty rectangle, so frames drawn before the first surfaceChanged cover nothing.
     */
    protected Rect            mRectCanvas       = new Rect();
    /**
     * Lets only the first decoded frame of a session report; stop() and destory() reset it.
     */
    private   boolean         firstFrameShown   = false;
    public    boolean         isTcpPause       = false;
    private   boolean         surfaceResetting  = false;
    /**
     * True between surfaceCreated and surfaceDestroyed, or once isSurfaceReady finds a valid
     * surface; the refresh thread draws only while it is true.
     */
    public    boolean         isSurfaceCreate   = false;
    /**
     * Set by surfaceDestroyed and destory(), cleared when setMediaPath begins; it ends the wait
     * for a valid surface during hardware setup.
     */
    public    boolean         isDestry = false;
    /**
     * With a callback set, a frame that is not an I-frame is copied when 10 frames have been drawn
     * since the last copy.
     */
    private   int           frameCallbackInterval = 10;
    /**
     * Hand-off queue from the refresh thread (adds) to the callback thread (removes, oldest
     * first); the synchronized list lets both threads touch it.
     */
    private List<Bitmap> pendingBitmaps = Collections.synchronizedList(new ArrayList<Bitmap>());


    /**
        设置解码帧bitmap回调
     */
    public void setFrameIBitmapCallBack(VCallBack frameIBitmapCallBack) {
        this.frameCallback = frameIBitmapCallBack;
    }

    public TcpDirectMediaPlayer(SurfaceView surface, Context context) {
        super(surface, context);
        mLocalSurfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                VLog.v(TAG, "--surfaceChanged--:width-" + width + ",height-" + height + ",format:" + format + "mSurfaceView.getWidth():" + mSurfaceView.getWidth() + ",mSurfaceView.getHeight():"
                        + mSurfaceView.getHeight());
                // Frames are scaled into the whole new surface, and clearing the flag ends the
                // refresh thread's wait for a surface change.
                mRectCanvas.set(0, 0, width, height);
                isSurfaceChangeing = false;
            }
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                VLog.v(TAG, "--surfaceCreated-- " + holder.getSurface().isValid());
                isSurfaceCreate = true;
                if (decoder != null && decoder.isHwDecode()) {
                    holder.getSurface().isValid();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The flags change before stop(), so drawing halts and a setup still waiting for a
                // valid surface gives up.
                isSurfaceCreate = false;

                VLog.v(TAG, "--surfaceDestroyed--");
                isDestry = true;
                stop();
            }
        };
    }

    public TcpDirectMediaPlayer(SurfaceView surface, Context context, boolean isTryHwDecode) {
        this(surface, context);
        // Read by init() when it asks MediaDecoderFactory for a decoder.
        this.isTryHwDecodeer = isTryHwDecode;
    }

    @Override
    public void init() {
        VLog.v(TAG, "init");
        // An existing surface does not fire surfaceCreated on a newly added callback, so
        // isSurfaceReady checks it directly; its return value is not used.
        mSurfaceView.getHolder().addCallback(mLocalSurfaceCallback);
        isSurfaceReady();

        decoder = MediaDecoderFactory.getLiveDecoder(mContext, isTryHwDecodeer);
        decoder.init();
        decoder.setDecoderListener(this);

        //create tcp transport
        if (tcpTransport == null) {
            tcpTransport = (TcpTransport) TransportFactory.getTransportLayer(3);
        }
        // Routes received data into the current decoder; setMediaPath rebinds it before each
        // connection.
        tcpTransport.setDataHandler(new AVDataHandler(decoder));
    }

    @Override
    public int setMediaPath(String url ,int videoType) throws UnsupportPlayerException {
        // A software decoder that is not initialised is set up again here; a hardware decoder is
        // re-initialised later, once the surface is valid.
        if(decoder != null){
            if(!decoder.isInited && !decoder.isHwDecode()){
                init();
            }
        }
        VLog.v(TAG, "LIVE set media:" + url);
        final ConnInfo conInfo = new ConnInfo();
        conInfo.ipAddr = url;
        // A port above 0 on the player wins, else VPlayerConst.avDataPort is used; e.g. avDataPort
        // = 0 gives the default port.
        conInfo.port = (avDataPort > 0 ? avDataPort : VPlayerConst.avDataPort);
        curStatus = PLAYER_STATUS.PLAYER_PREPARING;
        // Cleared before the task runs, so an earlier destroy does not abort this setup.
        isDestry = false;
        // Stopping, waiting for the surface and connecting run in the background; failures come
        // back as events, not exceptions.
        VasyncTaskUtil.asyncTaskExec(new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return runPlayback(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onPlaybackDone((Void) result);
            }

            protected Void runPlayback(Object... params) {
                try{
                    // 确保之前的已经完全停止
                    synchronized (tcpTransport) {
                        stop();
                        // A decoder kept from the last session starts this one afresh: its first
                        // frame is reported again.
                        decoder.initData();
                        //强制硬解码要surface有效
                        if (decoder != null && decoder.isHwDecode()) {
                            VLog.v(TAG,"@@@@@@@@@@@@ surface is valid:"+mSurfaceView.getHolder().getSurface().isValid());
                            if(isDestry){
                                return null;
                            }
                            // Polls every 20 ms with no time limit; only a valid surface or a
                            // destroy ends the wait.
                            while (!isDestry&&!mSurfaceView.getHolder().getSurface().isValid()) {
                                VThreadUtil.sleep(20L);
                            }
                            if(isDestry){
                                return null;
                            }
                            // init() takes a decoder from the factory again, so the lines below
                            // use the field rather than a decoder read earlier.
                            init();
                            //解码器要设置surface才能送入数据
                            VLog.v(TAG, "decoder setSurface");
                            decoder.setSurface(mSurfaceView.getHolder().getSurface());

                            decoder.setDecoderListener(TcpDirectMediaPlayer.this);
                        }
                        // Binds the handler to whatever decoder the field holds now, which the
                        // hardware path may have replaced.
                        tcpTransport.setDataHandler(new AVDataHandler(decoder));
                        tcpTransport.init(conInfo);
                        tcpTransport.start();

                        // The status stays PREPARING here. It moves to PLAYING only in
                        // onDecodeFristFrame, which may come as soon as decoding starts.
                        curStatus = PLAYER_STATUS.PLAYER_PREPARING;

                        // Created only after the transport has started, so a non-null
                        // decoderThread marks that decoding began.
                        decoderThread = new DecoderThread("decode_thread", decoder);
                        decoderThread.setPriority(Thread.MAX_PRIORITY);
                        decoderThread.start();
                    }
                }catch (Exception e){
                    // A null decoderThread (read before stop() clears it) means failure came
                    // before decoding started. For a hardware decoder, MediaCodec play is then
                    // marked unsupported for the whole process.
                    boolean decodeStarted = decoderThread != null;
                    stop();
                    if (!decodeStarted && decoder != null && decoder.isHwDecode()) {
                        VPlayerConfig.isSupportMdCodec = VPlayerConfig.MDCODEC_PLAY_UNSUPPORT;
                        try{
                            decoder.decodeEnd(0);
                        } catch (Exception e1){}
                    }
                    VLog.e(TAG,e);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isOutFromVlc", true);
                    // Same event code and flag as decodeEnd sends for a nonzero reason, but
                    // without URL and port.
                    EventHandler.getInstance().callback(266, bundle);
                }
                return null;
            }

            protected void onPlaybackDone(Void result) {
            }
        });
        // Always 0: the connection's outcome arrives later through events.
        return 0;
    }

    /**
     * 重置 surfaceView
     */
    public void resetSurface(){
        surfaceResetting = true;
        // Nothing happens unless a global UI handler is set; the view changes then run on that
        // handler's thread, with the callback off while the view is hidden.
        if(VPlayerConfig.getInstance().globalUiHanlder != null){
            VPlayerConfig.getInstance().globalUiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    mSurfaceView.getHolder().removeCallback(mLocalSurfaceCallback);
                    mSurfaceView.setVisibility(View.GONE);
                    mSurfaceView.getHolder().addCallback(mLocalSurfaceCallback);
                    mSurfaceView.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    @Override
    public void play() {
        VLog.v(TAG, "play");
        // Only software decoding draws frames through the refresh thread. A hardware decoder
        // renders straight to the surface. Threads already running are kept.
        if (decoder != null && !decoder.isHwDecode()) {
            if (frameRefreshThread == null) {
                frameRefreshThread = new RefreshFrameThread("frame_refresh");
                frameRefreshThread.setPriority(8);
                frameRefreshThread.start();
            }
            if (frameCallbackThread == null) {
                frameCallbackThread = new CallbackFrameIThread("callback_frameI");
                frameCallbackThread.start();
            }
        }

        // Set at once, even before any frame has been decoded.
        curStatus = PLAYER_STATUS.PLAYER_PLAYING;
    }

    @Override
    public void pause() {
        VLog.v(TAG, "pause");
        isTcpPause = true;
        // Only drawing stops: the transport and decoder thread keep running, and play() starts new
        // drawing threads.
        if (frameRefreshThread != null) {
            frameRefreshThread.stopThread();
            frameRefreshThread = null;
        }
        if (frameCallbackThread != null) {
            frameCallbackThread.stopThread();
            frameCallbackThread = null;
        }
        curStatus = PLAYER_STATUS.PLAYER_PAUSE;
    }

    @Override
    public void stop() {
        VLog.v(TAG, "stop");
        if (tcpTransport != null) {
            // Teardown goes transport, drawing threads, then decoder thread, so input stops before
            // its consumers.
            tcpTransport.stop(false);
        }
        if (frameRefreshThread != null) {
            frameRefreshThread.stopThread();
            frameRefreshThread = null;
        }
        if (frameCallbackThread != null) {
            frameCallbackThread.stopThread();
            frameCallbackThread = null;
        }
        if (decoderThread != null) {
            decoderThread.stopDecode();
            decoderThread = null;
        }
        curStatus = PLAYER_STATUS.PLAYER_IDLE;
        // Reset so the next session reports its first frame again; pending surface-size messages
        // are dropped too.
        firstFrameShown = false;
        uiHandler.removeMessages(CMD_CHANGE_SURFACESIZE);
    }

    @Override
    public void destory() {
        VLog.v(TAG, "destory");
        isDestry = true;
        // Beyond stop(), unregisters the surface callback and ends an initialised hardware
        // decoder, ignoring its exceptions.
        stop();
        if(mSurfaceView!=null) {
            mSurfaceView.getHolder().removeCallback(mLocalSurfaceCallback);
        }
        if (decoder!= null && decoder.isHwDecode() && decoder.isInited) {
            VLog.v(TAG, "decodeThread==null,decoder decodeEnd");
            try{
                decoder.decodeEnd(0);
            }catch (Exception e){}
        }
        curStatus = PLAYER_STATUS.PLAYER_IDLE;
        firstFrameShown = false;
    }

    /**
     * restart, seekTo and refresh do nothing here.
     */
    @Override
    public void restart(Context context) {

    }

    @Override
    public void seekTo(long time) {
    }

    @Override
    public void refresh(String url,int videoType) {
    }

    @Override
    public boolean isPlaying() {
        // PLAYING comes from play() or the first decoded frame and is left by pause(), stop() and
        // destory().
        return curStatus == PLAYER_STATUS.PLAYER_PLAYING;
    }

    @Override
    public boolean isPause() {
        return curStatus == PLAYER_STATUS.PLAYER_PAUSE;
    }

    @Override
    public long getCurTime() {
        // No position or length is tracked; both times are 0.
        return 0;
    }

    @Override
    public long getTotalTime() {
        return 0;
    }

    @Override
    public boolean snapshot(final String path) {

        // No snapshot is taken for any path.
        return false;
    }

    /**
     * False while the holder is still being created or the surface is invalid; a valid surface
     * also sets isSurfaceCreate.
     */
    private boolean isSurfaceReady() {
        if (mSurfaceView != null && mSurfaceView.getHolder() != null) {
            if (mSurfaceView.getHolder().isCreating())
                return false;
            if (mSurfaceView.getHolder().getSurface().isValid()) {
                VLog.v(TAG, "mSurfaceView.isValid=true");
                isSurfaceCreate = true;
                return true;
            } else
                return false;
        } else
            return false;
    }

    @Override
    public void formatChanged(VMediaVideoFormater encoderFormat) {
        mVideoVisibleHeight = encoderFormat.height;
        mVideoVisibleWidth = encoderFormat.width;
        // Pads each side up to a multiple of 16: visible 1920x1080 gives 1920x1088, since 1080 %
        // 16 = 8 and 16 - 8 = 8 is added; the visible size keeps the true values.
        mVideoWidth = mVideoVisibleWidth + (mVideoVisibleWidth % 16 == 0 ? 0 : (16 - (mVideoVisibleWidth % 16)));
        mVideoHeight = mVideoVisibleHeight + (mVideoVisibleHeight % 16 == 0 ? 0 : (16 - (mVideoVisibleHeight % 16)));
        // Pixels are taken as square, and the zoom layout is recomputed from these sizes.
        mSarNum = 1;
        mSarDen = 1;
        updateZoomMode();
    }

    @Override
    public void onDecodeFristFrame(CacheBitmap cbmap) {
        // Acts once per session: sets PLAYING, sends event 0, starts the refresh thread for a
        // software decoder if absent, and the callback thread if absent whatever the decoder kind.
        if (!firstFrameShown) {
            firstFrameShown = true;
            curStatus = PLAYER_STATUS.PLAYER_PLAYING;
            VLog.v(TAG, "the tcp first frame is come.");
            EventHandler.getInstance().callback(0, null);
            if (frameRefreshThread == null) {
                if (decoder != null && !decoder.isHwDecode()) {
                    frameRefreshThread = new RefreshFrameThread("frame_refresh");
                    frameRefreshThread.setPriority(8);
                    frameRefreshThread.start();
                }
            }
            if(frameCallbackThread == null){
                frameCallbackThread = new CallbackFrameIThread("callback_frameI");
                frameCallbackThread.start();
            }
        }

    }

    @Override
    public void decodeEnd(int reason) {
        // Reason 0 sends nothing; any other sends event 266 with the flag and, when the transport
        // has connection info, the URL and port.
        if (reason != 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isOutFromVlc", true);
            if(tcpTransport != null && tcpTransport.getConInfo() != null){
                ConnInfo connInfo = tcpTransport.getConInfo();
                bundle.putString("playingurl", connInfo.ipAddr);
                bundle.putInt("playingport", connInfo.port);
            }
            EventHandler.getInstance().callback(266, bundle);
        }
    }

    /**
     * Each round takes the decoder's next picture, draws it into mRectCanvas, may queue a copy for
     * the callback, then waits out the rest of a 33 ms round.
     */
    private class RefreshFrameThread extends Thread{
        // Running from creation, so a stopThread() before run() starts is not undone.
        private boolean running = true;
        private Bitmap bitmap;
        private Object lock = new Object();

        public RefreshFrameThread(String threadName){
            super(threadName);
        }

        public void stopThread(){
            running = false;
            synchronized (lock){
                lock.notify();
            }
        }
        public void run(){
            VLog.v(TAG, "RefreshFrameThread started...");
            int decodeFrameNum = 0;
            Canvas cavas = null;
            while (running){
                long startTime = System.currentTimeMillis();
                // The decoder frees its pictures (destory, synchronized on it) when the stream
                // ends: a picture is drawn or copied only while holding the same decoder.
                AbsH264Decoder curDecoder = decoder;
                // A null picture means nothing to draw yet; the thread waits up to 33 ms, or until
                // stopThread, and asks again.
                CacheBitmap cmap = curDecoder.getShowCacheBitmap();

                if (cmap == null) {
                    try {
                        synchronized (lock) {
                            lock.wait(33);
                        }
                    } catch (InterruptedException e) {
                    }
                    continue;
                }
                try {
                    if(isSurfaceCreate){
                        // While a surface change is pending, up to 6 rounds skip drawing: counts 0
                        // to 5 rise to 6, and round 7 draws and resets count and flag. A skipped
                        // picture is not marked free; isFree is set only after drawing.
                        if (isSurfaceChangeing && surfaceChangeWaitTime < 6) {
                            surfaceChangeWaitTime++;
                        } else {
                            surfaceChangeWaitTime = 0;
                            isSurfaceChangeing = false;

                            // A canvas still locked from an earlier round is posted first, since
                            // the holder cannot hand out a new canvas while one is locked.
                            if (cavas != null) {
                                mSurfaceView.getHolder().unlockCanvasAndPost(cavas);
                            }
                            if (!mSurfaceView.getHolder().getSurface().isValid()) {
                                if (VPlayerConfig.IS_SHOW_DECODER_LOG)
                                    Log.v(TAG, "mSurfaceView.getHolder().getSurface().isValid()");
                            } else {
                                cavas = mSurfaceView.getHolder().lockCanvas();
                                if (cavas != null) {
                                    synchronized (curDecoder) {
                                        if (cmap != null && cmap.bitmap != null && !cmap.bitmap.isRecycled()) {
                                            cavas.drawBitmap(cmap.bitmap, null, mRectCanvas, null);
                                            cmap.isFree = true;
                                            if (VPlayerConfig.IS_SHOW_DECODER_LOG)
                                                Log.v(TAG, "cmap.dts=" + cmap.dts);
                                        }
                                    }
                                    // Posted only if the surface is still valid, created and not
                                    // changing; otherwise the canvas stays locked until the next
                                    // drawing round or exit.
                                    if(cavas != null && mSurfaceView.getHolder().getSurface().isValid() && isSurfaceCreate && isSurfaceChangeing==false) {
                                        mSurfaceView.getHolder().unlockCanvasAndPost(cavas);
                                        cavas = null;
                                    }
                                    if (VPlayerConfig.IS_SHOW_DECODER_LOG)
                                        Log.v(TAG, "frameIBitmapCallBack !=" + (frameCallback != null) + ", cmap.frameType = " + cmap.frameType);
                                    if(frameCallback != null){
                                        // An I-frame or the 10th frame since the last copy
                                        // triggers one and restarts the count at 0; e.g. an
                                        // I-frame at count 4 copies, then the next copy comes at
                                        // count 10 unless another I-frame comes first.
                                        decodeFrameNum++;
                                        // 只回调I帧，或每隔frameCallbackInterval帧回调一次
                                        if(cmap.frameType == AbsH264Decoder.FRAME_TYPE_I || decodeFrameNum % frameCallbackInterval == 0) {
                                            if (VPlayerConfig.IS_SHOW_DECODER_LOG)
                                                Log.v(TAG, "cmap.frameType == AbsH264Decoder.FRAME_TYPE_I = " + (cmap.frameType == AbsH264Decoder.FRAME_TYPE_I) + ", decodeFrameNum = " + decodeFrameNum);
                                            decodeFrameNum = 0;
                                            // Lets the queue reach 7 at most; beyond that a
                                            // triggered frame is dropped, not copied.
                                            if(pendingBitmaps.size() <= 6) {
                                                long time = System.currentTimeMillis();
                                                synchronized (curDecoder) {
                                                    // The mutable copy is separate from the decoder's
                                                    // picture, so it outlives the decoder freeing its
                                                    // pictures.
                                                    bitmap = cmap.bitmap.copy(cmap.bitmap.getConfig(), true);
                                                }
                                                if(bitmap != null){
                                                    pendingBitmaps.add(bitmap);
                                                    frameCallbackThread.wakeThread();
                                                }
                                                if(VPlayerConfig.IS_SHOW_DECODER_LOG)
                                                    Log.v(TAG, "copy bitmap cost =" + (System.currentTimeMillis() - time));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                    // After a failure the pacing wait is skipped and the next round starts at
                    // once.
                    continue;
                }
                try {
                    synchronized (lock) {
                        // Round target is 1000 / 30 = 33 ms with 3 ms slack: a 10 ms round waits
                        // 33 - (10 - 3) = 26 ms; one of 36 ms or more does not wait.
                        long intervel = 1000 / 30 - (System.currentTimeMillis() - startTime - 3);
                        if (intervel > 0)
                            lock.wait(intervel);
                    }
                } catch (Exception e) {
                    VLog.e(TAG,e);
                }
            }
            // A canvas still locked from the last round is posted, else the surface stays locked.
            if (cavas != null) {
                try {
                    mSurfaceView.getHolder().unlockCanvasAndPost(cavas);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
            VLog.v(TAG, "RefreshFrameThread exit...");
        }
    }

    /**
     * Runs frameCallback on its own thread, one queued copy at a time, so the callback's work does
     * not hold up drawing.
     */
    private class CallbackFrameIThread extends Thread {
        // Running from creation, so a stopThread() before run() starts is not undone.
        private boolean running = true;
        private Object lock = new Object();

        public CallbackFrameIThread(String threadName) {
            super(threadName);
        }

        public void stopThread(){
            running = false;
            synchronized (lock){
                lock.notify();
            }
        }

        public void wakeThread(){
            synchronized (lock){
                lock.notify();
            }
        }

        @Override
        public void run() {
            super.run();
            VLog.v(TAG, "CallBackFrameIThread started...");
            while (running){
                // With no callback or nothing queued, waits without a time limit until wakeThread
                // or stopThread notifies.
                if(frameCallback == null || pendingBitmaps.isEmpty()){
                    try {
                        synchronized (lock) {
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                        VLog.e(TAG, e.toString());
                    }
                }
                try {
                    if (frameCallback != null && pendingBitmaps.size() > 0) {
                        // The oldest copy is removed before the call, so a callback that throws
                        // still loses that bitmap; the callback receives the copy itself.
                        frameCallback.callBack(pendingBitmaps.remove(0));
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e.toString());
                }
            }
            VLog.v(TAG, "CallBackFrameIThread exit...");
        }
    }
}
