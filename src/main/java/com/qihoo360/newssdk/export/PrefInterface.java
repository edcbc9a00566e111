package com.qihoo360.newssdk.export;

import android.content.Context;

/**
 * 定义SDK使用的配置文件相关接口
 */
public interface PrefInterface {

    /**
     * 设置一个字符串
     * 
     * @param context
     * @param key
     * @param value
     */
    public void setString(Context context, String key, String value, String preFileName);
    
    /**
     * 获得字符串
     * @param context
     * @param key
     * @param defValue
     */
    public String getString(Context context, String key, String defValue, String preFileName);
    
    /**
     * 获取布尔值
     * @param context
     * @param key
     * @param defValue
     * @param preFileName
     */
    public boolean getBoolean(Context context, String key, boolean defValue, String preFileName);

    /**
     * 设置布尔值
     * @param context
     * @param key
     * @param defValue
     * @param preFileName
     */
    public void setBoolean(Context context, String key, boolean defValue, String preFileName);
    
    /**
     * 设置整数值
     * @param context
     * @param key
     * @param defValue
     * @param preFileName
     */
    public void setInt(Context context, String key, int defValue, String preFileName);
    
    /**
     * 获得整数值
     * @param context
     * @param key
     * @param defValue
     * @param preFileName
     */
    public int getInt(Context context, String key, int defValue, String preFileName);
    
    /**
     * 设置长整数值
     * @param context
     * @param key
     * @param defValue
     * @param preFileName
     */
    public void setLong(Context context, String key, long defValue, String preFileName);
    
    /**
     * 获取长整数值
     * @param context
     * @param key
     * @param defValue
     * @param preFileName
     */
    public long getLong(Context context, String key, long defValue, String preFileName);
    
    /**
     * 设置浮点数值
     * @param context
     * @param key
     * @param defValue
     * @param preFileName
     */
    public void setFloat(Context context, String key, float defValue, String preFileName);
    
    /**
     * 获取浮点数值
     * @param context
     * @param key
     * @param defValue
     * @param preFileName
     */
    public float getFloat(Context context, String key, float defValue, String preFileName);
    
    /**
     * 遍历键
     * @param context
     */
    public String[] getKeys(Context context, String preFileName);
    
    /**
     * 删除一个Key.
     * @param context
     * @param preFileName
     * @param key
     */
    public void removeKey(Context context, String preFileName, String key);
}
