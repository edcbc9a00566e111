package com.qihoo360.newssdk.video.widget;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its receiver weakly, so queued messages do not keep a closed page or a
 * detached view alive. Messages arriving after the receiver is collected are dropped.
 */
public class WeakHandler extends Handler {

    public interface IWeakHandleMsg {
        void handleMsg(Message msg);
    }

    private final WeakReference<IWeakHandleMsg> ref;

    public WeakHandler(IWeakHandleMsg handleMsg) {
        ref = new WeakReference<IWeakHandleMsg>(handleMsg);
    }

    @Override
    public void handleMessage(Message msg) {
        IWeakHandleMsg handleMsg = ref.get();
        if (handleMsg != null) {
            handleMsg.handleMsg(msg);
        }
    }
}
