/*
 * Replaces Robolectric's class loading for one package so that org.apache.http classes come whole
 * from the test classpath, as the class comment explains.
 */
package testsupport;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with org.apache.http taken whole from httpclient 4.5 instead of partly from
 * android-all, whose few classes of that package (its SSLSocketFactory among them) don't fit
 * httpclient's and break every https request, which a device's own Apache client makes.
 */
public class HttpClientTestRunner extends RobolectricTestRunner {

	public HttpClientTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// doNotAcquirePackage keeps Robolectric's instrumenting loader from loading
		// org.apache.http, so those classes load from the normal classpath.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}
}
