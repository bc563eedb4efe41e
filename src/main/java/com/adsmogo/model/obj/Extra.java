/*
 * Plain holder for a config's app-wide settings. cycleTime is the delay passed to nextRound
 * whenever no listener supplies one.
 */
package com.adsmogo.model.obj;

/**
 * The app section of a config, as AdsMogoAnalysisJson parses it.
 */
public class Extra {
	public int cycleTime;
	public int locationOn;
	public int transition;
	public int improveClick;
	public int closeAdOn;
	public int adFirst;
	public String timestamp;
	public int version;
	public int SDKversion;
	public String packageName;
	public String bgColor;
	public String textColor;
}
