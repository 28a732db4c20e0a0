/*
 * Provides one shared address data source, built on the first getInstance call by getImpl and
 * reused afterwards. getImpl creates the class named by a system property through reflection and
 * uses the file-based source if that fails. Subclasses look up countries, states and postal codes
 * for a given mode.
 */
package dtv.util.address.datasource;

import dtv.util.address.CountryCache;
import dtv.util.address.IPostalCode;
import dtv.util.address.StateCache;

public abstract class AbstractAddressDataSource {

    private static AbstractAddressDataSource instance_;
    private static String DATA_SOURCE_KEY = "dtv.util.address.DataSource";

    public static AbstractAddressDataSource getInstance() {
        // Only the first call creates the instance.
        if (instance_ == null) {
            instance_ = getImpl();
        }

        return instance_;
    }

    public abstract CountryCache getCountries(String argMode) throws AddressDataSourceException;

    public abstract StateCache getStates(String argMode) throws AddressDataSourceException;

    public abstract IPostalCode getPostalCode(String argPostalCode, String argCountryId, String argMode)
            throws AddressDataSourceException;

    public abstract String getClosestActiveModeForField(int argField, String argMode);

    /**
     * Instantiates the class named by the data source system property, falling
     * back to the file based implementation if that fails.
     */
    private static AbstractAddressDataSource getImpl() {
        String className = System.getProperty(DATA_SOURCE_KEY);

        AbstractAddressDataSource impl;

        try {
            // An unset property gives a null name, and Class.forName(null) throws, so the file
            // source is used; a class that is not a subclass fails the cast the same way.
            impl = (AbstractAddressDataSource) Class.forName(className).newInstance();
        } catch (Exception ex) {
            impl = new FileAddressDataSource();
        }

        return impl;
    }

}
