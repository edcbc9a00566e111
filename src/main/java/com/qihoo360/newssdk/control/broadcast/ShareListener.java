/*
 * Callbacks for a share result: success, or failure with an error code.
 */
package com.qihoo360.newssdk.control.broadcast;

/**分享相关功能广播管理*/
public interface ShareListener {
    void onSuccess();
    void onFail(int code);
}
