/*
 * Sets the process-wide environment in the constructor, then adjusts each test's sandbox around
 * the test. The system properties set here are visible to the app's classes inside the sandbox.
 * Calls into sandboxed classes go by reflection through the bootstrapped method's class loader,
 * because the runner's own copies of those classes are different classes.
 */
package com.dravitro.louxia;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import stubserver.StubServer;

/**
 * Robolectric with the app's server stand-in (stubs/server): starts it before the Application is
 * created and points the app at it through the JVM's proxy setting; the location stand-in reports
 * a position in 深圳市; external storage is mounted, as on a phone. The server's classes stay
 * outside the sandbox, so a test sees the same server state as the app.
 */
public class ServerTestRunner extends RobolectricTestRunner {

    public ServerTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // start returns the port the stub server listens on; the app's HTTP traffic goes to it as
        // a proxy.
        System.setProperty("http.proxyPort", String.valueOf(StubServer.start()));
        System.setProperty("louxia.location.latitude", "22.546078");
        System.setProperty("louxia.location.longitude", "113.946583");
        System.setProperty("louxia.location.address", "广东省深圳市南山区科技园");
        System.setProperty("louxia.location.city", "深圳市");
        System.setProperty("louxia.location.citycode", "340");
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // A phone's external storage is mounted (Robolectric's default is removed).
        bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass("org.robolectric.shadows.ShadowEnvironment")
                .getMethod("setExternalStorageState", String.class).invoke(null, "mounted");
        // Runs after the storage state is set, so the Application set up here already sees storage
        // mounted.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        // Runs before super.afterTest, so the queues are stopped while the test's classes are
        // still loaded.
        try {
            // Inside the sandbox: the app's classes as the test saw them.
            bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass("com.dravitro.louxia.Wait")
                    .getMethod("cancelRequests").invoke(null);
        } catch (ReflectiveOperationException e) {
            // If Wait or its method is missing, the run fails instead of passing silently.
            throw new RuntimeException(e);
        }
        super.afterTest(method, bootstrappedMethod);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Classes under stubserver. come from the runner's own loader, so the app and the test
        // share one copy.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver.").build();
    }
}
