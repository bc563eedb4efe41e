/*
 * Maps the ration type numbers 91, 92 and 93 to three custom-event platforms, with a linear lookup
 * over the constants.
 */
package com.adsmogo.adapters;

/**
 * The custom-event platforms, by the ration type that names each.
 */
public enum AdsMogoCustomEventPlatformEnum {
	AdsMogoCustomEventPlatform_1(91), AdsMogoCustomEventPlatform_2(92), AdsMogoCustomEventPlatform_3(93);

	private final int type;

	AdsMogoCustomEventPlatformEnum(int type) {
		this.type = type;
	}

	/** The platform of a ration type, null when it names none. */
	public static AdsMogoCustomEventPlatformEnum valueOfType(int type) {
		// For example, type 92 returns AdsMogoCustomEventPlatform_2 and type 90 falls through to
		// null.
		for (AdsMogoCustomEventPlatformEnum platform : values()) {
			if (platform.type == type) {
				return platform;
			}
		}
		return null;
	}
}
