/*
 * Adds setters to the address view for every field except the apartment.
 */
package dtv.util.address;

public interface IMutableAddress

  extends IAddress {

  void setAddress1(String argAddress1);

  void setAddress2(String argAddress2);

  void setCity(String argCity);

  void setCountry(String argCountry);

  void setPostalCode(String argPostalCode);

  void setState(String argState);
}
