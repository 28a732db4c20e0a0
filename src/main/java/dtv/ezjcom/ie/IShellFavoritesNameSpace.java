package dtv.ezjcom.ie;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
 * Wrapper over the favorites namespace; IShellNameSpace repeats these members and adds to them
 * without inheriting.
 */
public class IShellFavoritesNameSpace extends JComObject {

    static {
	// Natives resolve against this library.
	System.loadLibrary("jshdocvw");
    }

    // MoveSelectionUp
    public native void MoveSelectionUp() throws JComException;

    // MoveSelectionDown
    public native void MoveSelectionDown() throws JComException;

    // ResetSort
    public native void ResetSort() throws JComException;

    // NewFolder
    public native void NewFolder() throws JComException;

    // Synchronize
    public native void Synchronize() throws JComException;

    // Import
    public native void Import() throws JComException;

    // Export
    public native void Export() throws JComException;

    // InvokeContextMenuCommand
    public native void InvokeContextMenuCommand(String strCommand) throws JComException;

    // MoveSelectionTo
    public native void MoveSelectionTo() throws JComException;

    // getSubscriptionsEnabled
    public native boolean getSubscriptionsEnabled() throws JComException;

    // CreateSubscriptionForSelection
    public native boolean CreateSubscriptionForSelection() throws JComException;

    // DeleteSubscriptionForSelection
    public native boolean DeleteSubscriptionForSelection() throws JComException;

    // SetRoot
    public native void SetRoot(String bstrFullPath) throws JComException;

    // ----------------------
    // Constructors
    // ----------------------

    private IShellFavoritesNameSpace() {}

    // create IShellFavoritesNameSpace from JComObject reference
    private IShellFavoritesNameSpace(JComObject objJCom) throws JComException {
	// Fails when objJCom lacks this interface.
	if (!__JComLoad(objJCom)) {
	    // Unchecked ClassCastException, not the declared JComException.
	    throw new ClassCastException("Object/interface passed does not support \"IShellFavoritesNameSpace\"");
	}
    }

    // ----------------------
    // Methods defined in Java to promote usability
    // ----------------------

    public static IShellFavoritesNameSpace _ezjcomGetInstance() {
	// Returns an unbound wrapper; bind it before calling natives.
	return new IShellFavoritesNameSpace();
    }

    /**
     * Binds objJCom as IShellFavoritesNameSpace or throws ClassCastException.
     */
    public static IShellFavoritesNameSpace _ezjcomCoerceObject(JComObject objJCom) throws JComException {
	return new IShellFavoritesNameSpace(objJCom);
    }

    // the references isn't loaded on instantiation
    native boolean __JComLoad(JComObject objJCom) throws JComException;

}
