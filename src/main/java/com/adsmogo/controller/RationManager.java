/*
 * Picks which ad ration to try next from the freshest config data held by an AdsMogoConfigCenter.
 * The constructor, and every successful round, reloads the ration list, the adFirst type and the
 * click-optimize flag through initConfigData. getNextRation then builds a filtered working list
 * and returns the adFirst ration, a weighted random ration, or the next one by priority. Fields
 * such as activeRation, curPriority and the last weighted pick carry over between calls, so a
 * failed call (isSuccess false) continues from where the previous call stopped.
 */
package com.adsmogo.controller;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

/**
 * 
 * 获取adapter 的管理类。<br>
 */
public class RationManager {
	AdsMogoConfigCenter configCenter;
	AdsMogoConfigData configData;
	ArrayList<Ration> rationList = null;
	/**
	 * Ration type returned first after a success; it stays -1 until a config extra sets it.
	 */
	int adfType = -1;
	/**
	 * Highest priority already handed out in this round; priority selection takes the first ration
	 * above it.
	 */
	int curPriority = -1;
	Ration activeRation = null;
	int typeSize = 0;
	/**
	 * Type and priority of the last weighted pick; after a failure, the ration matching both is
	 * left out of the next working list.
	 */
	int lastWeightType = -1;
	int lastWeightPriority = -1;
	/**
	 * Type of the ration that was active at the last success while click optimizing; -1 means
	 * none.
	 */
	int clickOptimizeType;
	boolean isClickOptimize = false;
	ArrayList<Ration> tempRationList = null;

	public RationManager(AdsMogoConfigCenter configCenter) {
		if (configCenter != null) {
			this.configCenter = configCenter;
			initConfigData(configCenter);
		}
	}

	/**
	 * 初始化config data
	 * 
	 * @param configCenter
	 */
	private void initConfigData(AdsMogoConfigCenter configCenter) {
		if (configCenter != null
				&& configCenter.adsMogoConfigDataList != null) {
			this.configData = configCenter.adsMogoConfigDataList
					.getFreshConfigData(true);
			if (this.configData != null) {
				this.rationList = configData.getRationList();
				Extra extra = configData.getExtra();
				if (extra != null) {
					this.adfType = extra.adFirst;
					isClickOptimize = extra.improveClick == 1;
				}
				this.typeSize = getTypeGroupCount(this.rationList);
				this.clickOptimizeType = -1;
			}

		}
	}

	/**
	 * Counts distinct ration types by using the type as a map key; types 3, 3 and 7 give 2. Null
	 * entries are skipped, and a null list gives 0.
	 */
	private int getTypeGroupCount(ArrayList<Ration> rationList) {
		HashMap<String, String> typeGroup = new HashMap<String, String>();
		if (rationList != null) {
			for (Ration ration : rationList) {

				if (ration != null) {
					typeGroup.put(String.valueOf(ration.type), String.valueOf(ration.type));
				}

			}
		}

		return typeGroup.size();

	}

	public boolean isHaveValidRations() {
		boolean isHave = false;
		try {
			// True only when the current list holds at least one ration.
			if (this.rationList != null && this.rationList.size() > 0)
				return true;

		} catch (Exception e) {
			L.e("AdsMOGO SDK", "rationManager isHaveValidRations err:"+e);
		}

		return isHave;
	}

