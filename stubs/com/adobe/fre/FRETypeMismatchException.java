/*
 * Stand-in for the Adobe AIR runtime's extension API (see FREContext).
 */
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {

	public FRETypeMismatchException(String message) {
		super(message);
	}
}
