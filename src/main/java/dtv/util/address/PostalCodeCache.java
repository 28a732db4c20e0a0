package dtv.util.address;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

/**
 * Postal codes cached for one mode, indexed by "COUNTRY::POSTALCODE" and by country, both
 * upper-cased.
 */
public class PostalCodeCache {

  private final List<IPostalCode> sortedElements_;
  private final Map<String, IPostalCode>  indexedElements_;
  private final Map<String, Set<IPostalCode>> countryIdx_;

  /**
   * Default constructor to create the necessary internal data structures to support the cache
   */
  public PostalCodeCache() {
    sortedElements_ = new ArrayList<>();
    indexedElements_ = new HashMap<>();
    countryIdx_ = new HashMap<>();
  }

  /**
   * Add a postal code to the cache and index it by country.
   *
   * @param argCode the postal code to add
   * @return the added postal code
   */
  public IPostalCode addPostalCode(IPostalCode argCode) {
    String countryCodeUpperCase = StringUtils.upperCase(argCode.getCountryCode());
    String postalCodeUpperCase =
      StringUtils.upperCase(StringUtils.deleteWhitespace(argCode.getPostalCode()));
    sortedElements_.add(argCode);

    // Entries are keyed as COUNTRY::POSTALCODE; a null country is keyed as "", as the lookup does
    indexedElements_.put(StringUtils.defaultString(countryCodeUpperCase) + "::" + postalCodeUpperCase,
      argCode);

    Set<IPostalCode> countrySet = countryIdx_.get(countryCodeUpperCase);
    if (countrySet == null) {
      // A TreeSet uses compareTo, so codes differing only in case or spacing count as the same
      // entry in a country set.
      countrySet = new TreeSet<>();
      countryIdx_.put(countryCodeUpperCase, countrySet);
    }

    countrySet.add(argCode);

    return argCode;
  }

  public void completeLoad() {
    // Needed to sort the full list; without it the list keeps insertion order.
    Collections.sort(sortedElements_);
  }

  public IPostalCode[] getPostalCodeArray() {
    return sortedElements_.toArray(new IPostalCode[sortedElements_.size()]);
  }

  public IPostalCode[] getPostalCodeArrayForCountry(String argCountryCode) {
    // A null country throws NullPointerException; the caller checks for null first.
    Set<IPostalCode> elementSet = countryIdx_.get(argCountryCode.toUpperCase());
    if (elementSet == null) {
      return new IPostalCode[0];
    }

    return elementSet.toArray(new IPostalCode[elementSet.size()]);
  }

  /**
   * Look up a cached postal code by country and postal code.
   *
   * @param argCountryCode the country code
   * @param argPostalCode the postal code
   * @return the cached postal code, or null if none is cached
   */
  public IPostalCode getPostalCodeForCode(String argCountryCode, String argPostalCode) {
    if (argCountryCode == null) {
      // A null country becomes "", so the key starts with "::" and finds entries added with an
      // empty or null country code.
      argCountryCode = "";
    }

    // Entries are keyed as COUNTRY::POSTALCODE
    String key = argCountryCode.toUpperCase() + "::"
                   + StringUtils.deleteWhitespace(argPostalCode).toUpperCase();
    return indexedElements_.get(key);
  }
}
