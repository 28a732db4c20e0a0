/*
 * Java proxy for a shell namespace interface whose native methods move and edit the selection and
 * manage subscriptions, root, depth, mode, flags, columns, view type and expansion. It repeats
 * every method of IShellFavoritesNameSpace and adds property accessors, but it is a separate
 * JComObject subclass rather than a subtype. There are two root setters: SetRoot takes a full path
 * string, while setRoot takes a JComVariant, and getRoot returns a JComVariant. getSelectedItem
 * and SelectedItems return plain JComObject values, which must go through some class's
 * _ezjcomCoerceObject before typed methods can be called. _ezjcomGetInstance yields an unbound
 * proxy, and _ezjcomCoerceObject binds one through __JComLoad or throws ClassCastException.
 */
package dtv.ezjcom.ie;

import ezjcom.JComException;
import ezjcom.JComObject;
import ezjcom.JComVariant;

/**
 * This class is not a subclass of IShellFavoritesNameSpace, so an IShellNameSpace proxy cannot
 * stand in for one; coerce the same object separately if both are needed.
 */
public class IShellNameSpace extends JComObject {

    static {
	// The JVM ignores repeated loads of the same library name after the first, so each class in
	// the package can load it independently.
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

    // getEnumOptions
    public native int getEnumOptions() throws JComException;

    // setEnumOptions
    public native void setEnumOptions(int v) throws JComException;

    // getSelectedItem
    public native JComObject getSelectedItem() throws JComException;

    // setSelectedItem
    public native void setSelectedItem(JComObject v) throws JComException;

    // getRoot
    public native JComVariant getRoot() throws JComException;

    // setRoot
    public native void setRoot(JComVariant pvFolder) throws JComException;

    // getDepth
    public native int getDepth() throws JComException;

    // setDepth
    public native void setDepth(int cDepth) throws JComException;

    // getMode
    public native int getMode() throws JComException;

    // setMode
    public native void setMode(int uFlags) throws JComException;

    // getFlags
    public native int getFlags() throws JComException;

    // setFlags
    public native void setFlags(int dwFlags) throws JComException;

    // setTVFlags
    public native void setTVFlags(int dwFlags) throws JComException;

    // getTVFlags
    public native int getTVFlags() throws JComException;

    // getColumns
    public native String getColumns() throws JComException;

    // setColumns
    public native void setColumns(String Columns) throws JComException;

    // getCountViewTypes
    public native int getCountViewTypes() throws JComException;

    // SetViewType
    public native void SetViewType(int iType) throws JComException;

    // SelectedItems
    public native JComObject SelectedItems() throws JComException;

    // Expand
    public native void Expand(JComVariant Item, int iDepth) throws JComException;

    // UnselectAll
    public native void UnselectAll() throws JComException;

    // ----------------------
    // Constructors
    // ----------------------

    private IShellNameSpace() {}

    // create IShellNameSpace from JComObject reference
    private IShellNameSpace(JComObject objJCom) throws JComException {
	// Fails when objJCom does not expose IShellNameSpace.
	if (!__JComLoad(objJCom)) {
	    // ClassCastException is unchecked, so it propagates past callers that only handle
	    // JComException.
	    throw new ClassCastException("Object/interface passed does not support \"IShellNameSpace\"");
	}
    }

    // ----------------------
    // Methods defined in Java to promote usability
    // ----------------------

    public static IShellNameSpace _ezjcomGetInstance() {
	// Returns a proxy with no interface loaded; only package code can call __JComLoad on it.
	return new IShellNameSpace();
    }

    /**
     * Binds objJCom as IShellNameSpace or throws ClassCastException.
     */
    public static IShellNameSpace _ezjcomCoerceObject(JComObject objJCom) throws JComException {
	// A fresh proxy is built on each call with no caching, so coercing inside a loop allocates a
	// new object every time.
	return new IShellNameSpace(objJCom);
    }

    // the references isn't loaded on instantiation
    native boolean __JComLoad(JComObject objJCom) throws JComException;

}
