package dtv.util;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

/**
 * Standard file filter that either accepts or rejects files based on the ending name.
 */
public final class EndsWithFileFilter extends FileFilter implements INameFilter, FilenameFilter, java.io.FileFilter {
    private final String ending_;
    private final String description_;
    private final boolean caseSensitive_;

    /**
     * Get a newly built filter with the given ending for the matching name check and default description.
     * 
     * @param argEnding ending to match (case is unimportant and ignored)
     * @return new filter
     */
    public final static EndsWithFileFilter make(String argEnding) {
        return new EndsWithFileFilter(argEnding, null, false);
    }

    /**
     * Get a newly built filter with the given arguments.
     * 
     * @param argEnding ending to match (case is unimportant and ignored)
     * @param argDescription description for the filter
     * @return new filter
     */
    public final static EndsWithFileFilter make(String argEnding, String argDescription) {
        return new EndsWithFileFilter(argEnding, argDescription, false);
    }

    /**
     * Get a newly built filter with the given ending for the matching name check and default description.
     * 
     * @param argEnding ending to match (case-sensitive)
     * @return new filter
     */
    public final static EndsWithFileFilter makeCaseSensitive(String argEnding) {
        return new EndsWithFileFilter(argEnding, null, true);
    }

    /**
     * Get a newly built filter with the given arguments.
     * 
     * @param argEnding ending to match (case-sensitive)
     * @param argDescription description for the filter
     * @return new filter
     */
    public final static EndsWithFileFilter makeCaseSensitive(String argEnding, String argDescription) {
        return new EndsWithFileFilter(argEnding, argDescription, true);
    }

    private EndsWithFileFilter(String argEnding, String argDescription, boolean argCaseSensitive) {
        if (argCaseSensitive) {
            ending_ = argEnding;
        } else {
            // Lowered once here, and accept(String) lowers each name the same way, so make(".XML")
            // accepts "a.xml" and "B.Xml". An empty ending accepts every name. A null ending
            // throws NullPointerException here, or at the first accept call when case-sensitive.
            ending_ = argEnding.toLowerCase();
        }
        if (StringUtils.isEmpty(argDescription)) {
            // Uses the ending as given, not lowered, so make(".XML") is described as "\".XML\"
            // files".
            description_ = "\"" + argEnding + "\" files";
        } else {
            description_ = argDescription;
        }
        caseSensitive_ = argCaseSensitive;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
     */
    public boolean accept(File f) {
        // Directories pass so that a file chooser can still navigate, and File.listFiles with this
        // filter keeps them. The name-only accept methods have no such rule.
        if (f.isDirectory()) {
            return true;
        }
        return accept(f.getName());
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
     */
    public boolean accept(File argDir, String argName) {
        return accept(argName);
    }

    /*
     * (non-Javadoc)
     * 
     * @see dtv.util.INameFilter#accept(java.lang.String)
     */
    public boolean accept(String argName) {
        if (!caseSensitive_) {
            argName = argName.toLowerCase();
        }
        return argName.endsWith(ending_);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.filechooser.FileFilter#getDescription()
     */
    @Override
    public String getDescription() {
        return description_;
    }
}
