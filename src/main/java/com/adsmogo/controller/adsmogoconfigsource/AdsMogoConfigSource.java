/*
 * Loads ad configuration through a chain of sources once the network is confirmed connected.
 * refreshConfig checks that the config interface still holds a live activity, then starts a
 * network check with this object as delegate. On success, a RefreshConfigRunnable is scheduled
 * with no delay on the interface's scheduler. The runnable builds RAM, ROM, service and
 * offline-file sources (fast or normal variants), links them through nextConfigSource and starts
 * the RAM source. If the config center's data list is then non-empty, it signals readiness and
 * posts an update to the interface's handler.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import android.app.Activity;
import android.os.Handler;

import com.adsmogo.controller.adsmogoconfigsource.adsmogoconfigfast.AdsMogoConfigRamSourceFast;
import com.adsmogo.controller.adsmogoconfigsource.adsmogoconfigfast.AdsMogoConfigRomSourceFast;
import com.adsmogo.controller.adsmogoconfigsource.adsmogoconfigfast.AdsMogoConfigServiceSourceFast;
import com.adsmogo.controller.adsmogoconfigsource.adsmogoconfignormal.AdsMogoConfigRamSourceNormal;
import com.adsmogo.controller.adsmogoconfigsource.adsmogoconfignormal.AdsMogoConfigRomSourceNormal;
import com.adsmogo.controller.adsmogoconfigsource.adsmogoconfignormal.AdsMogoConfigServiceSourceNormal;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.util.AdsMogoNetwork;
import com.adsmogo.util.AdsMogoScheduledExecutorService;
import com.adsmogo.util.AdsMogoUpDate;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class AdsMogoConfigSource implements AdsMogoNetwork.NetworkJudgeDelegate {

	/**
	 * Next source in the chain, assigned only by RefreshConfigRunnable; it stays null on the
	 * offline-file source, which ends the chain.
	 */
	public AdsMogoConfigSource nextConfigSource;
	/**
	 * The chain fields hold the links built by the latest run; each run replaces them with new
	 * instances rather than reusing earlier ones.
	 */
	AdsMogoConfigSource configRamSourceFast ;
	AdsMogoConfigSource configRomSourceFast ;
	AdsMogoConfigSource configServiceSourceFast ;

	AdsMogoConfigSource configRamSourceNormal ;
	AdsMogoConfigSource configRomSourceNormal ;
	AdsMogoConfigSource configServiceSourceNormal ;
	
	AdsMogoConfigSource configSourceOfflineFile ;
	protected AdsMogoConfigInterface adsMogoConfigInterface;

	public AdsMogoConfigSource(AdsMogoConfigInterface adsMogoConfigInterface) {
		this.adsMogoConfigInterface = adsMogoConfigInterface;
	}


	/**
	 * Does not load anything itself: it returns early, with a log line, when the interface, its
	 * activity reference or the activity is gone, and otherwise defers the load to
	 * NetworkConnectedSuccess.
	 */
	public void refreshConfig(){
		if (adsMogoConfigInterface != null) {
			WeakReference<Activity> weakReference = adsMogoConfigInterface
					.getActivityReference();
			if (weakReference == null) {
				L.e("AdsMOGO SDK", "weakReference is null");
				return;
			}
			Activity activity = weakReference.get();
			if (activity == null) {
				L.e("AdsMOGO SDK", "activity is null");
				return;
			}
			// A fresh AdsMogoNetwork is created on every call, with this instance passed as the
			// delegate.
			AdsMogoNetwork mogoNetwork = new AdsMogoNetwork();
			mogoNetwork.startNetworkJudge(this,activity);
			return;
		}
		L.e("AdsMOGO SDK", "adsMogoConfigInterface is null");
	}
	
	/**
	 * 网络是连接状态成功
	 */
	@Override
	public void NetworkConnectedSuccess() {
		// A zero delay runs the refresh as soon as the scheduler is free, so the chain runs on the
		// scheduler's thread instead of the network callback's.
		AdsMogoScheduledExecutorService scheduler = adsMogoConfigInterface.getScheduler();
		if (scheduler == null) {
			L.e("AdsMOGO SDK", "scheduler is null");
			return;
		}
		scheduler.schedule(
				new RefreshConfigRunnable(), 0, TimeUnit.SECONDS);
	}

	/**
	 * Inner class, so it reads the outer adsMogoConfigInterface and writes the outer chain fields
	 * directly.
	 */
	class RefreshConfigRunnable implements Runnable {

		@Override
		public void run() {
			if (adsMogoConfigInterface == null) {
				L.e("AdsMOGO SDK", "AdsMogoConfigSource refreshConfig adsMogoConfigInterface is null");
				return;
			}
			AdsMogoConfigCenter configCenter = adsMogoConfigInterface
					.getAdsMogoConfigCenter();// 获取全局配置
			if (configCenter == null) {
				L.e("AdsMOGO SDK", "configCenter is null");
				return;
			}
			// Express mode selects the Fast variants; both branches end the chain with the same
			// offline-file source.
			if (configCenter.isExpressMode()) {
				L.i("AdsMOGO SDK", "ad is expressModel");

				configRamSourceFast = new AdsMogoConfigRamSourceFast(adsMogoConfigInterface);
				
				configRomSourceFast = new AdsMogoConfigRomSourceFast(adsMogoConfigInterface);

				configServiceSourceFast = new AdsMogoConfigServiceSourceFast(adsMogoConfigInterface);
				configSourceOfflineFile = new AdsMogoConfigSourceOfflineFile(adsMogoConfigInterface);
//带着数据链表走
				configRamSourceFast.nextConfigSource = configRomSourceFast;
				configRomSourceFast.nextConfigSource = configServiceSourceFast;
				configServiceSourceFast.nextConfigSource = configSourceOfflineFile;
				// The data list is read right after this call returns, so only data added to it
				// during the call counts toward the size check below.
				configRamSourceFast.refreshConfig();
				
			} else {
				L.i("AdsMOGO SDK", "ad not is expressModel");
				configRamSourceNormal = new AdsMogoConfigRamSourceNormal(adsMogoConfigInterface);
				configRomSourceNormal = new AdsMogoConfigRomSourceNormal(adsMogoConfigInterface);
				configServiceSourceNormal = new AdsMogoConfigServiceSourceNormal(adsMogoConfigInterface);
				configSourceOfflineFile = new AdsMogoConfigSourceOfflineFile(adsMogoConfigInterface);
//带着数据链表走
				configRamSourceNormal.nextConfigSource = configRomSourceNormal;
				configRomSourceNormal.nextConfigSource = configServiceSourceNormal;
				configServiceSourceNormal.nextConfigSource = configSourceOfflineFile;
				configRamSourceNormal.refreshConfig();
			}
			L.i("AdsMOGO SDK", "get config ok");
			L.i("AdsMOGO SDK", "configList size:"
					+ configCenter.adsMogoConfigDataList.size());
			// With an empty list, neither isReadyLoadAd nor the UI update happens.
			if (configCenter.adsMogoConfigDataList.size() > 0) {
				adsMogoConfigInterface.isReadyLoadAd();
				// 获取信息后移动到主线程进行广告更新
				try {
					// The update is posted to the interface's handler so AdsMogoUpDate runs on
					// that handler's thread; a null handler skips it even though isReadyLoadAd was
					// already called.
					Handler handler = adsMogoConfigInterface.getHandler();
					if (handler != null) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								AdsMogoUpDate upDate = new AdsMogoUpDate(adsMogoConfigInterface);
								upDate.upDate();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
}
