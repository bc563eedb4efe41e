/*
 * Holds display text settings; the suffix defaults to empty, which adds nothing.
 */
package com.dranero.escore.sdk.widget;

public class ViewConfig {
	/** Appended after the "%" of StorageUtil.formatPercent. */
	public String percentSuffix = "";
}
