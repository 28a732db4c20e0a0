/*
 * Adds a sort order and a description to ICode, and makes codes comparable.
 */
package dtv.util;

public interface ICodeInterface
    extends ICode, Comparable<ICodeInterface> {

    int getSortOrder();

    String getDescription();
}
