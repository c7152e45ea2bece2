/*
 * Sizes a video player's SurfaceView and holds its playback status, leaving decoding and playback
 * control (init, setMediaPath, play, stop, seek and the rest) to subclasses. Subclasses fill the
 * video size fields (mVideoWidth, mVideoVisibleWidth and their heights, plus mSarNum/mSarDen).
 * Callers set the parent size, margins and zoom mode, then call updateZoomMode. That posts a
 * message to uiHandler, whose handler calls applyAspectRatio and then layoutSurfaceView, which
 * turns those fields into LayoutParams and a fixed surface size. Until the visible video size is
 * nonzero, layout does nothing.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.bririrex.app.sdk.player.utils.VPlayerUtil;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;

/**
 * 播放器抽象层
 */
public abstract class AbsMediaPlayerLib {
  /** 播放本地缓存为50,点播 */
  public static final int PLAY_LOCALFILE_CACHE = 50;
  /** 播放网络模式为2000,点播缓存 */
  public static final int PLAY_NETWORKFILE_CACHE = 2000;
  /** 播放网络模式大缓存1000,点播缓存 */
  public static final int PLAY_NETWORKFILE_CACHE_COMPRESS = PLAY_NETWORKFILE_CACHE / 2;
  /** 播放网络模式大缓存<基数>,点播缓存 */
  public static final int PLAY_NETWORKFILE_CACHE_UN_COMPRESS = PLAY_NETWORKFILE_CACHE + 100;
  /** 5000，录像回放缓存 */
  public static final int PLAYBACK_CACHE = 5000;

  /** 最佳显示大小 */
  public static final int SURFACE_BEST_FIT = 1;
  /** 宽度铺满 */
  public static final int SURFACE_FIT_HORIZONTAL = 2;
  /** 高度铺满 */
  public static final int SURFACE_FIT_VERTICAL = 3;
  /** 横竖铺满 */
  public static final int SURFACE_FILL = 4;
  /** 16：9 */
  public static final int SURFACE_16_9 = 5;
  /** 4:3 */
  public static final int SURFACE_4_3 = 6;
  /** 原始大小 */
  public static final int SURFACE_ORIGINAL = 7;
  /** 旧的控件样式 */
  public static final int SURFACE_OLD = 8;
  /** 非全屏16:9比例 */
  public static final int SURFACE_16_9_NOT_FULLSCREEN = 9;

  public static final int play_type_live = 0;
  public static final int play_type_playback = 1;
  public static final int play_type_localfile = 2;
  /** 打开网络文件 */
  public static final int play_type_network = 3;
  private boolean showSurfaceViewBottom;
  /**
   * Starts at PLAYER_IDLE; setStatus stores any value without checking the step from the current
   * one.
   */
  protected PLAYER_STATUS curStatus = PLAYER_STATUS.PLAYER_IDLE;
  public boolean isPlayBack;
  public boolean isSurfaceChangeing = false;
  protected int surfaceChangeWaitTime = 0;

  public boolean isShowSurfaceViewBottom() {
    return showSurfaceViewBottom;
  }

  public void setShowSurfaceViewBottom(boolean showSurfaceViewBottom) {
    this.showSurfaceViewBottom = showSurfaceViewBottom;
  }

  // 当前surfaceview的缩放模式,默认宽度铺满
  protected int curAspectRatio = SURFACE_FIT_HORIZONTAL;
  // surfaceview的上级控件的宽度
  protected int surfaceParentWidth;
  // surfaceview的上级控件的高度
  protected int surfaceParentHeight;
  // surfaceview的一些属性(相对父控件)
  private int marginLeft = 0;
  private int marginTop = 0;
  private int marginRight = 0;
  private int marginBottom = 0;
  // 播放器实际视频尺寸,内置播放器可能和视频实际尺寸不一样，如avctx中的与video的scr_width/height
  protected int mVideoVisibleHeight, mVideoVisibleWidth, mVideoHeight, mVideoWidth;
  /**
   * With both at 1 the sample aspect ratio is 1.0 and the visible width is used unscaled; 4 and 3
   * would widen a 720-pixel visible width to 960 before the display ratio is taken.
   */
  protected int mSarNum = 1;
  protected int mSarDen = 1;
  /**
   * Feeds only the aligned width written to the layout log; it does not change the size applied.
   */
  protected int mSurfaceAlign = 4;

