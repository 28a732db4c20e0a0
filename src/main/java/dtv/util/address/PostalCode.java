/*
 * Immutable postal code record whose equality and ordering rest on country and postal code alone;
 * state and city are carried data.
 */
package dtv.util.address;

import dtv.util.ObjectUtils;
import dtv.util.StringUtils;

public class PostalCode

    implements IPostalCode {

  private final String countryCode_;
  private final String postalCode_;
  private final String city_;
  private final String stateCode_;

  /**
   * Argument order is country, postal code, state, then city.
   */
  public PostalCode(String argCountryCode, String argPostalCode, String argState, String argCity) {
    countryCode_ = argCountryCode;
    postalCode_ = argPostalCode;
    stateCode_ = argState;
    city_ = argCity;
  }

  @Override
  public String getCity() {
    return city_;
  }

  @Override
  public String getCountryCode() {
    return countryCode_;
  }

  @Override
  public String getPostalCode() {
    return postalCode_;
  }

  @Override
  public String getStateCode() {
    return stateCode_;
  }

  @Override
  public boolean equals(Object argOther) {
    if (argOther == this) {
      return true;
    } else if (! (argOther instanceof PostalCode)) {
      return false;
    }

    PostalCode other = (PostalCode)argOther;
    // State and city are ignored, so two records with the same country and code are equal even
    // when their places differ.
    return ObjectUtils.equivalent(other.countryCode_, countryCode_)
             && ObjectUtils.equivalent(other.postalCode_, postalCode_);
  }

  @Override
  public int hashCode() {
    // Both codes must be non-null here, or this throws NullPointerException.
    int result = 17;
    result = 37 * result + countryCode_.hashCode();
    result = 37 * result + postalCode_.hashCode();

    return result;
  }

  @Override
  public int compareTo(IPostalCode argOther) {
    // Orders by country, then postal code, each compared ignoring case and whitespace.
    String s1 = countryCode_;
    String s2 = argOther.getCountryCode();
    int result = StringUtils.compareIgnoreCaseIgnoreWhiteSpace(s1, s2);
    if (result != 0) {
      return result;
    }

    s1 = postalCode_;
    s2 = argOther.getPostalCode();
    return StringUtils.compareIgnoreCaseIgnoreWhiteSpace(s1, s2);
  }
}
