/*
 * Exposes the ad SDK to ActionScript through four native functions that share one context
 * instance. Init creates a banner, interstitial or video ad object and stores it in a field, and
 * setAdsMogoListener attaches callbacks that send SDK events back as status events. Show displays
 * the stored object, and hidden hides the banner. The type string in the first argument picks
 * which stored object a call acts on, so init must run for a type before the listener or show call
 * for that type can return true. Every function returns an FREObject boolean for success, or null
 * when even that cannot be built.
 */
package com.adsmogo.ane;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.adsmogo.interstitial.AdsMogoInterstitial;
import com.adsmogo.interstitial.AdsMogoInterstitialListener;
import com.adsmogo.interstitial.AdsMogoVideoListener;

import java.util.HashMap;
import java.util.Map;

public class AdsMogoFREContext extends FREContext {

	private static final String TAG = "AdsMogo";

	/**
	 * These are the function names registered in getFunctions, and ActionScript calls the native
	 * functions by these exact strings.
	 */
	private static final String INIT_ADSMOGO = "com.adsmogo.initAdsMogo";

	private static final String SETADSMOGOLISTENER = "com.adsmogo.setAdsMogoListener";

	private static final String SHOWADSMOGOVIEW = "com.adsmogo.showAdsMogoView";

	private static final String HIDDENADSMOGOVIEW = "com.adsmogo.hiddenAdsMogoView";
	
	// ad type

	private static final String TYPE_BANNER = "com.adsmogo.banner";

	/**
	 * These type strings are not function names but values of args[0] that choose banner,
	 * interstitial or video. Matching is exact and case sensitive, so "com.adsmogo.interstitial"
	 * matches nothing.
	 */
	private static final String TYPE_INTERSTITIAL = "com.adsmogo.Interstitial";
	
	private static final String TYPE_VIDEO = "com.adsmogo.video";
	
	

	/**
	 * The ad objects are built by InitAdsMogo and read by the other functions. Each stays null
	 * until its type is initialized, and a later init of the same type replaces the reference.
	 */
	private AdsMogoInterstitial adsMogoInterstitial;
	
	/**
	 * The video ad uses the same SDK class as the interstitial, but it is built with an extra
	 * layout and shown with showVideoAD.
	 */
	private AdsMogoInterstitial adsMogoVideo;

	private AdsMogoLayout adsMogoLayoutCode;

	/**
	 * These are the values of args[2] for a banner show. Any other value is accepted but leaves
	 * the params' default gravity and sets no margin.
	 */
	private static final int GRAVITY_TOP = 0;

	private static final int GRAVITY_BOTTOM = 1;

