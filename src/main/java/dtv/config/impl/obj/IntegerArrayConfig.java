package dtv.config.impl.obj;

import dtv.config.ConfigDescriptor;
import dtv.config.impl.AbstractChildlessConfig;

/**
 * A comma-delimited list of integers.
 */
public class IntegerArrayConfig
        extends AbstractChildlessConfig<int[]> {

    /**
     * Value of serialVersionUID is "8283186869608370113"
     */
    private static final long serialVersionUID = 8283186869608370113L;

    private static int[] toIntArray(String argValue) {
        // Split on commas, so "1, 2,3" gives {1,2,3} and "" gives {}; an empty entry such as "1,,2"
        // throws NumberFormatException.
        String[] ints = argValue.isEmpty() ? new String[0] : argValue.split(",");
        int[] values = new int[ints.length];
        for (int i = 0; i < ints.length; i++) {
            // Each element is trimmed, so blanks around commas are allowed.
            values[i] = Integer.valueOf(ints[i].trim()).intValue();
        }
        return values;
    }

    /**
     * Writes the comma form that toIntArray reads back; {4,5} becomes "4,5".
     */
    private static String toString(int[] argValue) {
        StringBuffer sb = new StringBuffer();
        for (int i : argValue) {
            sb.append(i);
            sb.append(",");
        }

        // drop the trailing separator
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Creates a IntegerArrayConfig
     * 
     */
    public IntegerArrayConfig() {
        super();
    }

    /**
     * Creates a IntegerArrayConfig
     * 
     * @param argDescriptor
     */
    public IntegerArrayConfig(ConfigDescriptor argDescriptor) {
        super(argDescriptor);
    }

    /**
     * Creates a IntegerArrayConfig
     * 
     * @param argValue
     */
    public IntegerArrayConfig(int[] argValue) {
        super(new ConfigDescriptor(toString(argValue)));
    }

    /**
     * Creates a IntegerArrayConfig
     * 
     * @param argValue
     */
    public IntegerArrayConfig(String argValue) {
        super(argValue);
    }


    /*
     * @see dtv.config.impl.AbstractChildlessConfig#getSimpleValue()
     */
    @Override
    public int[] getSimpleValue() {
        // Parsed on each call, so each caller gets a new array.
        return toIntArray(getDescriptor().getValue());
    }
}
