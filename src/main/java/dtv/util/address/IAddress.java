/*
 * Getters for an address's street lines, apartment, city, state, postal code and country.
 */
package dtv.util.address;

public interface IAddress {

  String getAddress1();

  String getAddress2();

  String getApartment();

  String getCity();

  String getCountry();

  String getPostalCode();

  String getState();
}
