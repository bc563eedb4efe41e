/*
 * Stand-in for the Adobe AIR runtime's extension API (see FREContext): the host loads the
 * extension, calls initialize, then createContext.
 */
package com.adobe.fre;

public interface FREExtension {

	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