	/**
	 * 获取最新的渠道list，并获取按照权重或者优先级获取to burst的渠道Adapter。
	 * 
	 * @param isSuccess
	 *            当前的渠道是否失败。itrue:没有失败 false:失败
	 * @return
	 * @throws Exception
	 */
	public Ration getNextRation(boolean isSuccess) throws Exception {

		// A success starts a new round: the config is reloaded, and the priority and last-weight
		// markers go back to -1 so selection starts from the top again.
		if (isSuccess) {
			// 更新 最新的config data
			initConfigData(this.configCenter);

			if (this.configData != null) {

				this.rationList = configData.getRationList();
				Extra extra = configData.getExtra();
				if (extra != null) {
					this.adfType = extra.adFirst;
					isClickOptimize = extra.improveClick == 1;
				}

				if (this.rationList != null) {
					this.typeSize = getTypeGroupCount(rationList);
				}

			}

			lastWeightType = -1;
			lastWeightPriority = -1;
			curPriority = -1;
		}

		// The ration active at a success is remembered by type, and rations of that type are moved
		// behind all others in this round's working list.
		if (isClickOptimize && isSuccess && this.activeRation != null) {

			// 显示以前点击率高的渠道
			clickOptimizeType = this.activeRation.type;
		}

		int sumWeight = 0;
		ArrayList<Ration> clickOptimizeList = null;

		// temp list的作用是为了保持原始的rations list 不被修改。
		// 在获取temp list时，加入被过滤的一些渠道
		if (tempRationList != null && tempRationList.size() > 0) {
			tempRationList.clear();
		}
		// A new working list is built on each call, so the config's own list is never reordered or
		// shortened.
		tempRationList = new ArrayList<Ration>();

		// 剔除adFirst渠道，并做ratio分开计算
		Ration firstRation = null;
		if (rationList != null) {
			for (Ration ration : rationList) {

				int rationType = ration.type;
				int rationPriority = ration.priority;
				// adfist
				if (rationType == adfType) {
					// The adFirst ration is kept aside and never enters the working list or the
					// weight sum; if several rations share that type, the last one wins.
					firstRation = ration;
				} else {
					// if last fail not filter weight
					if (!isSuccess
							&& lastWeightType == rationType
							&& lastWeightPriority == rationPriority) {

					} else {
						// Rations of the click-optimized type are held back unless the list has a
						// single ration or a single type, where holding them back would leave
						// nothing to pick.
						if (clickOptimizeType == ration.type
								&& rationList.size() != 1 && typeSize != 1) {
							if (clickOptimizeList == null) {
								clickOptimizeList = new ArrayList<Ration>();
							}

							clickOptimizeList.add(ration);
						} else {

							// 加入temp list内
							tempRationList.add(ration);

							// 设置count count 就是获取剩余有效渠道计算的天平总权重数值。
							sumWeight = (int) (sumWeight + ration.weight);
						}

					}
				}

			}

		}

		// 把click list 的优化加入进AdapterList内。
		if (clickOptimizeList != null && clickOptimizeList.size() > 0) {

			// 设置优先级的level值，为了在命中click 渠道后，能在list内被遍历到。
			int lastPriority = 0;
			// Held-back rations get priorities just above the last working entry. If that entry
			// has priority 4 and two rations are held back, they become 5 and 6, so priority
			// selection reaches them after the rest. The new priority is set on the Ration objects
			// themselves.
			int tempListSize = tempRationList.size();
			if (tempListSize > 0) {
				lastPriority = tempRationList.get(tempListSize - 1).priority;
			}
			for (Ration ration : clickOptimizeList) {
				lastPriority += 1;
				ration.priority = lastPriority;
				tempRationList.add(ration);
			}

			clickOptimizeList.clear();
		}

		// 计算并获取出burst的Ration对象
		if (tempRationList.size() < 1) {
			// With nothing to pick and no adFirst ration, null tells the caller that no ration is
			// left.
			if (firstRation == null) {
				return null;
			}
		}

		// With an adFirst ration, a success always returns it. After a failure, weighting is used
		// only when the failed active ration was the adFirst one; otherwise the next ration by
		// priority is taken.
		if (firstRation != null) {
			if (isSuccess) {
				activeRation = firstRation;
			} else {
				// is not success ,not the first ration
				if (sumWeight > 0 && activeRation.type == firstRation.type) {
					activeRation = getNextRationByWeight(this.tempRationList,
							sumWeight);
					lastWeightType = activeRation.type;
					lastWeightPriority = activeRation.priority;
				} else {
					activeRation = getNextRationByPriority(this.tempRationList,
							curPriority);
					if (activeRation != null) {
						curPriority = activeRation.priority;
					}
				}
			}
		} else {
			// first ration is null
			if (isSuccess && sumWeight > 0) {
				activeRation = getNextRationByWeight(this.tempRationList,
						sumWeight);
				lastWeightType = activeRation.type;
				lastWeightPriority = activeRation.priority;
			} else {
				activeRation = getNextRationByPriority(this.tempRationList,
						curPriority);
				if (activeRation != null) {
					curPriority = activeRation.priority;
				}
			}

		}

		return activeRation;
	}

	/**
	 * 按天平计算获取下一个渠道。权重越高的渠道，有更大的概率获取到。
	 * 
	 * @param rationList
	 * @param sumWeight
	 *            所有渠道的权重之和
	 * @return
	 */
	private Ration getNextRationByWeight(ArrayList<Ration> rationList,
			int sumWeight) {

		Ration outRation = null;

		// 获取 dard 的值，边界为 1 ~ sumwight。
		int dart = nextDart(sumWeight);

		L.i("AdsMOGO SDK", "rotate by Weight");
		L.i("AdsMOGO SDK", "dart is <" + dart +"> of <" + sumWeight + ">");

		// 获取 权重到总权重之间的burst渠道 。
		int curWeight = 0;
		for (Ration ration : rationList) {
			curWeight = (int) (curWeight + ration.weight);
			// Cumulative walk: with weights 10, 30 and 60 and a dart of 35, the sum passes 10,
			// then reaches 40, which is at least 35, so the second ration is chosen.
			if (curWeight >= dart) {
				outRation = ration;
				// 获取后就跳出
				break;
			}
		}
		return outRation;
	}

	/**
	 * 按优先级获取下一个渠道。
	 * 
	 * @param rationList
	 * @param curPriority
	 * @return
	 */
	private Ration getNextRationByPriority(ArrayList<Ration> rationList,
			int curPriority) {
		L.i("AdsMOGO SDK", "rotate by Priority");
		L.i("AdsMOGO SDK", "curPriority is:" + curPriority);
		Ration outRation = null;

		for (Ration ration : rationList) {
			// Takes the first ration in list order whose priority is above curPriority; with
			// curPriority -1, that is the first ration with priority 0 or more.
			if (ration.priority > curPriority) {
				outRation = ration;
				// 获取后跳出
				break;
			}
		}
		return outRation;
	}

	/**
	 * 随机一个 1 ~ count的数字
	 * 
	 * @param count
	 * @return
	 */
	private int nextDart(int count) {

		Random rand = new Random();
		// The modulo plus one maps the value into 1..count, and count must be positive; both
		// weighted calls check sumWeight > 0 first.
		int result = Math.abs(rand.nextInt()) % count + 1;
		return result;
	}

}
