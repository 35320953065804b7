package net.mitatia.andcad;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric as the host, with one change: android-all carries a few of Android's own
 * org.apache.http classes, which clash with the HttpClient that DataProvider is built against
 * (its https scheme fails to load). The app's HttpClient is taken whole from the test's class path.
 */
public class HostRunner extends RobolectricTestRunner {

	/**
	 * JUnit builds the runner with the test class.
	 */
	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The trailing dot covers the package and all its subpackages. These classes are left to
		// the test's class loader, unchanged by Robolectric.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
