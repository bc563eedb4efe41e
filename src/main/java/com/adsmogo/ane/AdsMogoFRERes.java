/*
 * Caches drawable resource ids, looked up by name through a FREContext, in public static ints so
 * they can be read without a context. InitAdsMogo calls setResID before building any ad object.
 * The lookups run only while adsmogo_ad_close_h is still 0, so once it holds a nonzero id, later
 * calls return at once. The cached values are shared by every context in the process for as long
 * as the class stays loaded.
 */
package com.adsmogo.ane;

import com.adobe.fre.FREContext;

public class AdsMogoFRERes {
	/**
	 * Each field holds the id of the drawable with its own name; 0 means the lookup has not run
	 * yet.
	 */
	public static int adsmogo_ad_close_h=0;
	public static int adsmogo_ad_close=0;
	public static int adsmogo_btn_bg_left=0;
	public static int adsmogo_btn_bg_mid=0;
	public static int adsmogo_btn_bg_prs_left=0;
	public static int adsmogo_btn_bg_prs_mid=0;
	public static int adsmogo_btn_bg_prs_right=0;
	public static int adsmogo_btn_bg_right=0;
	public static int adsmogo_close=0;
	public static int adsmogo_close_h=0;
	public static int adsmogo_dialog_bg=0;
	public static int adsmogo_fill_bgb=0;
	public static int adsmogo_fill_bgw=0;
	public static int adsmogo_fullad_close=0;
	public static int progressbarbg=0;
	public static int tow_click_download_btn_320=0;
	public static int tow_click_download_btn_640=0;
	public static int tow_click_open_webview_btn_320=0;
	public static int tow_click_open_webview_btn_640=0;
	public static int webview_ad_bar_bgimg=0;
	public static int webview_bar_back=0;
	public static int webview_bar_back_grey=0;
	public static int webview_bar_bgimg=0;
	public static int webview_bar_bgimg_prs=0;
	public static int webview_bar_close=0;
	public static int webview_bar_next=0;
	public static int webview_bar_next_grey=0;
	public static int webview_bar_pause=0;
	public static int webview_bar_refresh=0;
	public static int webview_bar_share=0;
	
	public static void setResID(FREContext freContext){
		// The guard tests this one field only. If its lookup yields 0, every later call repeats
		// all the lookups.
		if (adsmogo_ad_close_h == 0) {
			
			// Each name is passed as "drawable." plus the field name to FREContext.getResourceId,
			// which turns the type-qualified name into the id of the resource packaged with the
			// extension.
			adsmogo_ad_close_h=freContext.getResourceId("drawable.adsmogo_ad_close_h");
			
			adsmogo_ad_close=freContext.getResourceId("drawable.adsmogo_ad_close");
			
			adsmogo_ad_close=freContext.getResourceId("drawable.adsmogo_ad_close");
			
			adsmogo_ad_close_h=freContext.getResourceId("drawable.adsmogo_ad_close_h");
			
			adsmogo_btn_bg_left=freContext.getResourceId("drawable.adsmogo_btn_bg_left");
			
			adsmogo_btn_bg_mid=freContext.getResourceId("drawable.adsmogo_btn_bg_mid");
			
			adsmogo_btn_bg_prs_left=freContext.getResourceId("drawable.adsmogo_btn_bg_prs_left");
			
			adsmogo_btn_bg_prs_mid=freContext.getResourceId("drawable.adsmogo_btn_bg_prs_mid");
			
			adsmogo_btn_bg_prs_right=freContext.getResourceId("drawable.adsmogo_btn_bg_prs_right");
			
			adsmogo_btn_bg_right=freContext.getResourceId("drawable.adsmogo_btn_bg_right");
			
			adsmogo_close=freContext.getResourceId("drawable.adsmogo_close");
			
			adsmogo_close_h=freContext.getResourceId("drawable.adsmogo_close_h");
			
			adsmogo_dialog_bg=freContext.getResourceId("drawable.adsmogo_dialog_bg");
			
			adsmogo_fill_bgb=freContext.getResourceId("drawable.adsmogo_fill_bgb");
			
			adsmogo_fill_bgw=freContext.getResourceId("drawable.adsmogo_fill_bgw");
			
			adsmogo_fullad_close=freContext.getResourceId("drawable.adsmogo_fullad_close");
			
			progressbarbg=freContext.getResourceId("drawable.progressbarbg");
			
			tow_click_download_btn_320=freContext.getResourceId("drawable.tow_click_download_btn_320");
			
			tow_click_download_btn_640=freContext.getResourceId("drawable.tow_click_download_btn_640");
			
			tow_click_open_webview_btn_320=freContext.getResourceId("drawable.tow_click_open_webview_btn_320");
			
			tow_click_open_webview_btn_640=freContext.getResourceId("drawable.tow_click_open_webview_btn_640");
			
			webview_ad_bar_bgimg=freContext.getResourceId("drawable.webview_ad_bar_bgimg");
			
			webview_bar_back=freContext.getResourceId("drawable.webview_bar_back");
			
			webview_bar_back_grey=freContext.getResourceId("drawable.webview_bar_back_grey");
			
			webview_bar_bgimg=freContext.getResourceId("drawable.webview_bar_bgimg");
						
			webview_bar_bgimg_prs=freContext.getResourceId("drawable.webview_bar_bgimg_prs");
			
			webview_bar_close=freContext.getResourceId("drawable.webview_bar_close");
			
			webview_bar_next=freContext.getResourceId("drawable.webview_bar_next");
			
			webview_bar_next_grey=freContext.getResourceId("drawable.webview_bar_next_grey");
			
			webview_bar_pause=freContext.getResourceId("drawable.webview_bar_pause");
			
			webview_bar_refresh=freContext.getResourceId("drawable.webview_bar_refresh");
			
			// After this last lookup all fields are set, and a second context reuses them without
			// looking anything up.
			webview_bar_share=freContext.getResourceId("drawable.webview_bar_share");
		}
	}
}
