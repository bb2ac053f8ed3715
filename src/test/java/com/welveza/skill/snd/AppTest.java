package com.welveza.skill.snd;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the app runs under Robolectric against the stand-in server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** Each Robolectric sandbox loads its own copy of the server, on the next free port. */
    protected static final int PORT = startServer();

    private static int startServer() {
        for (int port = Integer.getInteger("server.port", 8765); ; port++) {
            try {
                StubServer.start(port);
                return port;
            } catch (IOException e) {
                if (port > Integer.getInteger("server.port", 8765) + 20) throw new AssertionError(e);
            }
        }
    }

    @Before
    public void pointAtServer() {
        System.setProperty("server.url", "http://127.0.0.1:" + PORT);
        System.setProperty("retailer.url", "http://127.0.0.1:" + PORT);
    }

    /** Runs the main looper until the condition holds (Volley answers on other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }
}
