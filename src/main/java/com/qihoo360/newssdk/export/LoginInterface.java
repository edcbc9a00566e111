/*
 * Contract the host implements so the SDK can request login and binding, request logout, and read
 * user information as a Bundle. The key constants name the fields of that information.
 */
package com.qihoo360.newssdk.export;

import android.content.Context;
import android.os.Bundle;

/**
 * 定义资讯SDK登入时需要调用的接口。
 */
public interface LoginInterface {

    /**
     * Each key's text is the same as its constant's name, so both sides have to use these
     * constants or exactly the same strings.
     */
    public final static String KEY_LOGININFO_ACCOUNT = "KEY_LOGININFO_ACCOUNT";

    public final static String KEY_LOGININFO_USERNAME = "KEY_LOGININFO_USERNAME";

    public final static String KEY_LOGININFO_QID = "KEY_LOGININFO_QID";
    
    public final static String KEY_LOGININFO_Q = "KEY_LOGININFO_Q";
    
    public final static String KEY_LOGININFO_T = "KEY_LOGININFO_T";

    public final static String KEY_LOGININFO_LOGINEMAIL = "KEY_LOGININFO_LOGINEMAIL";

    public final static String KEY_LOGININFO_NICKNAME = "KEY_LOGININFO_NICKNAME";

    public final static String KEY_LOGININFO_AVATORURL = "KEY_LOGININFO_AVATORURL";

    /**
     * 执行登入，绑定操作。
     * 
     * @param bundle
     */
    public void doLogin(Context context, Bundle bundle);

    /**
     * 执行登出操作。
     * @param bundle
     */
    public void doLogout(Context context, Bundle bundle);

    /**
     * 获取用户信息。
     * 
     * @param bundle
     */
    public Bundle getLoginInfo(Context context, Bundle bundle);
}
