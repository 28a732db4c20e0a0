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
    private ISearches(JComObject objJCom) throws JComException {
	// Fails when objJCom does not expose ISearches.
	if (!__JComLoad(objJCom)) {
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
     * Binds objJCom as ISearches or throws ClassCastException.
     */
    public static ISearches _ezjcomCoerceObject(JComObject objJCom) throws JComException {
	return new ISearches(objJCom);
    }

    // the references isn't loaded on instantiation
    native boolean __JComLoad(JComObject objJCom) throws JComException;

}