	/**
	 * Does no cleanup: the stored ad objects and any banner already added to the activity are left
	 * untouched.
	 */
	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Each call builds a fresh map and fresh function objects. They are all inner classes, so
		// they share this context's ad fields.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put(INIT_ADSMOGO, new InitAdsMogo());
		functionMap.put(SHOWADSMOGOVIEW, new ShowAdsMogoView());
		functionMap.put(SETADSMOGOLISTENER, new SetAdsMogoListener());
		functionMap.put(HIDDENADSMOGOVIEW, new HiddenAdsMogoView());
		return functionMap;
	}

	/**
	 * Creates the ad object for the type in args[0] (banner, interstitial or video).
	 * args[1] is the mogo id [String], args[2] a flag passed to the SDK constructor [Boolean];
	 * a banner may also take width and height as args[3] and args[4] [int].
	 */
	class InitAdsMogo implements FREFunction {

		@Override
		public FREObject call(FREContext freContext, FREObject[] args) {
			// Fills the drawable ids in AdsMogoFRERes before any ad object is built here. Only the
			// first successful call actually does the lookups.
			AdsMogoFRERes.setResID(freContext);
			boolean flag = false;
			FREObject result = null;
			// With no arguments nothing is created and false is returned.
			if (args.length > 0) {
				try {
					String type = args[0].getAsString();
					if (type.equals(TYPE_BANNER)) {
						String appId = args[1].getAsString();
						boolean location = args[2].getAsBool();
						// Only argument counts of 3 or 5 select a banner constructor; any other
						// count fails.
						if (args.length == 3) {
							adsMogoLayoutCode = new AdsMogoLayout(
									freContext.getActivity(), appId, location);
						} else if (args.length == 5) {
							// For example, the five arguments (type, id, true, 320, 50) pass width
							// 320 and height 50 to the sized constructor.
							int width = args[3].getAsInt();
							int height = args[4].getAsInt();
							adsMogoLayoutCode = new AdsMogoLayout(
									freContext.getActivity(), appId, width,
									height, location);
						} else {
							// This is caught by the IllegalStateException handler below, so a
							// wrong count is logged and the call returns false.
							throw new IllegalStateException("a banner takes 3 or 5 arguments");
						}
						Log.i(TAG, "初始化AdsMogoView成功！");
					} else if (type.equals(TYPE_INTERSTITIAL)) {
						String appId = args[1].getAsString();
						boolean location = args[2].getAsBool();
						adsMogoInterstitial = new AdsMogoInterstitial(
								freContext.getActivity(), appId, location);
						Log.i(TAG, "初始化AdsMogoInterstitial成功！");
					} else if (type.equals(TYPE_VIDEO)) {
						// A new, unattached layout is made for each video init and handed to the
						// SDK constructor; nothing here adds it to the screen.
						LinearLayout videoLayout = new LinearLayout(freContext.getActivity());
						String appId = args[1].getAsString();
						boolean location = args[2].getAsBool();
						adsMogoVideo = new AdsMogoInterstitial(
								freContext.getActivity(), appId, location, videoLayout);
						Log.i(TAG, "初始化AdsMogoVideo成功！");
					}
					// Reached only when no read or constructor above threw; any caught exception
					// leaves flag false.
					flag = true;
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e(TAG, "初始化失败:" + e.getMessage());
				} catch (FRETypeMismatchException e) {
					e.printStackTrace();
					Log.e(TAG, "初始化失败:" + e.getMessage());
				} catch (FREInvalidObjectException e) {
					e.printStackTrace();
					Log.e(TAG, "初始化失败:" + e.getMessage());
				} catch (FREWrongThreadException e) {
					e.printStackTrace();
					Log.e(TAG, "初始化失败:" + e.getMessage());
				}
			}
			try {
				// If the boolean cannot be wrapped, null is returned instead of a result object.
				result = FREObject.newObject(flag);
			} catch (FREWrongThreadException e) {
				e.printStackTrace();
				Log.e(TAG, "初始化,返回result结果失败:" + e.getMessage());
			}
			return result;
		}

	}

	/**
	 * Registers a listener for the ad type in args[0] [String] that forwards
	 * the SDK callbacks as status events.
	 */
	class SetAdsMogoListener implements FREFunction {

		/**
		 * This field is set on every call and read by the listeners when a callback fires. So all
		 * listeners dispatch through the context of the latest call.
		 */
		private FREContext context;
		
		@Override
		public FREObject call(FREContext freContext, FREObject[] args) {
			
			boolean flag = false;
			FREObject result = null;
			this.context = freContext;
			if (args.length > 0) {
				try {
					final String type = args[0].getAsString();
					if (type.equals(TYPE_INTERSTITIAL)) {
						// Attaching needs the ad object from an earlier init of this type. If it
						// is null, nothing is registered and false is returned.
						if (adsMogoInterstitial != null) {
							adsMogoInterstitial
									.setAdsMogoInterstitialListener(new AdsMogoInterstitialListener() {

										@Override
										public int onInterstitialSucceed(
												String adName) {
											// Each callback becomes a status event whose code is
											// the callback name and whose level is the ad name, or
											// an empty string when the callback has none.
											context.dispatchStatusEventAsync(
													"onInterstitialSucceed",
													adName);
											// The returned values are fixed here. Because the
											// event is dispatched asynchronously, the ActionScript
											// handler cannot change what the SDK gets back.
											return 15;
										}

										@Override
										public void onInterstitialStartReady(
												String adName) {
											context.dispatchStatusEventAsync("onInterstitialStartReady", adName);
										}

										@Override
										public void onInterstitialReadyed(
												String adName) {
											context.dispatchStatusEventAsync(
													"onInterstitialReadyed",
													adName);
										}

										@Override
										public View onInterstitialGetView() {
											context.dispatchStatusEventAsync(
													"onInterstitialGetView",
													"");
											return null;
										}

										@Override
										public int onInterstitialFailed() {
											context.dispatchStatusEventAsync(
													"onInterstitialFailed", "");
											return 15;
										}

										@Override
										public boolean onInterstitialCloseAd() {
											context.dispatchStatusEventAsync(
													"onInterstitialCloseAd", "");
											return false;
										}

										@Override
										public void onInterstitialClickAd(
												String adName) {
											context.dispatchStatusEventAsync(
													"onInterstitialClickAd",
													adName);
										}

										@Override
										public void onInterstitialRealClickAd(
												String adName) {
											context.dispatchStatusEventAsync(
													"onInterstitialRealClickAd",
													adName);
										}
									});
							flag = true;
						}
					} else if (type.equals(TYPE_VIDEO)) {
						if (adsMogoVideo != null) {
							adsMogoVideo
									.setAdsMogoVideoListener(new AdsMogoVideoListener() {
										
										@Override
										public int onVideoError() {
											context.dispatchStatusEventAsync(
													"onVideoError",
													"");
											return 15;
										}
										
										@Override
										public void onVideoClickAd(String adName) {
											context.dispatchStatusEventAsync(
													"onVideoClickAd",
													adName);
										}
										
										@Override
										public int OnVideoPlay(String adName) {
											// OnVideoPlay and OnVideoEnd keep their capital O in
											// the event code, so ActionScript must listen for them
											// with that spelling.
											context.dispatchStatusEventAsync(
													"OnVideoPlay",
													adName);
											return 15;
										}
										
										@Override
										public void OnVideoEnd() {
											context.dispatchStatusEventAsync(
													"OnVideoEnd",
													"");
										}

										@Override
										public void onVideoLoadingFinished(
												String adName) {
											context.dispatchStatusEventAsync(
													"onVideoLoadingFinished",
													adName);
										}

										@Override
										public void onVideoRealClickAd(
												String adName) {
											context.dispatchStatusEventAsync(
													"onVideoRealClickAd",
													adName);
										}

										@Override
										public void onVideoStartLoading(
												String adName) {
											context.dispatchStatusEventAsync(
													"onVideoStartLoading",
													adName);
										}
										
										
									});
							flag = true;
						}
					} else if (type.equals(TYPE_BANNER)) {
						if (adsMogoLayoutCode != null) {
							adsMogoLayoutCode
									.setAdsMogoListener(new AdsMogoListener() {

										@Override
										public void onRequestAd(String adName) {
											context.dispatchStatusEventAsync(
													"onRequestAd", adName);
										}

										@Override
										public void onReceiveAd(
												ViewGroup adView, String adName) {
											// The ad view passed in is not used; only the name
											// reaches ActionScript.
											context.dispatchStatusEventAsync(
													"onReceiveAd", adName);
										}

										@Override
										public void onRealClickAd() {
											context.dispatchStatusEventAsync(
													"onRealClickAd", "");
										}

										@Override
										public void onFailedReceiveAd() {
											context.dispatchStatusEventAsync(
													"onFailedReceiveAd", "");
										}

										@Override
										public void onCloseMogoDialog() {
											context.dispatchStatusEventAsync(
													"onCloseMogoDialog", "");
										}

										@Override
										public boolean onCloseAd() {
											context.dispatchStatusEventAsync(
													"onCloseAd", "");
											return false;
										}

										@Override
										public void onClickAd(String adName) {
											context.dispatchStatusEventAsync(
													"onClickAd", adName);
										}

										@Override
										public Class<? extends AdsMogoAdapter> getCustomEvemtPlatformAdapterClass(
												AdsMogoCustomEventPlatformEnum enumIndex) {
											return null;
										}
									});
							flag = true;
						}
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (FRETypeMismatchException e) {
					e.printStackTrace();
				} catch (FREInvalidObjectException e) {
					e.printStackTrace();
				} catch (FREWrongThreadException e) {
					e.printStackTrace();
				}
			}
			try {
				result = FREObject.newObject(flag);
			} catch (FREWrongThreadException e) {
				e.printStackTrace();
				Log.e(TAG, "初始化setAdsMogoInterstitialListener,返回result结果失败:"
						+ e.getMessage());
			}
			return result;
		}

	}

	/**
	 * Shows the ad of the type in args[0] [String]. For a banner, args[1] is the
	 * margin [int] and args[2] the gravity [int] (0 top, 1 bottom).
	 */
	class ShowAdsMogoView implements FREFunction {

		@Override
		public FREObject call(FREContext freContext, FREObject[] args) {
			boolean flag = false;
			FREObject result = null;
			if (args.length > 0) {
				try {
					String type = args[0].getAsString();
					if (type.equals(TYPE_INTERSTITIAL)) {
						// The interstitial is shown only when getInterstitialAdStart reports true.
						// Otherwise a short toast appears and false is returned.
						if (adsMogoInterstitial != null
								&& adsMogoInterstitial.getInterstitialAdStart()) {
							adsMogoInterstitial.showInterstitialAD();
							flag = true;
						} else {
							Toast.makeText(freContext.getActivity(),
									"全屏广告尚未准备完毕！", Toast.LENGTH_SHORT).show();
						}
					} else if (type.equals(TYPE_VIDEO)) {
						// The video ad is gated by the same getInterstitialAdStart check before
						// showVideoAD.
						if (adsMogoVideo != null
								&& adsMogoVideo.getInterstitialAdStart()) {
							adsMogoVideo.showVideoAD();
							flag = true;
						} else {
							Toast.makeText(freContext.getActivity(),
									"视频广告尚未准备完毕！", Toast.LENGTH_SHORT).show();
						}
					} else if (type.equals(TYPE_BANNER)) {
						
						// Margin and gravity are read before the null check. A non-int value
						// throws FRETypeMismatchException, which is caught below, and the call
						// returns false.
						int margin = args[1].getAsInt();
						
						int gravity = args[2].getAsInt();
						if (adsMogoLayoutCode != null) {
							// For example, margin 20 with gravity 1 gives bottomMargin 20 and
							// CENTER_HORIZONTAL|BOTTOM, which centres the banner 20 pixels above
							// the bottom edge.
							FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.WRAP_CONTENT,
									FrameLayout.LayoutParams.WRAP_CONTENT);
							if (gravity == GRAVITY_TOP) {
								layoutParams.topMargin = margin;
								layoutParams.gravity = Gravity.CENTER_HORIZONTAL
										| Gravity.TOP;
							} else if (gravity == GRAVITY_BOTTOM) {
								layoutParams.bottomMargin = margin;
								layoutParams.gravity = Gravity.CENTER_HORIZONTAL
										| Gravity.BOTTOM;
							}
							// Undoes an earlier HiddenAdsMogoView, which only sets GONE.
							adsMogoLayoutCode.setVisibility(View.VISIBLE);
							// The banner is added on top of the existing content as an extra
							// content view, positioned by the params above; a banner shown
							// before is first taken from its old place.
							if (adsMogoLayoutCode.getParent() != null) {
								((ViewGroup) adsMogoLayoutCode.getParent()).removeView(adsMogoLayoutCode);
							}
							freContext.getActivity().addContentView(
									adsMogoLayoutCode, layoutParams);
							flag = true;
							Log.i(TAG, "设置AdsMogoView显示位于顶部成功！");
						} else {
							Log.i(TAG, "adsMogoLayoutCode为NULL不能设置位置！");
						}
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (FRETypeMismatchException e) {
					e.printStackTrace();
				} catch (FREInvalidObjectException e) {
					e.printStackTrace();
				} catch (FREWrongThreadException e) {
					e.printStackTrace();
				}
			}
			try {
				result = FREObject.newObject(flag);
			} catch (FREWrongThreadException e) {
				e.printStackTrace();
				Log.e(TAG, "初始化AdsMogoView,返回result结果失败:" + e.getMessage());
			}
			return result;
		}

	}

	/**
	 * Hides the banner view; takes no arguments.
	 */
	class HiddenAdsMogoView implements FREFunction {

		@Override
		public FREObject call(FREContext freContext, FREObject[] args) {
			boolean flag = false;
			FREObject result = null;
			// The arguments are ignored and only the banner is affected. The view stays attached,
			// so a later show makes it visible again and re-adds it at the new position.
			if (adsMogoLayoutCode != null) {
				adsMogoLayoutCode.setVisibility(View.GONE);
				flag = true;
				Log.i(TAG, "设置AdsMogoView隐藏成功！");
			} else {
				Log.i(TAG, "adsMogoLayoutCode为NULL不能设置位置！");
			}
			try {
				result = FREObject.newObject(flag);
			} catch (FREWrongThreadException e) {
				e.printStackTrace();
				Log.e(TAG, "初始化AdsMogoView,返回result结果失败:" + e.getMessage());
			}
			return result;
		}

	}

}
