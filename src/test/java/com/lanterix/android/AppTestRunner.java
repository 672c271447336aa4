package com.lanterix.android;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import stubserver.StandInServer;

/**
 * Robolectric as the app's host, with the stand-in REST server beside it: the server starts
 * before the app is first created, the app's REST_SVR setting points at it, the app and its
 * tests share the one instance (its classes stay outside Robolectric's sandbox), and its data
 * goes back to the seed and the app to a fresh process before each test; then AppHost finishes
 * the host's start of the app.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		System.setProperty("lanterix.rest.server", StandInServer.shared().baseUrl());
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Classes of stubserver load from the runner's loader, not the sandbox's. The app and the
		// tests then share one StandInServer.shared() and its static state.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver").build();
	}

	/** Before each test body, inside the sandbox: AppHost.afterAppCreated. */
	@Override
	protected HelperTestRunner getHelperTestRunner(final Class<?> bootstrappedTestClass) {
		try {
			return new HelperTestRunner(bootstrappedTestClass) {
				@Override
				protected Statement methodInvoker(FrameworkMethod method, Object test) {
					final Statement body = super.methodInvoker(method, test);
					return new Statement() {
						@Override
						public void evaluate() throws Throwable {
							// Loaded through the sandbox's loader, where the app's environment
							// lives, and called by reflection because the two loaders' classes
							// differ. It runs after the application is created and before the
							// body.
							bootstrappedTestClass.getClassLoader().loadClass(AppHost.class.getName())
									.getMethod("afterAppCreated").invoke(null);
							body.evaluate();
						}
					};
				}
			};
		} catch (InitializationError e) {
			// getHelperTestRunner cannot throw the checked InitializationError.
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		// Old threads end first, so they write neither into the reset server nor into the fresh
		// static state. Statics are cleared before super.beforeTest creates the application.
		appThreadsEnded();
		StandInServer.shared().reset();
		freshProcess(bootstrappedMethod.getDeclaringClass().getClassLoader());
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}

	/**
	 * A process ends with its threads; here the app's threads of the test before (a screen left
	 * while it loaded, say) are let finish, up to 10 s, so that none of them works in the next
	 * test's app.
	 */
	private static void appThreadsEnded() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Any other thread with an app frame on its stack counts, even one only waiting there.
		while (System.currentTimeMillis() < end && Thread.getAllStackTraces().entrySet().stream()
				.anyMatch(t -> t.getKey() != Thread.currentThread() && Arrays.stream(t.getValue())
						.anyMatch(f -> f.getClassName().startsWith("com.lanterix.android."))))
			Thread.sleep(50);
		// After 10 s this only warns; the test still runs.
		if (System.currentTimeMillis() >= end)
			System.err.println("AppTestRunner: app threads still running after 10 s");
	}

	/**
	 * A device runs the app in a new process each time; Robolectric keeps one sandbox, and with
	 * it the app's static state, from test to test. So before the app is created again, its
	 * static references start over: its own singletons and views go, lists and maps are emptied.
	 */
	private static void freshProcess(ClassLoader sandbox) throws Exception {
		Method loaded = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
		loaded.setAccessible(true);
		// Five parents up from .../com/lanterix/android/app/StuApp.class reach the classes root.
		// This works only when the app's classes lie in a directory.
		Path root = Paths.get(AppTestRunner.class.getResource("/com/lanterix/android/app/StuApp.class").toURI())
				.getParent().getParent().getParent().getParent().getParent();
		List<Path> classes;
		try (Stream<Path> walk = Files.walk(root.resolve("com/lanterix/android"))) {
			classes = walk.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
		}
		for (Path p : classes) {
			// Nested classes keep their '$', which matches the binary name findLoadedClass
			// expects.
			String name = root.relativize(p).toString().replace('/', '.').replaceAll("\\.class$", "");
			// Only classes the sandbox has already loaded. Loading the others would run their
			// static initialisers.
			Class<?> c = (Class<?>) loaded.invoke(sandbox, name);
			if (c == null)
				continue;
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Final and primitive statics are left alone, so primitive flags and counters keep
				// the previous test's values.
				if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType().isPrimitive())
					continue;
				f.setAccessible(true);
				Object v = f.get(null);
				if (v == null)
					continue;
				String type = f.getType().getName();
				// App-typed references and SharedPreferences.Editor become null. Collections, maps
				// and SparseArray are emptied in place. Other types such as String or Context are
				// kept.
				if (type.startsWith("com.lanterix.android.") || type.equals("android.content.SharedPreferences$Editor"))
					f.set(null, null);
				else if (v instanceof Collection || v instanceof Map || type.equals("android.util.SparseArray"))
					v.getClass().getMethod("clear").invoke(v);
			}
		}
	}
}
