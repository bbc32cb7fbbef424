/*
 * Gives each test a freshly started DeviceCloud that is stopped afterwards, plus a waitFor that
 * polls a condition for up to ten seconds.
 */
package test.linksprite.com.linknode;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import devicecloud.DeviceCloud;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stand-in device cloud around each test and waits for Volley's replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTest {

    protected DeviceCloud cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = new DeviceCloud().start();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds from now; a condition still false after that fails the test.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(10);
            // Runs the main looper's queued tasks, where Volley posts its replies, so callbacks
            // reach the screen between polls.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
