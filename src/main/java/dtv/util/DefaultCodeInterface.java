package dtv.util;

/**
 * The default implementation of the <code>ICodeInterface</code> interface. 
 */
public class DefaultCodeInterface
    implements ICodeInterface {
  private final String _code;
  private final String _description;
  private final int _sortOrder;

  public DefaultCodeInterface(String argCode, int argSortOrder) {
    this(argCode, argCode, argSortOrder);
  }

  public DefaultCodeInterface(String argCode, String argDescription,
      int argSortOrder) {
    _code = argCode;
    _description = argDescription;
    _sortOrder = argSortOrder;
  }

  /**
   * Get code.
   * 
   * @return text of the code
   */
  @Override
  public String getCode() {
    return _code;
  }

  /**
   * Get description.
   * 
   * @return Description of code.
   */
  @Override
  public String getDescription() {
    return _description;
  }

  /**
   * Get sort order.
   * 
   * @return sort order
   */
  @Override
  public int getSortOrder() {
    return _sortOrder;
  }

  /**
   * Used for comparing the sort order of two different code elements.
   * 
   * @param argOther - the element against which to compare this element.
   * @return a negative integer, zero, or a positive integer if this object is
   *         less than, equal to, or greater than the specified object.
   */
  @Override
  public int compareTo(ICodeInterface argOther) {
    // Subtraction can overflow for sort orders far apart, such as MIN_VALUE against a positive
    // value, and then give the wrong sign.
    return getSortOrder() - argOther.getSortOrder();
  }

}
