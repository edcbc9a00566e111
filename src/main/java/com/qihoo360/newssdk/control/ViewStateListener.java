package com.qihoo360.newssdk.control;

/**
 * 用于传递视图状态控制的接口
 *
 */
public interface ViewStateListener {
	
	/**
	 * 通知是否强制隐藏忽略按钮
	 * @param hideIgnoreButton
	 */
	public void forceHideIgnoreButtonNotify(boolean hideIgnoreButton);
	
	/**
	 * 通知是否强制跳转视频详情页
	 * @param concentric
	 */
	public void forceJumpVideoDetailNotify(boolean concentric);
	
	/**
	 * 通知是否强制置顶显示
	 * @param concentric
	 */
	public void forceShowOnTopNotify(boolean concentric);
	
	/**
     * 控制是否铺满显示
     * @param concentric
     */
	public void forceShowFullscreenNotify(boolean concentric);
	
	/**
     * 控制无图模式的接口
     * @param enable
     */
	public void enableNoImageModeNotify(boolean enable);
}
