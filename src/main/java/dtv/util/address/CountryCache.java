package dtv.util.address;

import dtv.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Countries for one mode, kept as a list for display order and an upper-cased code index for
 * case-insensitive lookups.
 */
public class CountryCache {

  private final List<CacheElement> sortedElements_;
  private final Map<String, CacheElement> indexedElements_;

  /**
   * Default constructor to create the necessary internal data structures for the cache
   */
  public CountryCache() {
    sortedElements_ = new ArrayList<>();
    indexedElements_ = new HashMap<>();
  }

  /**
   * Add a country (list of valid values) to the listing
   *
   * @param argCode the short code for the country
   * @param argName the displayable name for the country
   * @param argPostalCodeMaxLength the maximum number of characters allowed in a postal code for the country
   */
  public void addCountry(String argCode, String argName, int argPostalCodeMaxLength) {
    CacheElement element = new CacheElement(argCode, argName, argPostalCodeMaxLength);
    // Codes are not deduplicated: a repeated code appears twice in the list, while the index keeps
    // only the last one added.
    sortedElements_.add(element);

    // A null code throws NullPointerException here, after it was already added to the list.
    indexedElements_.put(argCode.toUpperCase(), element);
  }

  /**
   * Mark the load of this object complete so that we know that no further additions of values
   * will be coming and so that the provided countries can be sorted to match display expectations
   */
  public void completeLoad() {
    // Until this is called, arrays come back in insertion order, not sorted by code.
    Collections.sort(sortedElements_, new CountryComparator());
  }

  /**
   * Get an array of the country codes (short form identifiers) for country entries in this cache
   *
   * @return array of the country codes
   */
  public String[] getCodeArray() {
    String[] codeArray = new String[sortedElements_.size()];

    for (int i = 0; i < sortedElements_.size(); i++) {
      codeArray[i] = sortedElements_.get(i).getCode();
    }

    return codeArray;
  }

  /**
   * Get an array of all countries in this cache ordered by code (A-Z) and represented as POJOs
   *
   * @return array of country POJOs
   */
  public ICountry[] getCountryArray() {
    ICountry[] countryArray = new ICountry[sortedElements_.size()];
    // The array is fully filled by toArray, since its size matches the list.
    countryArray = sortedElements_.toArray(countryArray);

    return countryArray;
  }

  /**
   * Get the maximum number of characters which are allowed for a postal code for the country
   * identified by the argument
   *
   * @param argCode the code of the country for which a postal code limit should be returned
   * @return number of characters allowed for a postal code or zero if the country could not be found
   */
  public int getMaxPostalCodeLengthForCode(String argCode) {
    if (argCode == null) {
      return 0;
    }

    CacheElement element = indexedElements_.get(argCode.toUpperCase());
    if (element == null) {
      return 0;
    }

    return element.getPostalCodeMaxLength();
  }

  /**
   * Get the display name for the country identified by the argument
   *
   * @param argCode the code of the country for which a display name should be returned
   * @return the display name of the country or null if the country could not be found
   */
  public String getNameForCode(String argCode) {
    if (argCode == null) {
      return null;
    }

    CacheElement element = indexedElements_.get(argCode.toUpperCase());
    if (element == null) {
      return null;
    }

    return element.getLongName();
  }

  /**
   * This comparator is used to sort the country lists in (A-Z) order based on the code
   */
  static class CountryComparator

    implements Comparator<CacheElement> {

    @Override
    public int compare(CacheElement o1, CacheElement o2) {
      String s1 = o1.getCode();
      String s2 = o2.getCode();

      // Sort ignores case, so "us" and "US" compare as equal.
      return s1.compareToIgnoreCase(s2);
    }
  }

  /**
   * POJO representation of elements in the cache, holding the code, name and maximum postal code
   * length of each country
   */
  private class CacheElement
    implements ICountry {

    private final String code_;
    private final String name_;
    private final int postalCodeMaxLength_;

    public CacheElement(String argCode, String argName, int argPostalCodeMaxLength) {
      code_ = argCode;
      name_ = argName;
      postalCodeMaxLength_ = argPostalCodeMaxLength;
    }

    @Override
    public boolean equals(Object argOther) {
      if (argOther == this) {
        return true;
      } else if (argOther == null) {
        // A null argument counts as equal only when this code is null.
        return (code_ == null);
      } else if (argOther instanceof String) {
        // A String is compared to the code with case kept, unlike the case-insensitive index.
        return argOther.equals(code_);
      } else if (! (argOther instanceof CacheElement)) {
        return false;
      }

      CacheElement other = (CacheElement) argOther;
      return ObjectUtils.equivalent(other.code_, code_);
    }

    @Override
    public String getCode() {
      return code_;
    }

    @Override
    public String getLongName() {
      return name_;
    }

    public int getPostalCodeMaxLength() {
      return postalCodeMaxLength_;
    }

    @Override
    public int hashCode() {
      if (code_ == null) {
        return 0;
      }

      return code_.hashCode();
    }

    @Override
    public String toString() {
      return code_ + " - " + name_;
    }
  }
}
