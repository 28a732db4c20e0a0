package dtv.ezjcom.ie;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
 * Wrapper over ISearch, with the title, id and URL of one search entry.
 */
public class ISearch extends JComObject {

    static {
	// Native accessors resolve against this library.
	System.loadLibrary("jshdocvw");
    }

    // getTitle
    public native String getTitle() throws JComException;

    // getId
    public native String getId() throws JComException;

    // getURL
    public native String getURL() throws JComException;

    // ----------------------
    // Constructors
    // ----------------------

    private ISearch() {}

    // create ISearch from JComObject reference
    private ISearch(JComObject objJCom) throws JComException {
	// Binds to objJCom; fails when objJCom does not expose ISearch.
	if (!__JComLoad(objJCom)) {
	    // Unchecked ClassCastException, not the declared JComException.
	    throw new ClassCastException("Object/interface passed does not support \"ISearch\"");
	}
    }

    // ----------------------
    // Methods defined in Java to promote usability
    // ----------------------

    public static ISearch _ezjcomGetInstance() {
	// Returns an unbound instance; its accessors need a bound interface.
	return new ISearch();
    }

    /**
     * Use this to bind an object, for example one returned by ISearches.Item.
     */
    public static ISearch _ezjcomCoerceObject(JComObject objJCom) throws JComException {
	return new ISearch(objJCom);
    }

    // the references isn't loaded on instantiation
    native boolean __JComLoad(JComObject objJCom) throws JComException;

}
