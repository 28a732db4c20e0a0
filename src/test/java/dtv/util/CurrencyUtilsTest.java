/*
 * Checks CurrencyUtils scaling amounts to and from whole minor units by each currency's fraction
 * digits, rounding, and its currency lookup with fallbacks, then Money's value comparison and its
 * fixed scale of six.
 */
package dtv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

import org.junit.Test;

public class CurrencyUtilsTest {

    private static final Currency USD = Currency.getInstance("USD");

    @Test
    public void testScalesByTheCurrencyFractionDigits() {
        // USD has two fraction digits, so 12.345 becomes 1234.5 and rounds to 1235; JPY has none,
        // so 12.345 gives 12.
        assertEquals(1235L, CurrencyUtils.getScaledDecimal(new BigDecimal("12.345"), "USD"));
        assertEquals(12L, CurrencyUtils.getScaledDecimal(new BigDecimal("12.345"), "JPY"));
        assertEquals(new BigDecimal("12.34"), CurrencyUtils.getUnscaledDecimal(1234, "USD"));
        // BHD has three fraction digits, so 1234 minor units is 1.234.
        assertEquals(new BigDecimal("1.234"), CurrencyUtils.getUnscaledDecimal(1234, "BHD"));
        // Halves round up here: 2.345 becomes 2.35 in USD and 2.5 becomes 3 in JPY.
        assertEquals(new BigDecimal("2.35"), CurrencyUtils.round(new BigDecimal("2.345"), "USD"));
        assertEquals(new BigDecimal("3"), CurrencyUtils.round(new BigDecimal("2.5"), "JPY"));
    }

    @Test
    public void testUnknownCodeGivesTheDefault() {
        assertEquals(Currency.getInstance("EUR"), CurrencyUtils.getCurrency("EUR", Locale.US));
        // An unknown code gives the default currency passed in; with a null code the currency of
        // the locale is used instead.
        assertEquals(USD, CurrencyUtils.getCurrency("XYZ", USD));
        assertEquals(Currency.getInstance("GBP"), CurrencyUtils.getCurrency(null, Locale.UK));
    }

    @Test
    public void testMoneyComparesByValue() {
        Money m = new Money(new BigDecimal("1.50"), USD);
        assertEquals(USD, m.getCurrency());
        // Only the amount counts: 1.50 USD equals 1.5 EUR, while a plain BigDecimal of the same
        // amount is not equal.
        assertTrue(m.equals(new Money(new BigDecimal("1.5"), Currency.getInstance("EUR"))));
        assertFalse(m.equals(new BigDecimal("1.50")));
        assertEquals(new BigDecimal("3.500000"), m.add(new Money(2, USD)));
    }

    @Test
    public void testMoneyKeepsScaleSix() {
        // Both values move up to the next millionth: 1.2345678 becomes 1.234568 and -1.2345678
        // becomes -1.234567.
        assertEquals("1.234568", new Money(new BigDecimal("1.2345678"), USD).toString());
        assertEquals("-1.234567", new Money(new BigDecimal("-1.2345678"), USD).toString());
        assertEquals("5.000000", new Money(5, USD).toString());
    }

    @Test
    public void testCurrencyByCodeWithoutCountry() {
        Locale saved = Locale.getDefault();
        // ENGLISH has no country, so the lookup must go by the code alone; the default locale is
        // restored in finally.
        Locale.setDefault(Locale.ENGLISH);
        try {
            assertEquals(Currency.getInstance("EUR"), CurrencyUtils.getCurrency("EUR"));
            assertEquals(Currency.getInstance("EUR"), CurrencyUtils.getCurrency("EUR", Locale.ENGLISH));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
