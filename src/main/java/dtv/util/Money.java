/*
 * Holds an amount as a BigDecimal fixed at six decimal places, rounded toward positive infinity,
 * and tags it with a currency.
 */
package dtv.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;

public class Money extends BigDecimal {

    private static final long serialVersionUID = -773201269901751550L;

    private static final int SCALE = 6;

    private static final RoundingMode ROUNDING_MODE = RoundingMode.CEILING;

    private final Currency currency_;

    /**
     * Constructor
     * 
     * @param argValue
     * @param argCurrency
     */
    public Money(final BigDecimal argValue, final Currency argCurrency) {
        // Example: 1.2345671 becomes 1.234568, and -1.2345679 becomes -1.234567. The rescaled
        // unscaled value, together with SCALE, rebuilds the number.
        super(argValue.setScale(SCALE, ROUNDING_MODE).unscaledValue(), SCALE);
        currency_ = argCurrency;
    }

    /**
     * Constructor
     * 
     * @param argValue
     * @param argCurrency
     */
    public Money(final int argValue, final Currency argCurrency) {
        super(BigDecimal.valueOf(argValue).setScale(SCALE, ROUNDING_MODE).unscaledValue(), SCALE);
        currency_ = argCurrency;
    }

    @Override
    public boolean equals(final Object argOther) {
        if (!(argOther instanceof Money)) {
            return false;
        }
        // Equality is numeric only, so two Money values with the same amount but different
        // currencies are equal.
        return compareTo((BigDecimal) argOther) == 0;
    }

    public Currency getCurrency() {
        return currency_;
    }
}
