/*
 * Holds format strings for each request path, filled by String.format in the argument order the
 * doc comments give. It also holds the second and third host labels that join a scheme prefix to
 * build a host.
 */
package com.adsmogo.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The ad platform's host names and request paths. A request goes to "https://cfg." (config,
 * update), "http://cfg." (reports, S2S ads) or "http://imp." (impressions and clicks), then the
 * second domain, then one of the third domains, then the path.
 */
public class AdsMogoRequestDomain {
	/** 308, app id, country code, ad type; "/&lt;timestamp&gt;" follows. */
	public static final String urlConfig = "/config/%s/%s/%s/%s";
	/** app id, country code, ad type, "nid_type" list, blank flag, uuid. */
	public static final String urlStat = "/stat?aid=%s&cn=%s&at=%s&nt=%s&bk=%s&uuid=%s";
	/** app id, country code, nid, type, platform id, "0", tag, cc, uuid. */
	public static final String urlClick = "/click?aid=%s&cn=%s&nid=%s&type=%s&pid=%s&ex=%s&tag=%s&cc=%s&uuid=%s";
	/** Offline counters, POSTed. */
	public static final String urlRecordData = "/recorddata";
	/** 308, app id. */
	public static final String urlUpdate = "/update/%s/%s";
	/** ration key, app id, country code, uuid. */
	public static final String urlS2s = "/s2s/%s?aid=%s&cn=%s&uuid=%s";

	/**
	 * Each entry carries its leading dot, so a host is joined with no separator: "cfg." +
	 * "mediation" + entry. getThirdDomains returns this same mutable list, so a caller's change
	 * affects every later request.
	 */
	private static final ArrayList<String> thirdDomains = new ArrayList<String>(
			Arrays.asList(".example.com", ".example.net", ".example.org"));

	public static String getSecondDomain() {
		return "mediation";
	}

	public static ArrayList<String> getThirdDomains() {
		return thirdDomains;
	}
}
