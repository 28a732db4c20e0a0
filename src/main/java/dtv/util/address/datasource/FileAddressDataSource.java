package dtv.util.address.datasource;

import dtv.util.ClassPathUtils;
import dtv.util.FileUtils;
import dtv.util.StringUtils;
import dtv.util.address.CountryCache;
import dtv.util.address.IPostalCode;
import dtv.util.address.PostalCode;
import dtv.util.address.StateCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class FileAddressDataSource extends AbstractAddressDataSource {

    private static final Logger logger_ = Logger.getLogger(FileAddressDataSource.class);

    private static final String STATE_FILE = "state";
    private static final String COUNTRY_FILE = "country";
    private static final String POSTAL_CODE_FILE = "postalcode";
    private static final String SEPARATOR = "_";
    private static final String EXTENSION = ".dat";
    private static final char LF = '\n';

    private static final String FILE_LOCATION_KEY = "dtv.util.address.FileLocation";
    /**
     * Defaults to a relative path, so it resolves against the working directory or classpath root;
     * an empty property value would throw in ensureEndsWithSlash.
     */
    private static String fileLocation_ = ensureEndsWithSlash(System.getProperty(FILE_LOCATION_KEY, "res/address/"));

    private static String ensureEndsWithSlash(String s) {
        // Throws StringIndexOutOfBoundsException for an empty string.
        if (s.charAt(s.length() - 1) != '/') {
            s = s + "/";
        }

        return s;
    }

    /**
     * Splits a data file line using the character at index 2 as the separator.
     *
     * @param argLine the line to be split.
     * @return the fields of the line.
     */
    public static String[] splitLine(String argLine) {
        // The separator is whatever character sits at index 2, so every line needs at least three
        // characters; for "US|CA|X" it is '|'.
        return StringUtils.split(argLine, argLine.charAt(2));
    }

    /**
     * Find the first of a list of redundant caches. If a cache cannot be found
     * then it is ignored and the next one is searched for.
     *
     * @param argPaths
     * @return the existing cache resource, or null if none was found.
     * @throws IllegalArgumentException if argPaths is null or empty
     */
    private URL getCache(List<String> argPaths) {
        // Paths are tried in order; the mode-specific file comes first so it overrides the generic
        // one.
        if ((argPaths == null) || argPaths.isEmpty()) {
            throw new IllegalArgumentException("getCache cannot accept null or empty argPaths"); //$NON-NLS-1$
        }


        for (String resource : argPaths) {


            // first try the class path. If this hits then we now return the URL and desist.
            try {
                URL url = ClassPathUtils.getResource(resource);
                if (url != null) {
                    logger_.info("Resource [" + resource + "] loaded from the classpath: " + url); //$NON-NLS-1$ //$NON-NLS-2$
                    return url;
                } else {
                    logger_.debug("Failed to load resource [" + resource + "] from the classpath."); //$NON-NLS-1$ //$NON-NLS-2$
                }
            } catch (Exception ex) {
                logger_.debug("Failed to load resource [" + resource + "] from the classpath.", ex); //$NON-NLS-1$ //$NON-NLS-2$
            }

            try {
                // then try the file system.
                File file = new File(resource);
                if (!file.exists()) {
                    // A missing file is skipped silently so the next path in the list is tried.
                    continue;
                }
                return file.toURI().toURL();
            } catch (Exception ex) {
                logger_.warn("An exception occurred while attempting to load resource [" + resource //$NON-NLS-1$
                    + "] from the file system.", ex);

            }
        }

        return null;
    }

    /**
     * @see dtv.util.address.datasource.AbstractAddressDataSource#getCountries(java.lang.String)
     */
    @Override
    public CountryCache getCountries(String argMode) throws AddressDataSourceException {
        List<String> paths = new ArrayList<String>(2);
        // E.g. mode "pos" gives res/address/country_pos.dat, then res/address/country.dat.
        paths.add(fileLocation_ + COUNTRY_FILE + SEPARATOR + argMode + EXTENSION);
        paths.add(fileLocation_ + COUNTRY_FILE + EXTENSION);

        URL resource = getCache(paths);
        if (resource == null) {
            throw new AddressDataSourceException(new FileNotFoundException("Could not load country cache from paths " //$NON-NLS-1$
                + paths));
        }

        CountryCache cache = new CountryCache();

        BufferedReader buffer = null;
        try {
            buffer = new BufferedReader(new InputStreamReader(resource.openStream()));
            String inLine;

            while ((inLine = buffer.readLine()) != null) {
                if (!StringUtils.isEmpty(inLine)) {
                    String[] parts = splitLine(inLine);
                    // parts[2] must parse as an int; a bad value throws NumberFormatException,
                    // which is not wrapped.
                    cache.addCountry(parts[0], parts[1], Integer.parseInt(parts[2]));
                }
            }
        } catch (IOException ex) {
            throw new AddressDataSourceException(ex);
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException ex) {
                    // Intentionally Ignoring this exception.
                }
            }
        }

        cache.completeLoad();
        logger_.info("loaded " + resource); //$NON-NLS-1$
        return cache;
    }

    /**
     * @see dtv.util.address.datasource.AbstractAddressDataSource#getPostalCode(java.lang.String,
     * java.lang.String, java.lang.String)
     */
    @Override
    public IPostalCode getPostalCode(String argPostalCode, String argCountryId, String argMode)
            throws AddressDataSourceException {
        RandomAccessFile raFile = null;
        try {
            if (argCountryId == null) {
                // Without a country no file name can be formed, so there is nothing to search.
                return null;
            }

            // lets find the directory containing the file by first assuming the
            // simplest case, then working from there.
            String[] paths = new String[] { fileLocation_ + POSTAL_CODE_FILE + SEPARATOR + argCountryId + SEPARATOR + argMode + EXTENSION,
                fileLocation_ + POSTAL_CODE_FILE + SEPARATOR + argMode + EXTENSION,
                fileLocation_ + POSTAL_CODE_FILE + SEPARATOR + argCountryId + EXTENSION };
            File file = null;
            for (String path : paths) {
                File tmpFile = new File(path);
                if (tmpFile.exists()) {
                    file = tmpFile;
                    break;
                }
            }
            if (!FileUtils.isValidFile(file)) {
                StringBuilder msg = new StringBuilder(512);
                msg.append("Could not load postal codes from locations:"); //$NON-NLS-1$
                for (String path : paths) {
                    msg.append(" [").append(path).append("]"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                msg.append(" with canonical paths:"); //$NON-NLS-1$
                for (String path : paths) {
                    msg.append(" [").append((new File(path)).getCanonicalPath()).append("]"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                logger_.warn(msg);
                throw new AddressDataSourceException(new FileNotFoundException(msg.toString()));
            }

            // Unlike the caches, postal files are read from the file system only, since random
            // access needs a real file.
            raFile = new RandomAccessFile(file, "r");

            // Do a binary search of the file over byte offsets: lo is always the start of a line,
            // and a matching line starts before hi.
            long lo = 0;
            long hi = raFile.length();
            while (lo < hi) {
                // Backs up from the midpoint to the byte after the previous line feed, so the read
                // below starts on a whole line.
                long pos = (lo + hi) / 2;
                while (pos > lo) {
                    raFile.seek(pos - 1);
                    if (raFile.readByte() == LF) {
                        break;
                    }
                    pos--;
                }
                raFile.seek(pos);

                // Read the line following the line break.
                String inLine = raFile.readLine();

                if (StringUtils.isEmpty(inLine)) {
                    return null;
                }
                String[] tokens = splitLine(inLine);

                // file sort order is on country, then postcode
                int compare = argCountryId.compareToIgnoreCase(tokens[0]);
                if (compare == 0) {
                    // Postal code comparison is special
                    // since case should be ignored and any whitespace removed before comparison.
                    compare = StringUtils.compareIgnoreCaseIgnoreWhiteSpace(argPostalCode, tokens[1]);
                }

                if (compare == 0) {
                    // match is found. 
                    return new PostalCode(tokens[0], tokens[1], tokens[2], tokens[3]);

                }
                // Moves past this line when the target sorts after it, otherwise ends before it.
                if (compare > 0) {
                    lo = raFile.getFilePointer();
                } else {
                    hi = pos;
                }
            }
            return null;
        } catch (FileNotFoundException ex) {
            throw new AddressDataSourceException(ex);
        } catch (IOException ex) {
            throw new AddressDataSourceException(ex);
        } finally {
            if (raFile != null) {
                try {
                    raFile.close();
                } catch (Exception ex) {
                    // Purposely ignore.
                }
            }
        }
    }

    /**
     * @see dtv.util.address.datasource.AbstractAddressDataSource#getStates(java.lang.String)
     */
    @Override
    public StateCache getStates(String argMode) throws AddressDataSourceException {
        List<String> paths = new ArrayList<String>(2);
        paths.add(fileLocation_ + STATE_FILE + SEPARATOR + argMode + EXTENSION);
        paths.add(fileLocation_ + STATE_FILE + EXTENSION);

        URL resource = getCache(paths);
        if (resource == null) {
            throw new AddressDataSourceException(new FileNotFoundException("Could not load state cache from paths " //$NON-NLS-1$
                + paths));
        }

        StateCache cache = new StateCache();

        BufferedReader buffer = null;
        try {
            buffer = new BufferedReader(new InputStreamReader(resource.openStream()));

            String inLine;
            while ((inLine = buffer.readLine()) != null) {
                if (!StringUtils.isEmpty(inLine)) {
                    String[] parts = splitLine(inLine);
                    // Each line needs at least three fields: country code, state code, long name.
                    cache.addState(parts[0], parts[1], parts[2]);
                }
            }
        } catch (IOException ex) {
            throw new AddressDataSourceException(ex);
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (Exception ex) {
                    // Intentionally ignore
                }
            }
        }

        // Must run after all lines are added, or getCodeArray and getStateArray return file order.
        cache.completeLoad();
        logger_.info("loaded " + resource); //$NON-NLS-1$
        return cache;
    }

    /**
     * @see dtv.util.address.datasource.AbstractAddressDataSource#getClosestActiveModeForField(int,
     * java.lang.String)
     */
    @Override
    public String getClosestActiveModeForField(int argField, String argMode) {
        // The file source has no per-field modes, so the requested mode is used as is.
        return argMode;
    }

}
