/*
 * Java proxy for a native script-error list interface whose accessors are all native calls. An
 * instance is either unbound, from _ezjcomGetInstance, and bound later through __JComLoad, or
 * bound at once by _ezjcomCoerceObject. CScriptErrorList takes the first path: it creates its
 * object and then binds the proxy. _ezjcomCoerceObject throws ClassCastException when the object
 * lacks the interface.
 */
package dtv.ezjcom.ie;

import ezjcom.JComException;
import ezjcom.JComObject;

public class IScriptErrorList extends JComObject {

    static {
	System.loadLibrary("jshdocvw");
    }

    // advanceError
    public native void advanceError() throws JComException;

    // retreatError
    public native void retreatError() throws JComException;

    // canAdvanceError
    public native int canAdvanceError() throws JComException;

    // canRetreatError
    public native int canRetreatError() throws JComException;

    // getErrorLine
    public native int getErrorLine() throws JComException;

    // getErrorChar
    public native int getErrorChar() throws JComException;

    // getErrorCode
    public native int getErrorCode() throws JComException;

    // getErrorMsg
    public native String getErrorMsg() throws JComException;

    // getErrorUrl
    public native String getErrorUrl() throws JComException;

    // getAlwaysShowLockState
    public native int getAlwaysShowLockState() throws JComException;

    // getDetailsPaneOpen
    public native int getDetailsPaneOpen() throws JComException;

    // setDetailsPaneOpen
    public native void setDetailsPaneOpen(int v) throws JComException;

    // getPerErrorDisplay
    public native int getPerErrorDisplay() throws JComException;

    // setPerErrorDisplay
    public native void setPerErrorDisplay(int v) throws JComException;

    // ----------------------
    // Constructors
    // ----------------------

    private IScriptErrorList() {}

    // create IScriptErrorList from JComObject reference
    private IScriptErrorList(JComObject objJCom) throws JComException {
	// The load result alone decides the outcome: true binds this proxy to objJCom, and false
	// rejects objJCom.
	if (!__JComLoad(objJCom)) {
	    // ClassCastException is unchecked, so the throws clause does not force callers of
	    // _ezjcomCoerceObject to handle this failure.
	    throw new ClassCastException("Object/interface passed does not support \"IScriptErrorList\"");
	}
    }

    // ----------------------
    // Methods defined in Java to promote usability
    // ----------------------

    public static IScriptErrorList _ezjcomGetInstance() {
	// No interface is loaded here; CScriptErrorList loads it with __JComLoad right after creating
	// its object.
	return new IScriptErrorList();
    }

    /**
     * Throws ClassCastException when objJCom lacks the interface.
     */
    public static IScriptErrorList _ezjcomCoerceObject(JComObject objJCom) throws JComException {
	return new IScriptErrorList(objJCom);
    }

    // the references isn't loaded on instantiation
    native boolean __JComLoad(JComObject objJCom) throws JComException;

}
