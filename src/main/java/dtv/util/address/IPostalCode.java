/*
 * A postal code record tying a code and country to a state and city.
 */
package dtv.util.address;

public interface IPostalCode

  extends Comparable<IPostalCode> {

  String getCity();

  String getCountryCode();

  String getPostalCode();

  String getStateCode();

  @Override
  boolean equals(Object argOther);

  @Override
  int hashCode();
}
