package dtv.util;

/**
 * Something identified by a code.
 */
public interface ICode {
    /** @return the code */
    String getCode();
}
