package dtv.util.address;

import dtv.util.address.datasource.AbstractAddressDataSource;
import dtv.util.address.datasource.AddressDataSourceException;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Shared service holding per-mode caches of countries, states and postal codes; every instance
 * returned by getInstance reads through the single static service.
 */
public class AddressService
  implements IAddressServiceConstants {

  private static final Logger logger_ = Logger.getLogger(AddressService.class);
  /**
   * Created eagerly at class load, so the data source is looked up once and all callers share the
   * same cache maps.
   */
  private static AddressService instance_ = new AddressService();

  // ************* INSTANCE VARIABLES *************

  private final AbstractAddressDataSource dataSource_;
  private final Map<String, StateCache> states_;
  private final Map<String, CountryCache> countries_;
  private final Map<String, PostalCodeCache> postalCodes_;

  // ************* STATIC METHODS *************

  /**
   * Define and return a new instance of the address service.
   * @param argMode the mode under which the address service should be created
   * @param argSettings setting flags which are combined and applied to the new instance
   * @return a new address service instance bound to the shared service
   */
  public static IAddressServiceInstance getInstance(String argMode, byte[] argSettings) {
    // Flags are ORed together, so passing {0x01, 0x04} gives 0x05; a null or empty array yields no
    // settings at all.
    byte settings = 0;

    if ((argSettings != null) && (argSettings.length > 0)) {
      for (byte setting : argSettings) {
        settings |= setting;
      }
    }

    // Each call returns a new instance with its own field state, while caches stay shared through
    // the one service.
    return new AddressServiceInstance(argMode, settings, instance_);
  }

  protected static AddressService getInternalInstance() {
    return instance_;
  }

  // ************* INSTANCE METHODS *************

  protected AddressService() {
    dataSource_ = AbstractAddressDataSource.getInstance();
    states_ = new HashMap<>();
    countries_ = new HashMap<>();
    postalCodes_ = new HashMap<>();
  }

  /**
   * Get the cache for the specified field, loading it from the data source when necessary.
   *
   * @param argMode the requested mode
   * @param argField the field for which the cache should be returned
   * @return the cache for the field, or null if none is available
   */
  public Object getFieldCache(String argMode, int argField) {
    // The mode is resolved to the closest active mode first, and caches are keyed by its
    // upper-cased form, so "default" and "DEFAULT" share one entry.
    String activeMode = dataSource_.getClosestActiveModeForField(argField, argMode);

    try {
      switch (argField) {
        case CITY: {
          // City has no cache, so callers always get null here.
          return null;
        }
        case STATE: {
          // States load lazily on first request per mode and stay cached for the life of the
          // service.
          StateCache cache = states_.get(activeMode.toUpperCase());
          if (cache == null) {
            cache = dataSource_.getStates(activeMode);
            states_.put(activeMode.toUpperCase(), cache);
          }

          return cache;
        }
        case COUNTRY: {
          CountryCache cache = countries_.get(activeMode.toUpperCase());
          if (cache == null) {
            cache = dataSource_.getCountries(activeMode);
            countries_.put(activeMode.toUpperCase(), cache);
          }

          return cache;
        }
        case POSTAL_CODE: {
          // Postal codes are never bulk loaded; this only returns records already cached by
          // earlier lookups, or null if none were made for the mode.
          return postalCodes_.get(activeMode.toUpperCase());
        }
        default: {
          logger_.error("Unrecognized Field [" + argField + "]");
          return null;
        }
      }
    } catch (AddressDataSourceException ex) {
      // A failed load is logged and reported as null, and nothing is stored, so the next call
      // tries the data source again.
      logger_.error("Error attempting to load cache", ex);
      return null;
    }
  }

  /**
   * Look up a postal code record, first in the cache and then in the data source.
   *
   * @param argMode the requested mode
   * @param argCountry the country code
   * @param argPostalCode the postal code
   * @return the postal code record, or null if none was found
   * @throws FileNotFoundException if no postal code mapping file exists for the country
   */
  public IPostalCode getPostalCodeRecord(String argMode, String argCountry, String argPostalCode)
    throws FileNotFoundException {

    String activeMode = dataSource_.getClosestActiveModeForField(POSTAL_CODE, argMode);

    try {
      // Cache first; only a miss reaches the data source, and a hit found there is added to the
      // cache.
      IPostalCode code = getPostalCodeRecordFromCache(activeMode, argCountry, argPostalCode);
      if (code == null) {
        code = getPostalCodeRecordFromDataSource(activeMode, argCountry, argPostalCode);
      }

      return code;
    } catch (AddressDataSourceException ex) {
      // Only a missing mapping file propagates to the caller; any other data source failure is
      // logged and treated as "not found".
      if (ex.getCause() instanceof FileNotFoundException) {
        logger_.warn("No postal code mapping file found for country [" + argCountry + "].");
        throw (FileNotFoundException) ex.getCause();
      } else {
        logger_.error("CAUGHT EXCEPTION", ex);
        return null;
      }
    }
  }

  /**
   * Load a postal code record from the data source and add it to the cache for the mode.
   *
   * @param argMode the active mode
   * @param argCountryId the country code
   * @param argPostalCode the postal code
   * @return the postal code record, or null if none was found
   * @throws AddressDataSourceException if the data source lookup fails
   */
  protected IPostalCode getPostalCodeRecordFromDataSource(
                          String argMode,
                          String argCountryId,
                          String argPostalCode)
    throws AddressDataSourceException {

    // Get the cache from the map where they are indexed by mode (key)
    PostalCodeCache cache = postalCodes_.get(argMode.toUpperCase());
    // The per-mode postal cache is created here on first use, before the lookup, so it exists even
    // when the lookup fails or finds nothing.
    if (cache == null) {
      cache = new PostalCodeCache();

      postalCodes_.put(argMode.toUpperCase(), cache);
    }

    IPostalCode code = dataSource_.getPostalCode(argPostalCode, argCountryId, argMode);
    // Only found records are cached; a miss is not remembered and will query the data source again
    // next time.
    return (code != null) ? cache.addPostalCode(code) : null;
  }

  /**
   * Look up a postal code record in the cache for the mode.
   *
   * @param argMode the active mode
   * @param argCountry the country code
   * @param argPostalCode the postal code
   * @return the cached postal code record, or null if none is cached
   */
  private IPostalCode getPostalCodeRecordFromCache(
                        String argMode,
                        String argCountry,
                        String argPostalCode) {

    PostalCodeCache cache = postalCodes_.get(argMode.toUpperCase());
    // With no cache for the mode yet, this is simply a miss.
    return (cache != null) ? cache.getPostalCodeForCode(argCountry, argPostalCode) : null;
  }
}
