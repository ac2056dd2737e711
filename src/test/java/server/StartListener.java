// Starts the stand-in for the app's outside web service (stubs/server) before the tests run.
package server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StartListener extends RunListener {
    static boolean started;

    @Override
    public void testRunStarted(Description description) {
        if (!started) ServiceStandIn.start(Integer.getInteger("service.port"));
        started = true;
    }
}
