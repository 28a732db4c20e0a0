package dtv.util.service;

/**
 * A service that converts the values of persistent fields.
 */
public interface IPersistentFieldService {

  /**
   * @return the identifier of this service
   */
  String getServiceId();
}
