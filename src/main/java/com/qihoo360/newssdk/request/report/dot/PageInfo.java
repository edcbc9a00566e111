package com.qihoo360.newssdk.request.report.dot;

import com.qihoo360.newssdk.template.BaseTemplate;

public class PageInfo {

	public int pageId;
	public int subPageId;
	public int referPageId;
	public int referSubPageId;
	public int location;
	public int pageType;
	public String source;
	public String referSource;

	/**
	 * item must be non-null. referSource is never set here and stays null.
	 */
	public static PageInfo fromItem(BaseTemplate item) {
		PageInfo p = new PageInfo();
		p.pageId = item.scene;
		p.subPageId = item.subscene;
		p.referPageId = item.referScene;
		p.referSubPageId = item.referSubscene;
		// location and pageType come from the root scene and subscene.
		p.location = item.rootScene;
		p.pageType = item.rootSubscene;
		p.source = item.stype;
		return p;
	}
}
