package dtv.ezjcom.ie;

import ezjcom.JComException;
import ezjcom.JComIterator;
import ezjcom.JComObject;
import ezjcom.JComVariant;

/**
 * Collection of ISearch entries with count, default, indexed item and enumeration.
 */
public class ISearches extends JComObject {

    static {
	// Natives resolve against this library.
	System.loadLibrary("jshdocvw");
    }

    // getCount
    public native int getCount() throws JComException;

    // getDefault
    public native String getDefault() throws JComException;

    // Item
    public native ISearch Item() throws JComException;

    // Item
    public native ISearch Item(JComVariant index) throws JComException;

    // ezjcomEnumerator
    public native void ezjcomEnumerator(JComIterator iterator) throws JComException;

    // ----------------------
    // Constructors
    // ----------------------

    private ISearches() {}

    // create ISearches from JComObject reference
    private ISearches(JComObject x) throws JComException {
	// Fails when x does not expose ISearches.
	if (!__JComLoad(x)) {
	    // Unchecked ClassCastException, not the declared JComException.
	    throw new ClassCastException("Object/interface passed does not support \"ISearches\"");
	}
    }

    // ----------------------
    // Methods defined in Java to promote usability
    // ----------------------

    public static ISearches _ezjcomGetInstance() {
	// Returns an unbound wrapper; getSearches on the assistant classes returns the usable one.
	return new ISearches();
    }

    /**
     * Binds x as ISearches or throws ClassCastException.
     */
    public static ISearches _ezjcomCoerceObject(JComObject x) throws JComException {
	return new ISearches(x);
    }

    // the references isn't loaded on instantiation
    native boolean __JComLoad(JComObject x) throws JComException;

}
