package dtv.config.impl.obj;

import dtv.config.ConfigDescriptor;
import dtv.config.impl.AbstractChildlessConfig;
import dtv.util.StringUtils;

import java.io.File;

/**
 * Converts string to a file
 */
public class FileConfig
        extends AbstractChildlessConfig<File> {

    /**
     * Value of serialVersionUID is "-5228069077736216759"
     */
    private static final long serialVersionUID = -5228069077736216759L;

    private static File makeFile(String argString) {
        // System property placeholders in the path are expanded on every call, so property changes
        // take effect.
        return new File(StringUtils.replaceVariables(argString, System.getProperties()));
    }

    /**
     * Creates a FileConfig
     * 
     */
    public FileConfig() {
        super();
    }

    /**
     * Creates a FileConfig
     * 
     * @param argDescriptor
     */
    public FileConfig(ConfigDescriptor argDescriptor) {
        super(argDescriptor);
    }

    /**
     * Creates a FileConfig
     * 
     * @param argValue
     */
    public FileConfig(File argValue) {
        // Stores the path as given, relative or absolute.
        super(new ConfigDescriptor(argValue.getPath()));
    }

    /**
     * Creates a FileConfig
     * 
     * @param argValue
     */
    public FileConfig(String argValue) {
        super(argValue);
    }


    /*
     * @see dtv.config.impl.AbstractChildlessConfig#getSimpleValue()
     */
    @Override
    public File getSimpleValue() {
        return makeFile(getDescriptor().getValue());
    }
}
