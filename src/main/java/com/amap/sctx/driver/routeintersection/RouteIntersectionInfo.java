/*
 * Bundles what an intersection switch needs: the current link, the list of possible next actions,
 * and the index of the default action in that list. isValid starts true and defActionIdx starts at
 * -1. Nothing here checks the index against the size of nextActions, so readers must bounds-check
 * before indexing.
 */
package com.amap.sctx.driver.routeintersection;

import java.util.List;

/**
 * 路口切换信息：当前路段、可选的下一段动作及默认动作下标
 */
public class RouteIntersectionInfo {
    /**
     * A parsed info is valid. The controller replaces it with one marked invalid once the driver
     * has left the intersection.
     */
    public boolean isValid = true;
    private CurrentLinkInfo currLoc;
    private List<NextSectionAction> nextActions;
    private int defActionIdx = -1; // 默认动作下标，-1 表示没有

    public CurrentLinkInfo getCurrLoc() {
        return currLoc;
    }

    public void setCurrLoc(CurrentLinkInfo currLoc) {
        this.currLoc = currLoc;
    }

    public List<NextSectionAction> getNextActions() {
        return nextActions;
    }

    public void setNextActions(List<NextSectionAction> nextActions) {
        this.nextActions = nextActions;
    }

    public int getDefActionIdx() {
        return defActionIdx;
    }

    public void setDefActionIdx(int defActionIdx) {
        this.defActionIdx = defActionIdx;
    }
}
