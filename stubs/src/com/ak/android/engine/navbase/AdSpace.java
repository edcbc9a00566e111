// Stand-in for the ad SDK's com.ak.android.engine.navbase.AdSpace:
// a plain stand-in with only the members the news SDK calls (an ad space id and the wanted count).
package com.ak.android.engine.navbase;

public class AdSpace {

    final String adSpaceId;
    int adNum;

    public AdSpace(String adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    /** Sizes are accepted and ignored: the stand-in returns whatever ads were put for the id. */
    public void addAdSize(int width, int height) {
    }

    /** At most this many ads are returned for the space; 0 or less means no limit. */
    public void setAdNum(int adNum) {
        this.adNum = adNum;
    }
}
