package dtv.util.address;

import dtv.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * An in-memory cache of states. Thread safety depends on whether you complete
 * the load before spawning threads. A better policy is to assume this object
 * will never be changed once loaded and so any reference held to it will always
 * be treated as immutable.
 */
public class StateCache {

    /**
     * Insertion order until completeLoad() sorts it by country then state code; readers before
     * that see load order.
     */
    private final List<CacheElement> sortedElements_ = new ArrayList<CacheElement>();

    /**
     * Keyed as upper-cased country code + "::" + upper-cased state code, so lookups ignore case; a
     * second add with the same pair replaces the first here but stays in the sorted list.
     */
    private final Map<String, CacheElement> indexedElements_ = new HashMap<String, CacheElement>();
    /**
     * Keyed by upper-cased country code; each set is ordered by StateComparator, so it is sorted
     * as elements arrive and needs no completeLoad().
     */
    private final Map<String, Set<CacheElement>> countryIdx_ = new HashMap<String, Set<CacheElement>>();

    /**
     * A single state entry held by the cache.
     */
    private class CacheElement implements IState {
        private final String countryCode_;
        private final String stateCode_;
        private final String name_;

        public CacheElement(String argCountryCode, String argStateCode, String argName) {
            countryCode_ = argCountryCode;
            stateCode_ = argStateCode;
            name_ = argName;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(Object argOther) {
            // Equality looks only at the state code, so the same code under two countries compares
            // equal; the TreeSet and map do not rely on this.
            if (argOther == this) {
                return true;
            }
            if (argOther == null) {
                return stateCode_ == null;
            }
            // A plain String compares equal to an element with that state code, but String.equals
            // never returns true the other way, so this is not symmetric.
            if (argOther instanceof String) {
                return argOther.equals(stateCode_);
            }
            if (!(argOther instanceof CacheElement)) {
                return false;
            }
            CacheElement other = (CacheElement) argOther;
            return ObjectUtils.equivalent(other.stateCode_, stateCode_);
        }

        /**
         * {@inheritDoc}
         *
         * @see dtv.util.address.IState#getCode()
         */
        @Override
        public String getCode() {
            return stateCode_;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getCountryCode() {
            return countryCode_;
        }

        /**
         * {@inheritDoc}
         *
         * @see dtv.util.address.IState#getLongName()
         */
        @Override
        public String getLongName() {
            return name_;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            // Matches equals(): hashes only the state code, with a null code giving 0.
            if (stateCode_ == null) {
                return 0;
            }
            return stateCode_.hashCode();
        }

        /**
         * {@inheritDoc}
         *
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            return stateCode_ + " - " + name_;
        }
    }

    /**
     * Adds a state to this cache using the country and state code to form the
     * unique ID.
     *
     * @param argCountryCode
     * @param argStateCode
     * @param argName
     */
    public void addState(String argCountryCode, String argStateCode, String argName) {
        // A null country or state code throws NullPointerException at the toUpperCase() calls
        // after the element is already in sortedElements_.
        CacheElement element = new CacheElement(argCountryCode, argStateCode, argName);
        sortedElements_.add(element);
        indexedElements_.put(argCountryCode.toUpperCase() + "::" + argStateCode.toUpperCase(), element); //$NON-NLS-1$
        Set<CacheElement> elementSet = countryIdx_.get(argCountryCode.toUpperCase());
        if (elementSet == null) {
            // The comparator treats two codes that differ only in case as duplicates, so the later
            // one is not added to the country set.
            elementSet = new TreeSet<CacheElement>(new StateComparator());
            countryIdx_.put(argCountryCode.toUpperCase(), elementSet);
        }
        elementSet.add(element);
    }

    /**
     * Call this once all states have been added. It sorts the cache which
     * doesn't need to happen on every call to {@link #addState}.
     */
    public void completeLoad() {
        // Sorting uses the same comparator as the per-country sets, so both orders agree.
        Collections.sort(sortedElements_, new StateComparator());
    }

    /**
     * Returns a {@link String} array containing all of the codes, without the
     * associated names, in this cache, sorted by country code and then state code.
     *
     * @return the non-null array of state codes from this cache.
     */
    public String[] getCodeArray() {
        // Codes only, so the same state code in two countries appears twice and the country cannot
        // be told from the array.
        String[] codeArray = new String[sortedElements_.size()];
        int i = 0;
        for (CacheElement element : sortedElements_) {
            codeArray[i++] = element.getCode();
        }
        return codeArray;
    }

    /**
     * Returns the name for the given state code.
     *
     * @param argCountry the country code.
     * @param argCode    the state code.
     * @return the name corresponding to code, or null if not found.
     */
    public String getNameForCode(String argCountry, String argCode) {
        // Throws NullPointerException if either argument is null, unlike getStateArrayForCountry.
        String key = argCountry.toUpperCase() + "::" + argCode.toUpperCase(); //$NON-NLS-1$
        CacheElement element = indexedElements_.get(key);
        if (element == null) {
            return null;
        }
        return element.getLongName();
    }

    /**
     * Returns the sorted state codes and values in an array.
     *
     * @return the non-null array of states in this cache.
     */
    public IState[] getStateArray() {
        return sortedElements_.toArray(new IState[sortedElements_.size()]);
    }

    /**
     * Returns an array of {@link IState} instances for a given country. An
     * empty array is returned if the country is null, does not exist or does
     * not provide states.
     *
     * @param argCountryCode the code for the country.
     * @return the array of states (possibly empty), never null.
     */
    public IState[] getStateArrayForCountry(String argCountryCode) {
        Set<CacheElement> elementSet = null;
        if (argCountryCode != null) {
            elementSet = countryIdx_.get(argCountryCode.toUpperCase());
        }
        // A fresh array each call, so callers can change it without affecting the cache.
        return (elementSet == null ? new IState[0] : elementSet.toArray(new IState[elementSet.size()]));
    }

    /**
     * Sorts the items in the state cache by country code and then state code,
     * ignoring case.
     */
    static class StateComparator implements Comparator<CacheElement> {

        @Override
        public int compare(CacheElement ce1, CacheElement ce2) {
            String s1 = ce1.getCountryCode();
            String s2 = ce2.getCountryCode();
            // Null country or state codes throw NullPointerException here.
            int result = s1.compareToIgnoreCase(s2);

            if (result != 0) {
                return result;
            }

            s1 = ce1.getCode();
            s2 = ce2.getCode();

            return s1.compareToIgnoreCase(s2);
        }
    }
}
