package dtv.config.impl.obj;

import dtv.config.ConfigDescriptor;
import dtv.config.impl.AbstractChildlessConfig;

import java.awt.Color;

/**
 * Converts the descriptor value to a Color
 */
public class ColorConfig
        extends AbstractChildlessConfig<Color> {

    /**
     * Value of serialVersionUID is "-8868636294872721029"
     */
    private static final long serialVersionUID = -8868636294872721029L;

    /**
     * Creates a ColorConfig
     * 
     */
    public ColorConfig() {
        super();
    }

    /**
     * Creates a ColorConfig
     * 
     * @param argValue
     */
    public ColorConfig(Color argValue) {
        // Alpha is masked off and leading zeros are not padded, so pure blue (0x0000ff) is stored
        // as "#ff".
        super(new ConfigDescriptor("#" + Integer.toHexString(argValue.getRGB() & 0x00ffffff)));
    }

    /**
     * Creates a ColorConfig
     * 
     * @param argDescriptor
     */
    public ColorConfig(ConfigDescriptor argDescriptor) {
        super(argDescriptor);
    }

    /**
     * Creates a ColorConfig
     * 
     * @param argValue
     */
    public ColorConfig(String argValue) {
        super(argValue);
    }


    /*
     * @see dtv.config.impl.AbstractChildlessConfig#getSimpleValue()
     */
    @Override
    public Color getSimpleValue() {
        // Color.decode accepts the unpadded form written above, since "#ff" decodes to 0x0000ff;
        // non-numeric text throws NumberFormatException.
        return Color.decode(getDescriptor().getValue());
    }
}
