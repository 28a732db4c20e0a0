package dtv.util;

/**
 * Accepts or rejects names, such as file or resource names.
 */
public interface INameFilter {
    /**
     * @param argName the name
     * @return true when the name is accepted
     */
    boolean accept(String argName);
}
