/*
 * Checks the BigDecimal helpers: null-tolerant arithmetic, greatest and least of a set of values,
 * rounding to a step or a number of decimals, divisibility, rounding-mode lookup by name, and
 * parsing locale-formatted text. Since assertEquals on BigDecimal uses equals, which compares
 * scale, every expected value is written with exactly the scale the method must produce.
 */
package dtv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import org.junit.Test;

public class NumberUtilsTest {

    /**
     * Building from a string keeps the written scale, so d("12.35") has scale 2 and only equals a
     * result of scale 2.
     */
    private static BigDecimal d(String argValue) {
        return new BigDecimal(argValue);
    }

    @Test
    public void testArithmeticTreatsNullAsZero() {
        assertEquals(d("1.5"), NumberUtils.add(null, d("1.5")));
        assertEquals(d("3.25"), NumberUtils.sum(d("1"), null, d("2.25")));
        // A null counts as zero here, and 0 is greater than -1.
        assertTrue(NumberUtils.isGreaterThan(null, d("-1")));
        // Unlike equals, equivalent ignores scale, so 1.0 and 1.00 match.
        assertTrue(NumberUtils.equivalent(d("1.0"), d("1.00")));
    }

    @Test
    public void testGreatestAndLeast() {
        assertEquals(d("3"), NumberUtils.greatest(d("1"), d("3"), d("2")));
        assertEquals(d("-3"), NumberUtils.least(d("1"), d("-3")));
        assertEquals(d("2"), NumberUtils.leastNonNull(null, d("4"), d("2")));
        assertEquals(Integer.valueOf(9), NumberUtils.greatest(4, 9, 2));
        // A null array or an empty array gives null, not an exception.
        assertNull(NumberUtils.greatest((BigDecimal[]) null));
        assertNull(NumberUtils.least(new BigDecimal[0]));
    }

    @Test
    public void testRounding() {
        // 12.37 lies 0.02 above 12.35 and 0.03 below 12.40, so rounding to a multiple of 0.05 with
        // HALF_UP gives 12.35.
        assertEquals(d("12.35"), NumberUtils.roundTo(d("12.37"), 5, RoundingMode.HALF_UP));
        assertEquals(d("125.398"), NumberUtils.roundFractional(d("125.39732"), 3, RoundingMode.UP));
        // The trailing zero of 12.340 is not required, so two fractional digits remain.
        assertEquals(2, NumberUtils.getRequiredFractionalDigits(d("12.340")));
        assertFalse(NumberUtils.isEvenlyDivisible(d("10"), d("4")));
        assertTrue(NumberUtils.isEvenlyDivisible(d("12"), d("4")));
        // The mode name is matched in lower case as well.
        assertEquals(RoundingMode.HALF_UP, NumberUtils.getRoundingModeForName("half_up"));
    }

    @Test
    public void testParsesLocaleText() {
        assertEquals(d("1234.56"), NumberUtils.toBigDecimal("$1,234.56", Locale.US));
        assertEquals(d("1234.560"), NumberUtils.toBigDecimal("1.234,56", Locale.GERMANY));
        // Unparseable or empty text gives zero rather than null or an exception.
        assertEquals(BigDecimal.ZERO, NumberUtils.toBigDecimal("abc", Locale.US));
        assertEquals(BigDecimal.ZERO, NumberUtils.toBigDecimal("", Locale.US));
    }

    @Test
    public void testRoundToKeepsItsStep() {
        // For a positive value DOWN and FLOOR both move toward the lower multiple of 0.05, so
        // 12.37 becomes 12.35.
        assertEquals(d("12.35"), NumberUtils.roundTo(d("12.37"), 5, RoundingMode.DOWN, 2));
        assertEquals(d("12.35"), NumberUtils.roundTo(d("12.37"), 5, RoundingMode.FLOOR, 2));
        // -6.56 is already a multiple of 0.01, so even UP leaves it unchanged.
        assertEquals(d("-6.56"), NumberUtils.roundTo(d("-6.56"), 1, RoundingMode.UP, 2));
    }

    @Test
    public void testRoundToRoundsExtraDecimalsWithItsMode() {
        // 12.375 is exactly halfway between 12.37 and 12.38, and HALF_UP takes the one away from
        // zero for either sign.
        assertEquals(d("12.38"), NumberUtils.roundTo(d("12.375"), 1, RoundingMode.HALF_UP, 2));
        assertEquals(d("-12.38"), NumberUtils.roundTo(d("-12.375"), 1, RoundingMode.HALF_UP, 2));
        // 12.026 is 0.006 above 12.02 and 0.014 below 12.04, so it rounds to 12.02. Rounding first
        // to 12.03 would leave a tie that HALF_UP sends to 12.04, so this shows the value is
        // rounded to the step in one pass.
        assertEquals(d("12.02"), NumberUtils.roundTo(d("12.026"), 2, RoundingMode.HALF_UP, 2));
    }

    @Test
    public void testRoundFractionalSmallValues() {
        // A value smaller than half a hundredth rounds to zero and keeps scale 2.
        assertEquals(d("0.00"), NumberUtils.roundFractional(d("0.004"), 2, RoundingMode.HALF_UP));
        assertEquals(d("0.00"), NumberUtils.roundFractional(d("0.000123"), 2, RoundingMode.HALF_UP));
        // DOWN cuts 125.39732 to one decimal without rounding up.
        assertEquals(d("125.3"), NumberUtils.roundFractional(d("125.39732"), 1, RoundingMode.DOWN));
    }
}
