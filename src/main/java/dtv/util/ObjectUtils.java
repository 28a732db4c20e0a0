package dtv.util;

/**
 * Object helpers: null-safe comparison, class lookup and extremes of comparable values.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * @param argA first object, may be null
     * @param argB second object, may be null
     * @return true when both are null or equal
     */
    public static boolean equivalent(Object argA, Object argB) {
        // Relies on argA's equals; an asymmetric equals can make the result depend on argument
        // order.
        return argA == null ? argB == null : argA.equals(argB);
    }

    /**
     * @param argValues the values; may be null
     * @return the greatest non-null value, or null when there is none
     */
    @SafeVarargs
    public static <T extends Comparable<? super T>> T greatest(T... argValues) {
        return extreme(1, argValues);
    }

    /**
     * @param argValues the values; may be null
     * @return the least non-null value, or null when there is none
     */
    @SafeVarargs
    public static <T extends Comparable<? super T>> T least(T... argValues) {
        return extreme(-1, argValues);
    }

    /**
     * @param argValues the values; may be null and may hold nulls, which are skipped
     * @return the least non-null value, or null when there is none
     */
    @SafeVarargs
    public static <T extends Comparable<? super T>> T leastNonNull(T... argValues) {
        // This gives the same result as least, since extreme already skips nulls.
        return extreme(-1, argValues);
    }

    /**
     * @param argObject any object
     * @return the name of its class, or "null"
     */
    public static String getClassNameFromObject(Object argObject) {
        return argObject == null ? "null" : argObject.getClass().getName();
    }

    /**
     * Loads a class by name.
     * 
     * @param argClassName the fully qualified name
     * @return the class
     * @throws IllegalArgumentException when the class cannot be loaded
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> getClass(String argClassName) {
        try {
            // Initializing the class runs its static initializers. A null context loader makes
            // Class.forName use the bootstrap loader, which finds only platform classes.
            return (Class<T>) Class.forName(argClassName, true, Thread.currentThread().getContextClassLoader());
        }
        catch (ClassNotFoundException ex) {
            throw new IllegalArgumentException("class not found: " + argClassName, ex);
        }
    }

    /** @return the value whose comparison with all others has the given sign (1 greatest, -1 least) */
    private static <T extends Comparable<? super T>> T extreme(int argSign, T[] argValues) {
        T result = null;
        if (argValues != null) {
            for (T value : argValues) {
                // signum turns any compareTo result into -1, 0 or 1. Because the comparison is
                // strict, ties keep the earlier value, so the first of several equal extremes is
                // returned.
                if (value != null && (result == null || Integer.signum(value.compareTo(result)) == argSign)) {
                    result = value;
                }
            }
        }
        return result;
    }
}
