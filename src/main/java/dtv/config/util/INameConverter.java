package dtv.config.util;

/**
 * An interface for converting config keys/ids between different config types or different
 * assignment target objects.
 * 
 */
public interface INameConverter {

  /**
   * Converts a name, typically from one type of name to another type, to be used for searching a
   * configuration source.
   * 
   * @param argOrigName
   *          The original name to be converted.
   * @return A converted name.
   */
  public String convertName(String argOrigName);
}
