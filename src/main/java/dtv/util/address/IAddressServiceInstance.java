package dtv.util.address;

/**
 * Stateful per-caller address entry bound to one mode and one set of setting flags.
 */
public interface IAddressServiceInstance

  extends IAddressServiceConstants {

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
  Object[] getArrayForField(int argField);

  String getCity();

  String getCountry();

  String getField(int argField);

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
  int[] getInvalidFields();

  String getPostalCode();

  String getState();

  /**
   * Get whether the specified setting is enabled for this instance
   *
   * @param argSetting the setting flag to check
   * @return true if the setting is enabled
   */
  boolean isSettingEnabled(byte argSetting);

  /**
   * True until a value is rejected by the settings applied when it was set.
   */
  boolean isValid(int argField);

  void registerListener(int argField, IAddressServiceListener argListener);

  void registerListener(int[] argFields, IAddressServiceListener argListener);

  /**
   * This method will revert the field to the last entered value which passed validation (e.g.,
   * exists in the validation file).
   *
   * @param argField the field for which the value should be reverted
   * @return the value of the field (as reverted)
   */
  String revertField(int argField);

  /**
   * Set the value for the city field on this address service instance. This also calls the
   * setField method with the specified value and a boolean requesting validation.
   *
   * @param argCity a String value representing a possible city for the instance
   */
  void setCity(String argCity);

  /**
   * Set the value for the country field on this address service instance. This also calls the
   * setField method with the specified value and a boolean requesting validation.
   *
   * @param argCountry a String value representing a possible country for the instance
   */
  void setCountry(String argCountry);

  /**
   * Set the value for the specified field
   *
   * @param argField an integer code value representing the field being set
   * @param argValue the new value for the field
   * @param argApplySettings whether the address service settings should be applied before setting the value
   */
  void setField(int argField, String argValue, boolean argApplySettings);

  /**
   * Set the value for the postal code field on this address service instance. This also calls the
   * setField method with the specified value and a boolean requesting validation.
   *
   * @param argPostalCode a String value representing a possible postal code for the instance
   */
  void setPostalCode(String argPostalCode);

  /**
   * Set the value for the state field on this address service instance. This also calls the
   * setField method with the specified value and a boolean requesting validation.
   *
   * @param argState a String value representing a possible state for the instance
   */
  void setState(String argState);

  /**
   * Removes the listener from every field it was registered for.
   */
  void unregisterListener(IAddressServiceListener argListener);
}
