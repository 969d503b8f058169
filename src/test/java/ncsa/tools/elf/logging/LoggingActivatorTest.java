/*
 * Starts a fresh Equinox framework with the plug-in bundle before each test and stops it after,
 * using reflection on the activator and its loggers because their classes come from the bundle's
 * class loader.
 */
package ncsa.tools.elf.logging;

import static ncsa.tools.elf.logging.EquinoxLauncher.call;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class LoggingActivatorTest {
	private Bundle plugin;
	private Object activator;

	@Before
	public void startPlugin() throws Exception {
		plugin = EquinoxLauncher.start();
		activator = EquinoxLauncher.activator(plugin);
	}

	@After
	public void stopFramework() throws Exception {
		EquinoxLauncher.framework.stop();
		// A timeout of 0 waits until the framework has fully stopped, so the next test's start
		// does not overlap it.
		EquinoxLauncher.framework.waitForStop(0);
	}

	private Object loggerName(Object name) throws Exception {
		return call(call(activator, "getLogger", name), "getName");
	}

	@Test
	public void getDefaultIsTheStartedActivatorUntilStopped() throws Exception {
		assertSame(plugin, call(activator, "getBundle"));
		plugin.stop();
		assertNull(EquinoxLauncher.activator(plugin));
	}

	@Test
	public void plainLoggersKeepTheirNames() throws Exception {
		assertEquals(LoggingActivator.class.getName(), loggerName(LoggingActivator.class));
	}

	@Test
	public void mappedLoggersConfigureLog4jFromTheBundleAndTakeTheNearestMapping() throws Exception {
		call(activator, "setUseMapping", true);
		assertEquals("ncsa.logging.ncsa.tools.elf.logging", loggerName("ncsa.tools.elf.logging"));
		// Loading Logger through the plug-in means the root logger checked is the one the bundle
		// configured.
		Object root = call(plugin.loadClass("org.apache.log4j.Logger"), "getRootLogger");
		assertEquals("INFO", call(root, "getLevel").toString());
		assertEquals("ncsa.logging.ncsa.tools.elf.logging.Foo", loggerName("ncsa.tools.elf.logging.Foo"));
		// A name with no mapping is expected to fall back to the activator's own logger name.
		assertEquals(LoggingActivator.class.getName(), loggerName("org.example.Bar"));
	}
}
