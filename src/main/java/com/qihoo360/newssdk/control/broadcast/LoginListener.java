/*
 * Callbacks for login success, failure with an error code, and logout, each receiving the
 * broadcast's extras.
 */
package com.qihoo360.newssdk.control.broadcast;

import android.os.Bundle;

/**登录相关广播管理*/
public interface LoginListener {
    void onSuccess(Bundle bundle);
    void onFail(int code, Bundle bundle);
    void onLogout(Bundle bundle);
}
