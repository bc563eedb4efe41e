/*
 * Plain holder of per-format settings for the banner, full-screen and video ad platforms: a type
 * number, the SDK and API adapter class names, and preload flags. Only the server-to-server
 * adapter has a default class name.
 */
package com.adsmogo.model;

// 广告平台信息
public class PlatformInfo {
    public int bannerPlatformType = 0, fullPlatformType = 0, videoPlatformType = 0;

    // 广告的adapter
    public String bannerSdkAdapterClass = "";
    public String bannerApiAdapterClass = "";
    public String fullSdkAdapterClass = "";
    public String fullApiAdapterClass = "";
    public String videoSdkAdapterClass = "";
    public String videoApiAdapterClass = "";
    public String s2sApiAdapterClass = "com.adsmogo.adapters.api.AdsMogoS2sAdapter";
    // 全屏是否支持预加载
    public int fullSupportLoad = 0;
    // 视频是否支持预加载
    public int videoSupportLoad = 0;
}
