package dtv.config.impl.obj;

import dtv.config.ConfigDescriptor;
import dtv.config.impl.AbstractChildlessConfig;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icon implementation for config
 */
public class IconConfig
        extends AbstractChildlessConfig<Icon> {

    /**
     * Value of serialVersionUID is "-4398912838666129674"
     */
    private static final long serialVersionUID = -4398912838666129674L;

    /**
     * Creates a IconConfig
     * 
     */
    public IconConfig() {
        super();
    }

    /**
     * Creates a IconConfig
     * 
     * @param argDescriptor
     */
    public IconConfig(ConfigDescriptor argDescriptor) {
        super(argDescriptor);
    }

    /**
     * Creates a IconConfig
     * 
     * @param argValue
     */
    public IconConfig(ImageIcon argValue) {
        // Stores the icon's description, which for an icon loaded from a file is its path.
        super(new ConfigDescriptor(argValue.getDescription()));
    }

    /**
     * Creates a IconConfig
     * 
     * @param argValue
     */
    public IconConfig(String argValue) {
        super(argValue);
    }


    /*
     * @see dtv.config.impl.AbstractChildlessConfig#getSimpleValue()
     */
    @Override
    public Icon getSimpleValue() {
        // Treated as a file name; a missing file gives an empty icon, not an exception.
        return new ImageIcon(getDescriptor().getValue());
    }
}
