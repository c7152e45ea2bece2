package com.rendara.sdk.base.msg;

public interface MsgWatcher {
    /**
     * @return true consumes the message: watchers after this one don't receive it
     */
    boolean onMsgOccur(MsgData msg);
}
