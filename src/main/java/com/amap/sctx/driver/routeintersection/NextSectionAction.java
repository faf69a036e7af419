/*
 * Plain holder for one choice offered after an intersection: a type, an opaque payload and a
 * title, each stored and returned as given with no checks.
 */
package com.amap.sctx.driver.routeintersection;

/**
 * 路口之后可选的下一段动作
 */
public class NextSectionAction {
    private String type;
    private String payload;
    private String title;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
