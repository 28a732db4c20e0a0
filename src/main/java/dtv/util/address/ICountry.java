package dtv.util.address;

/**
 * A country as listed by the address service.
 */
public interface ICountry {

  /**
   * @return the short code of the country, as loaded
   */
  String getCode();

  /**
   * @return the displayable name of the country
   */
  String getLongName();
}
