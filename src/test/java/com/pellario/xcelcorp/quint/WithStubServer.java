/*
 * Base for the Robolectric tests. Before each test it starts a new ApiServer and points
 * ApiConfig.baseUrl at it, and after each test it stops that server. It also gives the app's
 * "userdata" preferences and a helper that polls until a condition holds.
 */
package com.pellario.xcelcorp.quint;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import api.ApiServer;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Runs each test against the API stand-in in stubs/, which ApiConfig.baseUrl points at
@RunWith(RobolectricTestRunner.class)
public abstract class WithStubServer {
    protected ApiServer server;

    @Before
    public void startServer() throws IOException {
        server = ApiServer.start();
        // baseUrl is a static field, so it must be set before any activity sends a request. Each
        // server listens on a port of its own.
        ApiConfig.baseUrl = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static SharedPreferences userdata() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userdata", Context.MODE_PRIVATE);
    }

    // Answers from Volley and Glide reach the paused main looper only while it is idled
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms idle plus 10 ms sleep, about ten seconds, ending early once
        // the condition holds. The final check makes a timeout fail with the given description.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
