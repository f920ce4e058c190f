/*
 * Supplies the JUnit runner every test class here uses. It starts the server once per JVM, resets
 * it before each test method and clears the stored user before each test. It also keeps the
 * server's package out of Robolectric's instrumenting class loader. That way the code under test
 * and the reset both act on the same server state.
 */
package com.garlano

import com.garlano.model.UserPref
import dairyapp.server.DairyServer
import org.junit.runners.model.FrameworkMethod
import org.junit.runners.model.Statement
import org.robolectric.DefaultTestLifecycle
import org.robolectric.RobolectricTestRunner
import org.robolectric.TestLifecycle
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import java.lang.reflect.Method

/**
 * Robolectric runner that starts the backend stand-in once per JVM on a free port, points the
 * app's base-URL setting at it and puts the server back to its seed state before each test.
 * The server's package is left to the normal class loader, so tests share its state. No user is
 * stored when a test starts.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {

    /**
     * Robolectric otherwise loads each package into its own sandbox loader, which would give the
     * app side a separate copy of the server's static state.
     */
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
            InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("dairyapp.")
                    .build()

    /**
     * Robolectric creates this lifecycle inside the sandbox, so UserPref.clear acts on the
     * preferences the app under test reads.
     */
    override fun getTestLifecycleClass(): Class<out TestLifecycle> = ClearUserLifecycle::class.java

    /**
     * The reset runs before the wrapped statement, so the server is in its seed state before the
     * lifecycle and the test body run.
     */
    override fun methodBlock(method: FrameworkMethod): Statement {
        val test = super.methodBlock(method)
        return object : Statement() {
            override fun evaluate() {
                DairyServer.reset()
                test.evaluate()
            }
        }
    }

    companion object {
        init {
            // Runs once, when this runner class is first initialised. Port 0 lets the system
            // choose a free port, and start returns the port actually bound, which goes into the
            // URL.
            val port = DairyServer.start(0)
            System.setProperty("garlano.baseUrl", "http://127.0.0.1:$port/DairyApp/api/")
        }
    }
}

/** Runs in the test's sandbox; UserPref keeps its preferences across the tests' applications. */
class ClearUserLifecycle : DefaultTestLifecycle() {
    override fun beforeTest(method: Method) {
        UserPref.clear()
    }
}
