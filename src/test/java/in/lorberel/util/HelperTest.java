/*
 * Checks that Helper.registerErroHandler wraps the default uncaught-exception handler. A crash
 * must be logged once as a CRASH report under tag Helper, naming the last registered screen and
 * the message. It must then be passed once to the handler that was in place before the first
 * registration. Registering twice must not chain two reports.
 */
package in.lorberel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    @Test
    public void errorHandlerReportsThenHandsOnOnce() {
        final List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // Installs a recording handler as the one Helper should pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            Helper.registerErroHandler(RuntimeEnvironment.getApplication(), "FirstScreen");
            Helper.registerErroHandler(RuntimeEnvironment.getApplication(), "SecondScreen");
            RuntimeException crash = new RuntimeException("boom");
            // Calls the handler directly instead of throwing, so the test thread survives.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertEquals(1, handedOn.size());
            assertSame(crash, handedOn.get(0));
            List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("Helper").stream()
                    .filter(log -> log.msg.contains("\"mType\":\"CRASH\"")).collect(Collectors.toList());
            assertEquals(1, reports.size());
            assertTrue(reports.get(0).msg.contains("SecondScreen") && reports.get(0).msg.contains("boom"));
        } finally {
            // Restores the JVM-wide handler so that other tests are unaffected.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
