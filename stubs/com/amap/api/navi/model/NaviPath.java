// Stand-in for the navigation engine's summary of a path: id, strategy, length and time.
package com.amap.api.navi.model;

public class NaviPath {
    private final AMapNaviPath path;

    public NaviPath(AMapNaviPath path) {
        this.path = path;
    }

    public long getPathId() {
        return path.getPathid();
    }

    public int getStrategy() {
        return path.getStrategy();
    }

    public int getAllLength() {
        return path.getAllLength();
    }

    public int getAllTime() {
        return path.getAllTime();
    }
}
