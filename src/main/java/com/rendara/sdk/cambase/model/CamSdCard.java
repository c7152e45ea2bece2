package com.rendara.sdk.cambase.model;

/**
 * 摄像机SD卡模型
 */
public class CamSdCard implements Cloneable {
    /** The state. */
    public int state = STATE_OK_INIT;
    /** 事件图片大小，Kbi. */
    public static final long IMG_SIZE = 900 * 1024;
    /** 事件视频大小，Kbi. */
    public static final long BVIDEO_SIZE = 8000 * 1024;
    /** 回放视频大小，Kbi. */
    public static final long SVIDEO_SIZE = 1200 * 1024;
    /** 报警录像大小. */
    public static final long GWARN_SIZE = 8900 * 1024;
    /** 事件图片数量. */
    public long nbNum = 0l;
    /** 事件视频大小，Kbi. */
    public long nbSize = 0l;
    /** 其他(非当前固件会识别的文件)视频大小，Kbi. */
    public long otherSize = 0l;
    /** G-sensor告警视频数量. */
    public long gWarnNum = 0l;
    /** G-sensor告警视频大小，G-sensor告警视频，单位K. */
    public long gWarnSize = 0l;
    /** 回放视频大小，Kbi. */
    public long playbackSize = 0l;
    /** 回放视频最大保留大小，Kbi. */
    public long playbackRemainSize = 0l;
    /** The last update time. */
    public long lastUpdateTime = 0;
    /** Sd card has been formated. */
    public boolean isSdcardOk = true;
    /** Is this sdcard inner it formating. */
    public boolean isFormating = false;
    /** The Constant MAX_REFRESH_TIME. */
    public static final int MAX_REFRESH_TIME = 2 * 60 * 1000;
    /** is smart sd card. */
    public boolean isSmartCard;
    /** The smart version. */
    public int smartVersion;
    /** smart sdcard backup block use state, 0 is good,1 ensure soon, 2 must be replace it. */
    public int backUpBlockUsedNum;
    /** smart sdcard backup block spare state, 0 is good,1 ensure soon, 2 must be replace it. */
    public int backUpBlockSpareNum;
    /** smart sdcard lifetime level,u16IspAePriority estimated lifetime level .one level represent 10% of total
     * lifetime. */
    public int lifeTime;
    /** smart sdcard consume lifetime level,u16MaOrCommPriority consumed lifetime level. */
    public int consumeLifeTime;
    /** 阈值. */
    public static final int SAMRT_SDCARD_BACKUP_BLOCK_THRESHOLD = 2;
    /** The Constant SMART_SDCARD_LIFETIME_THRESHOLD. */
    public static final int SMART_SDCARD_LIFETIME_THRESHOLD = 24;
    
    /**
     * 从SD卡中读取到图片的数量.
     */
    public int iamgeNum;
    public int remoteFileNum;
    public int playFileNum;

    /** sd card capacity. */
    public long sdCapacity;
    /** sd card spare. */
    public long sdSpare;
    /** smart sdcard residue lifetime level. */
    public int spareLifeTime;
    /** 最大跟随仪条数.*/
    public static final int MAX_GSENSOR_NUM = 5;
    private boolean isFlagged = false;

    public long allTimeLong = 0l;

    /** 单个视频大小. */
    public long singleVideoSize = 157286400L;

    /** 单张图片大小. */
    public long singleImageSize = 1572864L;
    /**
     * 标记使用新表示方式状态
     */
    public boolean isUseNewStatis = false;

    /** The Constant STATE_OK_INIT. */
    public static final int STATE_OK_INIT = 0;

    /** The Constant STATE_FULL_CAN_NOT_RECORD_NEED_DOWNLOAD_OR_FORMAT. */
    public static final int STATE_FULL_CAN_NOT_RECORD_NEED_DOWNLOAD_OR_FORMAT = 1;
    /** The Constant STATE_UNPLUGIN_CAN_NOT_UP_DOWN_NEED_INSERT. */
    public static final int STATE_UNPLUGIN_CAN_NOT_UP_DOWN_NEED_INSERT = 2;
    /** The Constant STATE_DAMAGE_NEED_FORMATE. */
    public static final int STATE_DAMAGE_NEED_FORMATE = 3;
    /** The Constant STATE_OK_PLUGIN_MOUNTED. */
    public static final int STATE_OK_PLUGIN_MOUNTED = 4;
    /** The Constant STATE_OK_FORMATED_MOUNT. */
    public static final int STATE_OK_FORMATED_MOUNT = 5;
    /** The Constant STATE_FORMATED_MOUNT_FAILED_NEED_REINSERT. */
    public static final int STATE_FORMATED_MOUNT_FAILED_NEED_REINSERT = 6;
    /** The Constant STATE_FORMATE_FAILED. */
    public static final int STATE_FORMATE_FAILED = 7;
    /** The Constant STATE_PLUGIN_MOUNT_FAILED_NEED_FORMAT. */
    public static final int STATE_PLUGIN_MOUNT_FAILED_NEED_FORMAT = 8;
    /** The Constant STATE_SMART_LESS_LIFE_NEED_REPLACE. */
    public static final int STATE_SMART_LESS_LIFE_NEED_REPLACE = 9;
    /** The Constant STATE_SMART_LESS_BLOCK_NEED_REPLACE. */
    public static final int STATE_SMART_LESS_BLOCK_NEED_REPLACE = 10;

    /**
     * Only INIT, PLUGIN_MOUNTED and FORMATED_MOUNT count as OK. Every failure, full and smart-card
     * replacement code returns false.
     */
    public boolean isStateOK() {
        switch (state) {
        case STATE_OK_INIT:
        case STATE_OK_PLUGIN_MOUNTED:
        case STATE_OK_FORMATED_MOUNT:
            return true;
        default:
            return false;
        }
    }

    /**
     * Resets the smart-card fields to zero. spareLifeTime, the size counters and state are left as
     * they are.
     */
    public void clearSmartInfo() {
        isSmartCard = false;
        smartVersion = 0;
        backUpBlockUsedNum = 0;
        backUpBlockSpareNum = 0;
        lifeTime = 0;
        consumeLifeTime = 0;
    }
    
    /**
     * 从卡的容量来判断卡是否插入和挂载成功
     *
     * @return 新的状态值
     */
    public int getStateByCapacity() {
        // Only returns a state; the caller decides whether to assign it. With capacity above zero
        // the card is present: an OK state is kept, any other state resets to INIT.
        if(sdCapacity > 0) {
            return isStateOK() ? state: STATE_OK_INIT;
        } else if(sdCapacity == 0) {
            // Zero capacity means no card.
            return STATE_UNPLUGIN_CAN_NOT_UP_DOWN_NEED_INSERT;
        } else if(sdCapacity == -1) {
            // -1 means damaged. Any other negative value leaves the state unchanged.
            return STATE_DAMAGE_NEED_FORMATE;
        }
        return state;
    }
}