  public static enum PLAYER_STATUS {
    PLAYER_IDLE, // 空闲状态
    PLAYER_INITED, // 初始化状态
    PLAYER_PREPARED,// 准备状态
    PLAYER_PREPARING,// 初始化播放器状态
    PLAYER_LOADING, // 加载状态
    PLAYER_PLAYING, // 播放状态
    PLAYER_PAUSE, // 暂停状态
    PLAYER_PLAYBACK_END, // 播放完成状态
    PLAYER_STOP, // 停止状态
    PLAYER_ERR, // 错误状态
    PLAYER_END, // 结束状态，终态
    PLAYER_UNCONNECT;// 未连接设备
  }

  protected final int CMD_CHANGE_SURFACESIZE = 1;
  public SurfaceView mSurfaceView;

  /**
   * Holds this player through a WeakHandler and reacts only to CMD_CHANGE_SURFACESIZE, laying out
   * with the current curAspectRatio; other message codes are ignored.
   */
  public WeakHandler<AbsMediaPlayerLib> uiHandler =
      new WeakHandler<AbsMediaPlayerLib>(this) {
        @Override
        public void handleMessage(Message msg) {
          switch (msg.what) {
            case CMD_CHANGE_SURFACESIZE: {
              applyAspectRatio(curAspectRatio);
              break;
            }
          }
        };
      };
  protected Context mContext;
  protected boolean isTryHwDecodeer = false;
  /** 数据传输端口 */
  protected int avDataPort = NetworkContast.avDataPort;

  public AbsMediaPlayerLib(SurfaceView mSurfaceView, Context context) {
    this.mContext = context;
    this.mSurfaceView = mSurfaceView;

  }

  public int getCurAspectRatio() {
    return curAspectRatio;
  }

  public void setCurAspectRatio(int curAspectRatio) {
    this.curAspectRatio = curAspectRatio;
  }

  public int getSurfaceParentWidth() {
    return surfaceParentWidth;
  }

  public void setSurfaceParentWidth(int surfaceParentWidth) {
    this.surfaceParentWidth = surfaceParentWidth;
  }

  public int getSurfaceParentHeight() {
    return surfaceParentHeight;
  }

  public void setSurfaceParentHeight(int surfaceParentHeight) {
    this.surfaceParentHeight = surfaceParentHeight;
  }

  public void setMargin(int left, int top, int right, int bottom) {
    this.marginLeft = left;
    this.marginTop = top;
    this.marginRight = right;
    this.marginBottom = bottom;
  }

  public PLAYER_STATUS getStatus() {
    return this.curStatus;
  }

  public void setStatus(PLAYER_STATUS status) {
    this.curStatus = status;
  }

  public int getVideoVisibleHeight() {
    return mVideoVisibleHeight;
  }

  public int getVideoVisibleWidth() {
    return mVideoVisibleWidth;
  }

  public int getVideoHeight() {
    return mVideoHeight;
  }

  public int getVideoWidth() {
    return mVideoWidth;
  }

  public abstract void init();

  /**
   * Only swaps the reference; it neither re-runs init() nor relayouts the new view.
   */
  public void updateSurfaceView(SurfaceView surfaceView) {
    mSurfaceView = surfaceView;
  }

  /** Set once init(SurfaceView) has run init(). */
  private boolean isViewInited = false;

  /**
   * @param surfaceView
   */
  public void init(SurfaceView surfaceView) {
    // Once init() has run, passing the view already held returns early, so repeated calls with the
    // same view do not run init() again. The first call runs it, also for the constructor's view.
    if (isViewInited && mSurfaceView == surfaceView) {
      return;
    }
    isViewInited = true;
    updateSurfaceView(surfaceView);
    init();
  }

  /**
   * 设置播放路径
   *
   * @param path
   * @param type 文件类型
   */
  public abstract int setMediaPath(String path, int type) throws UnsupportPlayerException;

  /**
   * @param srcMediaPath 播放路径
   * @param type 文件类型
   * @param netMedia 是否网络播放
   */
  public int setMediaPath(String srcMediaPath, int type, boolean netMedia)
      throws UnsupportPlayerException {
    // The base version ignores netMedia and delegates to the two-argument form, which subclasses
    // implement.
    return setMediaPath(srcMediaPath, type);
  }

  /**
   * @param srcMediaPath
   * @param type
   * @param speed
   * @throws UnsupportPlayerException
   */
  public int setMediaPath(String srcMediaPath, int type, int speed)
      throws UnsupportPlayerException {
    // Likewise speed is ignored here and the two-argument setMediaPath does the work.
    return setMediaPath(srcMediaPath, type);
  }

