/*
 * Pairs a magnitude with a unit string; equality, hashing and printing are all built from both
 * fields with the Commons Lang builders.
 */
package dtv.util;

import java.math.BigDecimal;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class Distance {

  private BigDecimal _magnitude;
  private String _unit;

  public Distance(BigDecimal argMagnitude, String argUnit) {
    _magnitude = argMagnitude;
    _unit = argUnit;
  }

  public BigDecimal getMagnitude() {
    return _magnitude;
  }

  public String getUnit() {
    return _unit;
  }

  @Override
  public boolean equals(Object argObj) {
    if (argObj == this) {
      return true;
    }

    if (!(argObj instanceof Distance)) {
      return false;
    }

    Distance other = (Distance) argObj;
    // Magnitudes compare with BigDecimal.equals, which counts scale, so 1.0 and 1.00 in the same
    // unit are not equal; hashCode uses the same fields and stays consistent.
    return new EqualsBuilder().append(_magnitude, other._magnitude)
      .append(_unit, other._unit)
      .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(17,37).append(_magnitude)
      .append(_unit)
      .toHashCode();
  }

  @Override
  public String toString() {
    return new ToStringBuilder(this).append("magnitude", _magnitude)
      .append("unit", _unit)
      .toString();
  }
}
