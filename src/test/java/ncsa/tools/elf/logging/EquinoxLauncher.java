package ncsa.tools.elf.logging;

import java.beans.Expression;
import java.io.File;
import java.util.Map;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

/**
 * The host's part: boots Equinox with the bundles of the classpath and starts the plug-in
 */
public class EquinoxLauncher {
	public static Framework framework;

	public static void main(String[] args) throws Exception {
		Object activator = activator(start());
		call(activator, "setUseMapping", true);
		for (String name : args) {
			Object logger = call(activator, "getLogger", name);
			System.out.println(name + " -> " + call(logger, "getName"));
			call(logger, "info", name);
		}
		framework.stop();
	}

	public static Bundle start() throws Exception {
		// log4j must not find the plug-in's log4j.properties on this classpath, as in a real host
		System.setProperty("log4j.defaultInitOverride", "true");
		framework = new EquinoxFactory().newFramework(
				Map.of("org.osgi.framework.storage", "target/equinox", "org.osgi.framework.storage.clean", "onFirstInit"));
		framework.start();
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
			try {
				framework.getBundleContext().installBundle("reference:" + new File(path).toURI());
			} catch (Exception e) {
				// not a bundle, or the framework itself
			}
		}
		Bundle plugin = framework.getBundleContext().installBundle("reference:" + new File("target/classes").toURI());
		plugin.start();
		return plugin;
	}

	public static Object activator(Bundle plugin) throws Exception {
		return call(plugin.loadClass(LoggingActivator.class.getName()), "getDefault");
	}

	public static Object call(Object target, String name, Object... args) throws Exception {
		return new Expression(target, name, args).getValue();
	}
}
