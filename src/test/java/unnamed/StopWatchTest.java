package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class StopWatchTest {
    @Test
    void stopAndStartAddUp() throws InterruptedException {
        StopWatch watch = new StopWatch();
        watch.start();
        // The sleep guarantees at least 60 ms, so only lower bounds are asserted, since sleeps can
        // overrun.
        Thread.sleep(60);
        long first = watch.stop();
        assertTrue(first >= 60);
        Thread.sleep(60);
        assertEquals(first, watch.getElapsed(), "a stopped watch does not count");
        // Stopping an already stopped watch returns the same total instead of adding time.
        assertEquals(first, watch.stop());
        watch.start();
        Thread.sleep(60);
        // Restarting resumes from the stored total, so this run adds to first.
        assertTrue(watch.stop() >= first + 60);
        watch.reset();
        assertEquals(0, watch.getElapsed());
        assertEquals("0:00", watch.format(4));
    }

    @Test
    void formatAtModes() {
        // Sets the JVM-wide default zone, which also carries into later tests in the same run.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        StopWatch watch = new StopWatch();
        assertEquals("62:05", watch.formatAt(4, 62 * 60000 + 5000));
        // 65432 ms is 1 minute 5.432 seconds, shown with one tenths digit.
        assertEquals("1:05:4", watch.formatAt(3, 65432));
        assertEquals("12:34:5", watch.formatAt(0, 12 * 60000 + 34567));
        assertEquals("59:59:9", watch.formatAt(3, 3600000));
        assertEquals("", watch.formatAt(5, 1000));
    }

    @Test
    void formatsIgnoreTheTimeZoneAndDays() throws ReflectiveOperationException {
        // Building the watch under an offset zone and then formatting under UTC checks that output
        // does not depend on the zone at construction.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        StopWatch watch = new StopWatch();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals("1:05:4", watch.formatAt(3, 65432));
        Field accumulated = StopWatch.class.getDeclaredField("accumulatedTime");
        accumulated.setAccessible(true);
        // 25 h plus 65 s is 90065000 ms, and the expected text keeps 25 hours rather than wrapping
        // at a day.
        accumulated.setLong(watch, 25 * 3600000L + 65000);
        assertEquals("25:01:05", watch.format(1));
    }
}
