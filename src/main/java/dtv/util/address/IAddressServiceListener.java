/*
 * Callback for field updates, told of valid and invalid values separately.
 */
package dtv.util.address;

public interface IAddressServiceListener

  extends IAddressServiceConstants {

  void notifyChangedField(int argField, String argValue);

  void notifyInvalidField(int argField, String argValue);
}
