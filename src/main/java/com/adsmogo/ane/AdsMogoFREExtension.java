/*
 * AIR's entry point: each createContext call builds a new AdsMogoFREContext and keeps only the
 * latest, which is the one dispose reaches.
 */
package com.adsmogo.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AdsMogoFREExtension implements FREExtension {

	private FREContext adsMogoFREContext;

	@Override
	public FREContext createContext(String contextType) {
		this.adsMogoFREContext = new AdsMogoFREContext();
		return this.adsMogoFREContext;
	}

	@Override
	public void dispose() {
		if (this.adsMogoFREContext != null) {
			this.adsMogoFREContext.dispose();
		}
	}

	@Override
	public void initialize() {

	}

}
