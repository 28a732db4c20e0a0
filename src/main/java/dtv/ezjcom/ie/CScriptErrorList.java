package dtv.ezjcom.ie;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
 * Java wrapper that creates the CScriptErrorList COM object and binds its IScriptErrorList
 * interface; construction fails with JComException if either step fails.
 */
public class CScriptErrorList extends JComObject {

    static {
	// Native methods in this class resolve against this library, so it must load before any
	// instance is constructed.
	System.loadLibrary("jshdocvw");
    }

    /**
     * The returned interface is the one loaded during construction, so it is usable only on an
     * object whose constructor completed.
     */
    public IScriptErrorList getIScriptErrorList() {
        return _intfIScriptErrorList;
    }

    // Constructor --------------------------------------
    public CScriptErrorList() throws JComException {

	// Defaults to not initialising the object space.
	this(false);
    }

    public CScriptErrorList(boolean bInitObjectSpace) throws JComException {

	// create the object
	// Creation must succeed before the interface load below, which binds against this object.
	if (!__JComCreateObject(bInitObjectSpace)) throw new JComException("Object creation failed for COM object \"CScriptErrorList\"");

	// load up the interface class
	// A failed load leaves the interface unbound, so construction is aborted rather than returning
	// a half-usable object.
	if (!_intfIScriptErrorList.__JComLoad(this)) throw new JComException("COM Interface \"IScriptErrorList\" was not found for COM object \"CScriptErrorList\"");
    }

    // Native methods -----------------------------------
    private native boolean __JComCreateObject(boolean bInitialObjectSpace) throws JComException;

    // Variables ----------------------------------------
    IScriptErrorList _intfIScriptErrorList = IScriptErrorList._ezjcomGetInstance();
}
