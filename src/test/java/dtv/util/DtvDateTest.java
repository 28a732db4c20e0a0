/*
 * Checks what DtvDate.main prints and DtvDate's date and time forms under fixed default time
 * zones, restoring standard output and the default zone after each test.
 */
package dtv.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class DtvDateTest {

    /**
     * Captured when each test instance is made, so restore can put back what was in place before
     * the test changed it.
     */
    private final PrintStream out_ = System.out;
    private final TimeZone zone_ = TimeZone.getDefault();

    @After
    public void restore() {
        System.setOut(out_);
        TimeZone.setDefault(zone_);
    }

    /**
     * Sends main's output to a buffer and strips carriage returns, so the expected text matches on
     * any line separator.
     */
    private static String run(String... argArgs) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        DtvDate.main(argArgs);
        return buf.toString().replace("\r", "");
    }

    @Test
    public void testPrintsOffsetsAndDate() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        // GMT+05:30 is 19800000 ms, shown as 5 hrs; the date printed is the instant's time in GMT,
        // not shifted by the default zone.
        assertEquals("Timezone Offset: 19800000 (5 hrs)\nDaylight Saving Offset: 0 (0 hrs)\n"
                + "2023-11-14 22:13:20.0\n", run("1700000000000"));
        assertEquals("No args present. Please pass GMT time in milliseconds.\n", run());
    }

    /** The date forms come from DateUtils: yyyy-MM-dd, yyyyMMdd as an int, local midnight. */
    @Test
    public void testDateForms() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // 3723004 ms is 1 h 2 min 3 s 4 ms after local midnight, giving 01:02:03 on the same day.
        DtvDate d = new DtvDate(DateUtils.parseDate("2024-01-31").getTime() + 3723004L);
        assertEquals("2024-01-31", d.toIsoDateString());
        assertEquals("2024-01-31T01:02:03", d.toIsoDateTimeString());
        assertEquals(20240131, d.toDateInt());
        assertEquals(DateUtils.parseDate("2024-01-31"), d.clearTime());
        // January 31 is day 31 of the year, and makeEndOfSecond leaves the milliseconds at 999.
        assertEquals(31, d.getDayOfYear());
        assertEquals(999, d.makeEndOfSecond().getTime() % 1000);
    }
}