  /**
   * 拖动并暂停播放
   *
   * @param srcMediaPath
   * @param type
   * @param position
   */
  public void seekToPause(String srcMediaPath, int type, long position) {}

  public abstract boolean isPlaying();

  public abstract boolean isPause();

  public void setPlayBack(boolean isPlayBack) {
    this.isPlayBack = isPlayBack;
  }

  /** 更新播放画面大小 */
  public void updateZoomMode() {
    // The resize happens when uiHandler handles the message, so it reads curAspectRatio and the
    // parent size as they are at that moment, not when this is called.
    isSurfaceChangeing = true;
    Message message = uiHandler.obtainMessage(CMD_CHANGE_SURFACESIZE);
    uiHandler.sendMessage(message);
  }

  public abstract void play();

  public abstract void stop();

  /**
   * @param srcMediaPath
   * @param type
   */
  public abstract void refresh(String srcMediaPath, int type);

  public abstract void restart(Context appContext);

  public abstract void pause();

  public abstract void seekTo(long progress);

  public abstract void destory();

  public abstract long getCurTime();

  public abstract long getTotalTime();

  public abstract boolean snapshot(String filename);

  public void setNetworkCache(int cache) {}

  public void setDecodeMode(boolean isTryHwDecodeer) {}

  /**
   * Sizes against the stored parent width and height, so setSurfaceParentWidth/Height must be set
   * before updateZoomMode for them to count.
   */
  private void applyAspectRatio(int newAspectRatio) {
    layoutSurfaceView(newAspectRatio, surfaceParentWidth, surfaceParentHeight);
  }

