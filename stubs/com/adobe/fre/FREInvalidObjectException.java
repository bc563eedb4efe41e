/*
 * Stand-in for the Adobe AIR runtime's extension API (see FREContext).
 */
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {

	public FREInvalidObjectException(String message) {
		super(message);
	}
}
