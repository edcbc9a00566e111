package com.qihoo360.newssdk.control;

/**
 * View内部请求展示新闻的监听接口
 *
 */
public interface InViewNewsListener {
	
	/**
	 * 用于监听展示新闻的设置方法
	 * @param task_id       对应新闻的id
	 * @param news_json_str 对应新闻的json字符串
	 * @return              返回值为是否响应展示的情况
	 */
	boolean showNews(long task_id, String news_json_str);
}
