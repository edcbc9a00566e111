/*
 * Reads the SDK's build-time settings, each stored as a fixed "name#value" literal inside its
 * getter. Every getter passes its literal to one of three private parsers, and each parser keeps
 * only the text after the last '#'. The string parser returns that text unchanged, so
 * "defined_tt_partener#" yields an empty string rather than null. The int parser turns empty or
 * unparsable text into 0. The boolean parser turns empty text into null, so its getters have three
 * possible results: true, false or null.
 */
package com.qihoo360.newssdk.env.constant;

import android.text.TextUtils;

/**
 * 获取一些全局配置数据
 */
public class SdkConfig {
    
    /**
     * 是否开放接入模式。
     */
    public final static Boolean isOpenSdkMode(){
        // The text after '#' is "true", so this returns Boolean.TRUE.
        return getConfigBoolean("defined_open_sdk_mode#true");
    }
    
    /**
     * 应用ID
     */
    public final static String getAppId(){
        return getConfigString("defined_app_id#YOUR_APP_ID");
    }
    
    /**
     * 应用Key
     */
    public final static String getAppKey(){
        return getConfigString("defined_app_key#YOUR_APP_KEY");
    }
    
    /**
     * 应用secret
     */
    public final static String getAppSecret(){
        return getConfigString("defined_app_secret#YOUR_APP_SECRET");
    }
    
    /**
     * 产品ID
     */
    public final static String getProduct(){
        return getConfigString("defined_product#news_sdk");
    }
    
    /**
     * tt接入号（合作方号码）
     */
    public final static String getTtPartner(){
        // Nothing follows the '#', so this returns "" and not null.
        return getConfigString("defined_tt_partener#");
    }
    
    /**
     * tt接入使用的安全key
     */
    public final static String getTtSecretKey(){
        return getConfigString("defined_tt_secret_key#");
    }

    /**
     * 应用信息页面所用的场景
     */
    public final static int getAppInfoPageScene(){
        // The value part is empty, so getConfigInt returns 0.
        return getConfigInt("defined_app_info_page_scene#");
    }

    /**
     * 应用信息页面所用二级场景
     */
    public final static int getAppInfoPageSubscene(){
        return getConfigInt("defined_app_info_page_subscene#");
    }

    public final static int getVideoInfoPageScene(){
        return getConfigInt("defined_video_info_page_scene#");
    }

    public final static int getVideoInfoPageSubsceneNews(){
        return getConfigInt("defined_video_info_page_subscene_news#");
    }

    public final static int getVideoInfoPageSubsceneAd(){
        return getConfigInt("defined_video_info_page_subscene_ad#");
    }

    public final static int getNewsInfoPageScene(){
        return getConfigInt("defined_news_info_page_scene#");
    }

    public final static int getNewsInfoPageSubsceneNews(){
        return getConfigInt("defined_news_info_page_subscene_news#");
    }

    public final static int getNewsInfoPageSubsceneAd(){
        return getConfigInt("defined_news_info_page_subscene_ad#");
    }

    public final static Boolean isDebug(){
        // The value part is empty, so this returns null, not false; a caller has to check for null
        // before unboxing it to boolean.
        return getConfigBoolean("defined_debug#");
    }

    public final static Boolean isTestEnv(){
        return getConfigBoolean("defined_test_env#");
    }

    public final static Boolean isDemoMode(){
        return getConfigBoolean("defined_demo_mode#");
    }

    /**
     * 是否支持Native Web特性。
     */
    public final static Boolean isSupportNativeWeb(){
        return getConfigBoolean("defined_support_nativeweb#");
    }

    /**
     * 是否支持自定义mvad的下载方式。
     */
    public final static Boolean isSupportCustomMvadDownload(){
        return getConfigBoolean("defined_support_custom_mvad_download#");
    }

    /**
     * 是否禁用云端策略。
     */
    public final static Boolean isDisableCloudPolicy(){
        return getConfigBoolean("defined_disable_cloud_policy#");
    }
    
    /**
     * 获取配置的字符串（"#"之后的部分）
     */
    private final static String getConfigString(String key){
        // The value is taken after the last '#'. For "defined_product#news_sdk" the '#' is at
        // index 15, and substring(16) gives "news_sdk".
        final int pos = key.lastIndexOf("#");
        // pos > 0 demands a '#' that is not the first character. A key with no '#', or one that
        // starts with '#', returns null.
        if(pos > 0){
            return key.substring(pos+1);
        }
        return null;
    }
    
    /**
     * 获取配置的数值，无值或解析失败时为0
     */
    private final static int getConfigInt(String key){
        // The catch turns a NumberFormatException into 0. That covers non-numeric text such as
        // "12a" and out-of-range text such as "3000000000".
        try{
            final int pos = key.lastIndexOf("#");
            if(pos <= 0){
                return 0;
            }
            String value = key.substring(pos+1);
            if(TextUtils.isEmpty(value)){
                return 0;
            }
            return Integer.valueOf(value);
        }catch(Exception e){
            
        }
        return 0;
    }
    
    /**
     * 获取配置的布尔值，无值或解析失败时为null
     */
    private final static Boolean getConfigBoolean(String key){
        try{
            final int pos = key.lastIndexOf("#");
            if(pos <= 0){
                return null;
            }
            String value = key.substring(pos+1);
            if(TextUtils.isEmpty(value)){
                return null;
            }
            // Boolean.valueOf returns true only for "true", with any letter case. Any other
            // non-empty text, such as "yes" or "1", gives false and not null.
            return Boolean.valueOf(value);
        }catch(Exception e){
            
        }
        return null;
    }
}
