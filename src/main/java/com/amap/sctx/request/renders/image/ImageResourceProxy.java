package com.amap.sctx.request.renders.image;

/**
 * 导航图片资源代理：交给导航引擎，由其按需取图片资源
 */
public class ImageResourceProxy {
}
