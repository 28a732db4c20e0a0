package dtv.util.address;

/**
 * A state (or province) of a country, as listed by the address service.
 */
public interface IState {

  /**
   * @return the code of the state
   */
  String getCode();

  /**
   * @return the code of the country the state belongs to
   */
  String getCountryCode();

  /**
   * @return the displayable name of the state
   */
  String getLongName();
}
