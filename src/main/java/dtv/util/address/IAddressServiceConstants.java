/*
 * Field identifiers and setting bit flags shared by the address service.
 */
package dtv.util.address;

public interface IAddressServiceConstants {

  int CITY = 0;
  int COUNTRY = 1;
  int STATE = 2;
  int POSTAL_CODE = 3;

  /**
   * Each flag is a separate bit, so several combine into one byte by OR.
   */
  byte AUTO_POPULATE_FROM_POSTAL = 0x01;
  byte THROW_INVALID_EXCEPTION = 0x02;
  byte VALIDATE_COUNTRY_CODE = 0x04;
  byte VALIDATE_STATE_CODE = 0x08;
  byte VALIDATE_POSTAL_CODE = 0x10;
  byte RESTRICT_LISTS_BY_COUNTRY = 0x20;

  String DEFAULT_MODE = "DEFAULT";
}
