package dtv.util.address;

import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Per-caller address state over the shared service: current field values, last valid values,
 * validity flags and listeners, all indexed by the field constants 0 to 3.
 */
public class AddressServiceInstance

  implements IAddressServiceInstance {

  private static final Logger logger_ = Logger.getLogger(AddressServiceInstance.class);

  private final Map<Integer, Set<IAddressServiceListener>> listenerMap_;
  private final AddressService service_;

  private final String mode_;
  private final byte settings_;

  private final String[] fieldValues_;
  private final String[] lastValidValues_;
  private final boolean[] fieldStatus_;


  /**
   * Create an instance of this class which is bound to the specified mode and settings. The mode
   * is used to look up cache data from the service. Settings are used to control actions taken by
   * the instance.
   *
   * @param argMode the mode applied to this instance
   * @param argSettings the combined setting flags applied to this instance
   * @param argService the address service providing cache data
   */
  public AddressServiceInstance(String argMode, byte argSettings, AddressService argService) {
    listenerMap_ = new HashMap<>();

    service_ = argService;
    mode_ = argMode;
    settings_ = argSettings;

    // Arrays are sized 4 to match the field constants CITY through POSTAL_CODE; a field id outside
    // 0 to 3 throws ArrayIndexOutOfBoundsException.
    fieldValues_ = new String[4];
    lastValidValues_ = new String[4];
    // Every field starts as valid, so getInvalidFields is empty until a value is rejected.
    fieldStatus_ = new boolean[] {true, true, true, true};
  }

  /**
   * Get the array of valid values for the specified field. For city, this will always return an
   * empty array. For all other fields, it will return an array of values as POJOs. When
   * restriction by country is enabled, only the values which are valid for the country identified
   * by the country field will be returned. In cases where country restriction is not specified, or
   * the country code is not defined, all values valid for the mode configured on the instance will
   * be returned.
   *
   * @param argField an integer representing the field for which the values should be returned
   * @return valid values for the requested field
   */
  @Override
  public Object[] getArrayForField(int argField) {
    // A null cache, including a failed load, unknown field or no postal codes looked up yet, gives
    // an empty array.
    Object cache = service_.getFieldCache(mode_, argField);
    if (cache == null) {
      return new Object[] {};
    }

    // The settings byte is signed, but every flag defined is at most 0x20, so "> 0" works for all
    // of them.
    boolean restrictByCountry = (settings_ & RESTRICT_LISTS_BY_COUNTRY) > 0;
    String country = fieldValues_[COUNTRY];

    switch (argField) {
      case CITY: {
        return new Object[] {};
      }
      case COUNTRY: {
        return ((CountryCache) cache).getCountryArray();
      }
      case STATE: {
        // States are filtered by country even when the country is null; only postal codes fall
        // back to the full list on a null country.
        return (restrictByCountry)
                ? ((StateCache) cache).getStateArrayForCountry(country)
                : ((StateCache) cache).getStateArray();
      }
      case POSTAL_CODE: {
        return (restrictByCountry && (country != null))
                ? ((PostalCodeCache) cache).getPostalCodeArrayForCountry(country)
                : ((PostalCodeCache) cache).getPostalCodeArray();
      }
      default: {
        logger_.error("Unrecognized field [" + argField + "]");
        return new Object[] {};
      }
    }
  }

  @Override
  public String getCity() {
    return getField(CITY);
  }

  @Override
  public String getCountry() {
    return getField(COUNTRY);
  }

  @Override
  public String getField(int argField) {
    return fieldValues_[argField];
  }

  /**
   * Get an array of field identifiers for all fields which have explicitly been defined as invalid
   * when set. To be invalid, setField must have been called with settings being applied and the
   * value must have been rejected by those settings. This requires that the address service
   * instance has been configured with some validation policy (e.g., requiring a particular postal
   * code mapping file or country code) and is not merely returning display values (e.g., a
   * validation list).
   *
   * @return list of field IDs for fields which have explicitly been set as invalid
   */
  @Override
  public int[] getInvalidFields() {
    // Two passes: the first counts invalid fields to size the result, the second fills it in field
    // order.
    int invalidCount = 0;
    for (int i = 0; i < fieldStatus_.length; i++) {
      if (! fieldStatus_[i]) {
        invalidCount++;
      }
    }

    int[] retVal = new int[invalidCount];

    if (invalidCount > 0) {
      int counter = 0;
      for (int i = 0; i < fieldStatus_.length; i++) {
        if (! fieldStatus_[i]) {
          retVal[counter] = i;
          counter++;
        }
      }
    }

    return retVal;
  }

  @Override
  public String getPostalCode() {
    return getField(POSTAL_CODE);
  }

  @Override
  public String getState() {
    return getField(STATE);
  }

  /**
   * Get whether the specified setting is enabled for this instance
   *
   * @param argSetting the setting flag to check
   * @return true if the setting is enabled
   */
  @Override
  public boolean isSettingEnabled(byte argSetting) {
    // Returns true if any bit of argSetting is set, so a combined mask matches when any one flag
    // is enabled.
    return (settings_ & argSetting) > 0;
  }

  @Override
  public boolean isValid(int argField) {
    return fieldStatus_[argField];
  }

  @Override
  public void registerListener(int argField, IAddressServiceListener argListener) {
    // Each field has its own listener set, so registering the same listener twice for a field has
    // no extra effect.
    Set<IAddressServiceListener> listenerSet = listenerMap_.get(new Integer(argField));
    if (listenerSet == null) {
      listenerSet = new HashSet<>();
      listenerMap_.put(new Integer(argField), listenerSet);
    }

    listenerSet.add(argListener);
  }

  @Override
  public void registerListener(int[] argFields, IAddressServiceListener argListener) {
    for (int field : argFields) {
      registerListener(field, argListener);
    }
  }

  /**
   * This method will revert the field to the last entered value which passed validation (e.g.,
   * exists in the validation file).
   *
   * @param argField the field for which the value should be reverted
   * @return the value of the field (as reverted)
   */
  @Override
  public String revertField(int argField) {
    // A valid field is returned unchanged; otherwise the last valid value is set again with
    // validation, which notifies listeners.
    if (isValid(argField)) {
      return getField(argField);
    } else {
      setField(argField, lastValidValues_[argField], true);
      return getField(argField);
    }
  }

  /**
   * Set the value for the city field on this address service instance. This also calls the
   * setField method with the specified value and a boolean requesting validation.
   *
   * @param argCity a String value representing a possible city for the instance
   */
  @Override
  public void setCity(String argCity) {
    setField(CITY, argCity, true);
  }

  /**
   * Set the value for the country field on this address service instance. This also calls the
   * setField method with the specified value and a boolean requesting validation.
   *
   * @param argCountry a String value representing a possible country for the instance
   */
  @Override
  public void setCountry(String argCountry) {
    setField(COUNTRY, argCountry, true);
  }

  /**
   * Set the value for the specified field
   *
   * @param argField an integer code value representing the field being set
   * @param argValue the new value for the field
   * @param argApplySettings whether the address service settings should be applied before setting the value
   */
  @Override
  public void setField(int argField, String argValue, boolean argApplySettings) {
    InvalidFieldException fieldEx = null;
    boolean isValid = false;

    try {
      // Without settings applied, a value is always accepted and becomes the new last valid value.
      isValid = (argApplySettings) ? applySettings(argField, argValue) : true;
    } catch (InvalidFieldException ex) {
      isValid = false;
      fieldEx = ex;
    }

    if (isValid) {
      lastValidValues_[argField] = argValue;
    } else if ((settings_ & THROW_INVALID_EXCEPTION) > 0) {
      throw (fieldEx == null)
            ? new InvalidFieldException("Invalid value entered. Field [" + argField
                                          + "] Value [" + argValue + "] Mode ["
                                          + mode_ + "]")
            : fieldEx;
    }

    // The invalid value is still stored, while lastValidValues_ keeps the old one so revertField
    // can restore it.
    fieldValues_[argField] = argValue;
    fieldStatus_[argField] = isValid;

    // Listeners are called after the value and status are stored, so they see the new state.
    notifyListeners(argField, argValue, isValid);
  }

  /**
   * Set the value for the postal code field on this address service instance. This also calls the
   * setField method with the specified value and a boolean requesting validation.
   *
   * @param argPostalCode a String value representing a possible postal code for the instance
   */
  @Override
  public void setPostalCode(String argPostalCode) {
    setField(POSTAL_CODE, argPostalCode, true);
  }

  /**
   * Set the value for the state field on this address service instance. This also calls the
   * setField method with the specified value and a boolean requesting validation.
   *
   * @param argState a String value representing a possible state for the instance
   */
  @Override
  public void setState(String argState) {
    setField(STATE, argState, true);
  }

  @Override
  public void unregisterListener(IAddressServiceListener argListener) {
    if ((listenerMap_ != null) && (! listenerMap_.isEmpty())) {
      Collection<Set<IAddressServiceListener>> values = listenerMap_.values();

      if ((values != null) && (! values.isEmpty())) {
        for (Set<IAddressServiceListener> valueSet : values) {
          // The listener is removed from every field it was registered for.
          valueSet.remove(argListener);
        }
      }
    }
  }

  /**
   * Apply appropriate behaviors for the instance when the value for the specified field is set.
   * This might include populating other fields when appropriate. When populating other fields
   * from a postal code, existing values are overwritten without validation.
   *
   * @param argField an integer code value representing the field being set
   * @param argValue a String value representing the new data for the field
   * @return whether the value is valid under the configured settings
   * @throws InvalidFieldException if no postal code mapping file exists for the country
   */
  protected boolean applySettings(int argField, String argValue)
    throws InvalidFieldException {
    boolean isValid = true;

    // The country check uses the value already stored, so country should be set before state or
    // postal code for those to validate against it.
    String country = fieldValues_[COUNTRY];

    // A null value skips every check and always counts as valid.
    if (argValue != null) {
      switch (argField) {
        case CITY: {
          break;
        }
        case COUNTRY: {
          if ((settings_ & VALIDATE_COUNTRY_CODE) > 0) {
            // Assumes the country cache loaded; a null cache here would throw
            // NullPointerException.
            CountryCache cache = (CountryCache) service_.getFieldCache(mode_, COUNTRY);

            if (cache.getNameForCode(argValue) == null) {
              isValid = false;
            }
          }
          break;
        }
        case STATE: {
          if ((settings_ & VALIDATE_STATE_CODE) > 0) {
            StateCache cache = (StateCache) service_.getFieldCache(mode_, STATE);
            if (cache.getNameForCode(country, argValue) == null) {
              isValid = false;
            }
          }
          break;
        }
        case POSTAL_CODE: {
          boolean validate = (settings_ & VALIDATE_POSTAL_CODE) > 0;
          boolean populate = (settings_ & AUTO_POPULATE_FROM_POSTAL) > 0;
          if (validate || populate) {
            // trim the postal code to the max length defined for the country
            CountryCache cache = (CountryCache) service_.getFieldCache(mode_, COUNTRY);

            // Trimming only happens for a known country; for example, a maximum of 5 turns
            // "123456789" into "12345" before lookup. The trimmed value is used only for the
            // lookup and is not stored.
            if (cache.getNameForCode(country) != null) {
              int maxPostalCodeLength = cache.getMaxPostalCodeLengthForCode(country);
              if (argValue.length() > maxPostalCodeLength) {
                argValue = argValue.substring(0, maxPostalCodeLength);
              }
            }

            IPostalCode postalCode = null;
            try {
              postalCode = service_.getPostalCodeRecord(mode_, country, argValue);
            } catch (FileNotFoundException ex) {
              // A missing mapping file is raised as InvalidFieldException, which setField catches
              // and treats as invalid.
              throw new InvalidFieldException(ex, true);
            }

            if (validate && (postalCode == null)) {
              isValid = false;
            }

            if (populate && (postalCode != null)) {
              // State and city are set without validation, so they overwrite existing values and
              // become their last valid values; listeners for them fire before the postal code's
              // own listeners.
              setField(STATE, postalCode.getStateCode(), false);
              setField(CITY, postalCode.getCity(), false);
            }
          }
          break;
        }
        default: {
          logger_.error("Unrecognized field [" + argField + "]");
        }
      }
    }

    return isValid;
  }

  private void notifyListeners(int argField, String argValue, boolean argIsValid) {
    if ((listenerMap_ != null) && (! listenerMap_.isEmpty())) {
      Set<IAddressServiceListener> listeners = listenerMap_.get(new Integer(argField));

      if ((listeners != null) && (! listeners.isEmpty())) {
        for (IAddressServiceListener listener : listeners) {
          if (argIsValid) {
            listener.notifyChangedField(argField, argValue);
          } else {
            listener.notifyInvalidField(argField, argValue);
          }
        }
      }
    }
  }
}
