/*
 * Holds where a page sits in navigation (scene, referrer and root scene, each with a subscene)
 * plus stype, channel and url. fromItem copies everything except referSource and url from a
 * template and leaves those two null.
 */
package com.qihoo360.newssdk.request.report.dot;

import com.qihoo360.newssdk.template.BaseTemplate;

public class PageInfo {

	public int scene;
	public int subscene;
	public int referScene;
	public int referSubscene;
	public int rootScene;
	public int rootSubscene;
	public String stype;
	public String referSource;
	public String channel;
	public String url;

	public static PageInfo fromItem(BaseTemplate item) {
		PageInfo p = new PageInfo();
		p.scene = item.scene;
		p.subscene = item.subscene;
		p.referScene = item.referScene;
		p.referSubscene = item.referSubscene;
		p.rootScene = item.rootScene;
		p.rootSubscene = item.rootSubscene;
		p.stype = item.stype;
		p.channel = item.channel;
		return p;
	}
}
