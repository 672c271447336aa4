package com.lanterix.android;

import java.lang.reflect.Method;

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
 * goes back to the seed before each test; then AppHost finishes the host's start of the app.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		System.setProperty("lanterix.rest.server", StandInServer.shared().baseUrl());
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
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
							bootstrappedTestClass.getClassLoader().loadClass(AppHost.class.getName())
									.getMethod("afterAppCreated").invoke(null);
							body.evaluate();
						}
					};
				}
			};
		} catch (InitializationError e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		StandInServer.shared().reset();
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}
}