  /**
   * 调整surfaceView的尺寸
   *
   * @param newAspectRatio SURFACE_BEST_FIT的调整标准为父控件的高度,SURFACE_FIT_HORIZONTAL为父控件的宽度 否则按比例先拉伸SURFACE_FIT_HORIZONTAL，再
   *     SURFACE_FIT_VERTICAL
   * @param tmpParentWidth surfaceview的上级控件的宽度
   * @param tmpParentHeight surfaceview的上级控件的高度
   */
  @SuppressWarnings("deprecation")
  private void layoutSurfaceView(int newAspectRatio, int tmpParentWidth, int tmpParentHeight) {
    // 判断调用应用本控件的父控件尺寸是否传参进来
    DisplayMetrics main_screen = VPlayerUtil.getDisplaySize(mContext);
    // Both parent dimensions must be nonzero to be used; otherwise the screen size from
    // VPlayerUtil is taken and isOutParent turns false, which later changes how lp.width is
    // scaled.
    boolean isOutParent = true; // 使用外部父控件的尺寸
    if (tmpParentWidth != 0 && tmpParentHeight != 0) {
      isOutParent = true;
    } else {
      isOutParent = false;
      tmpParentWidth = main_screen.widthPixels;
      tmpParentHeight = main_screen.heightPixels;
      VLog.v("AbsMediaPlayerLib",
          "screen.width:" + tmpParentWidth + ",screen.height :" + tmpParentHeight);
    }
    // While the visible video size is still zero, nothing is laid out and curAspectRatio keeps its
    // old value.
    if ((tmpParentWidth * tmpParentHeight == 0)
        || (getVideoVisibleWidth() * getVideoVisibleHeight() == 0)) {
      VLog.w("AbsMediaPlayerLib", "Invalid surface size");
      return;
    }
    double dar;// 视频实际分辨率宽高比例
    double tmpParentRatio;// 上一级可视区域的宽高比例
    double sarWidth;// 按像素点宽高比例换算后的视频宽度
    int videoWidth;
    int videoHeight;

    // dar is the display aspect ratio, visible width times sar over visible height: 1920x1080 with
    // sar 1 gives 1.777..., while 720x576 with sar 16/15 gives 768/576 = 1.333...
    double sar = mSarNum / (double) mSarDen; // 视频像素点宽高比例
    if (sar == 1.0) {
      sarWidth = getVideoVisibleWidth();
      dar = getVideoVisibleWidth() / (double) getVideoVisibleHeight();
    } else {
      sarWidth = sar * getVideoVisibleWidth();
      dar = sarWidth / getVideoVisibleHeight();
    }
    tmpParentRatio = tmpParentWidth / (double) tmpParentHeight;

    // SURFACE_OLD reuses the current mode; if curAspectRatio is itself SURFACE_OLD, the switch
    // reaches default and fills the parent.
    if (newAspectRatio == SURFACE_OLD) {
      newAspectRatio = curAspectRatio;
    }
    // Each case yields a target box videoWidth x videoHeight within the parent. Best fit compares
    // ratios: a 1080x600 parent (1.8) is wider than a 16:9 video (1.777...), so height fills,
    // giving ceil(600 * 1.777...) = 1067 x 600. The 16:9 and 4:3 modes do the same with a fixed
    // ratio instead of dar.
    switch (newAspectRatio) {
      case SURFACE_BEST_FIT: // 最佳模式
        if (tmpParentRatio < dar) { // 视频范围缩小，以宽度铺满
          videoHeight = (int) Math.ceil(tmpParentWidth / dar);
          videoWidth = tmpParentWidth;
        } else { // 视频范围放大，以高度铺满
          videoHeight = tmpParentHeight;
          videoWidth = (int) Math.ceil(tmpParentHeight * dar);
        }
        break;
      case SURFACE_FIT_HORIZONTAL: // 宽度铺满
        videoHeight = (int) Math.ceil(tmpParentWidth / dar);
        videoWidth = tmpParentWidth;
        break;
      case SURFACE_FIT_VERTICAL: // 高度铺满
        videoHeight = tmpParentHeight;
        videoWidth = (int) Math.ceil(tmpParentHeight * dar);
        break;
      case SURFACE_FILL: // 填充模式，横竖都铺满
        videoHeight = tmpParentHeight;
        videoWidth = tmpParentWidth;
        break;
      case SURFACE_16_9:
      case SURFACE_16_9_NOT_FULLSCREEN: { // (16/9)模式
        if (tmpParentRatio < (16 / (double) 9)) {
          videoHeight = (int) Math.ceil(tmpParentWidth / (16 / (double) 9));
          videoWidth = tmpParentWidth;
        } else {
          videoHeight = tmpParentHeight;
          videoWidth = (int) Math.ceil(tmpParentHeight * (16 / (double) 9));
        }
        break;
      }
      case SURFACE_4_3: { // (4/3)模式
        if (tmpParentRatio < (4 / (double) 3)) {
          videoHeight = (int) Math.ceil(tmpParentWidth / (4 / (double) 3));
          videoWidth = tmpParentWidth;
        } else {
          videoHeight = tmpParentHeight;
          videoWidth = (int) Math.ceil(tmpParentHeight * (4 / (double) 3));
        }
        break;
      }
      case SURFACE_ORIGINAL: { // 原始尺寸模式
        // Shows the video at its native size, width scaled by sar, when it fits both ways; if
        // either side exceeds the parent it uses the best-fit rule.
        if (getVideoVisibleHeight() > tmpParentHeight || sarWidth > tmpParentWidth) { // 超出父控件时使用最佳模式
          if (tmpParentRatio < dar) { // 视频范围缩小，以宽度铺满
            videoHeight = (int) Math.ceil(tmpParentWidth / dar);
            videoWidth = tmpParentWidth;
          } else { // 视频范围放大，以高度铺满
            videoHeight = tmpParentHeight;
            videoWidth = (int) Math.ceil(tmpParentHeight * dar);
          }
        } else {
          videoHeight = getVideoVisibleHeight();
          videoWidth = (int) sarWidth;
        }
        break;
      }
      default: // 其他模式按父控件尺寸铺满
        videoHeight = tmpParentHeight;
        videoWidth = tmpParentWidth;
        break;
    }
    // 按对齐值计算的宽度，仅用于日志
    final int vw = (getVideoVisibleWidth() + mSurfaceAlign) & ~mSurfaceAlign;

    // Requires the SurfaceView's LayoutParams to be LinearLayout.LayoutParams, otherwise this cast
    // throws ClassCastException.
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSurfaceView.getLayoutParams();
    // With a given parent the target width is used as is; with the screen fallback it is scaled by
    // decoded over visible width, so 1920 over 1600 turns 1080 into 1296.
    if (isOutParent) {
      lp.width = videoWidth;
    } else {
      lp.width = (int) Math.ceil(getVideoWidth() * videoWidth / getVideoVisibleWidth());
    }

    // Height is scaled by decoded over visible height, so rows of the decoded frame beyond the
    // visible height fall outside the target box: 1088 over 1080 with a 608 target gives 612.
    lp.height = (int) Math.ceil(getVideoHeight() * videoHeight / getVideoVisibleHeight());

    // 调整宽高比例
    double imgRatio = (double) videoWidth / videoHeight;
    // The side that is relatively too small is grown until lp has the target box's ratio, so
    // neither side shrinks here. For 1080x612 against a 1080x608 box, 1.7647 is below 1.7763, so
    // width becomes ceil(612 * 1080 / 608) = 1088.
    double targetRatio = lp.width / (double) lp.height;
    if (targetRatio > imgRatio) {
      lp.height = (int) (lp.width / imgRatio);
    } else {
      lp.width = (int) Math.ceil(lp.height * imgRatio);
    }

    // Each side then grows again by its excess over the target box, so 1088x612 against 1080x608
    // ends as 1096x616, which is also the fixed surface size set below.
    lp.height += lp.height - videoHeight;
    lp.width += lp.width - videoWidth;

    // 重设SurfaceView边框
    if (newAspectRatio == SURFACE_16_9_NOT_FULLSCREEN) {
      // Non-fullscreen 16:9 adds 7dp, converted to pixels, to the width after all other sizing.
      int mRightBlackWidth = VPlayerUtil.dip2px(mContext, 7);
      lp.width = lp.width + mRightBlackWidth;
    }

    // Left and top margins are reset on every layout, while right and bottom keep what the
    // LayoutParams already held; only nonzero values from setMargin override them afterward.
    lp.leftMargin = 0;
    lp.topMargin = 0;
    mSurfaceView.getHolder().setFixedSize(lp.width, lp.height);

    // 设置视频尺寸和父类一样后，底部有黑边，需要向上偏移
    if (newAspectRatio == SURFACE_FIT_HORIZONTAL &&
        showSurfaceViewBottom &&
        tmpParentHeight != 0) {
      // In fill-width mode with showSurfaceViewBottom set, a surface taller than the parent is
      // shifted up by half the excess: 616 in a 600 parent gives topMargin -8. A nonzero marginTop
      // from setMargin still replaces it.
      int disY = lp.height - tmpParentHeight;
      if (disY > 0) {
        lp.topMargin = -disY / 2;
      }
    }

    // set margin
    if (marginLeft != 0) {
      lp.leftMargin = marginLeft;
    }
    if (marginTop != 0) {
      lp.topMargin = marginTop;
    }
    if (marginRight != 0) {
      lp.rightMargin = marginRight;
    }
    if (marginBottom != 0) {
      lp.bottomMargin = marginBottom;
    }

    mSurfaceView.setLayoutParams(lp);
    mSurfaceView.invalidate();
    // Recorded only after a completed layout, so a later SURFACE_OLD request or updateZoomMode
    // reuses this mode.
    curAspectRatio = newAspectRatio;
    VLog.v("AbsMediaPlayerLib",
        "mSurfaceView size,mVideoVisibleWidth:" + getVideoVisibleWidth() + "-mVideoVisibleHeight"
            + getVideoVisibleHeight() + ",video.width:" + getVideoWidth() + ",video.height :"
            + getVideoHeight() + ",lp.width:" + lp.width + ",lp.height :" + lp.height
            + ",alignedWidth:" + vw + ",lp.leftMargin:" + lp.leftMargin + ",lp.topMargin:" + lp.topMargin
            + ",isShowSurfaceViewBottom:" + showSurfaceViewBottom + ",tmpParentWidth:" + tmpParentWidth
            + ",tmpParentHeight:" + tmpParentHeight);
    VLog.v("AbsMediaPlayerLib",
        "mSurfaceView size,leftMargin:" + marginLeft + " topMargin:" + marginTop + " rightMargin:"
            + marginRight + " bottomMargin" + ":" + marginBottom);
  }

  /**
   * 设置是否循环播放
   *
   * @param open
   */
  public void setLooping(boolean open) {}

  public void setOnCompleteListener(MediaPlayer.OnCompletionListener listener) {

  }

  public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {

  }

  public void setCacheView(View cacheView) {

  }

  public void setMute(boolean mute) {

  }

  protected SurfaceHolder.Callback mLocalSurfaceCallback;

  /**
   * Only stores the port for subclasses; the default comes from NetworkContast.avDataPort.
   */
  public void setAvDataPort(int avDataPort) {
    this.avDataPort = avDataPort;
  }

}
