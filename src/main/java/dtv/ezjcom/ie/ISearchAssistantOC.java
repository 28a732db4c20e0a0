/*
 * Java proxy for the search-assistant interface, whose every accessor and command is a native
 * method covering menu items, the default search URL, search properties, find commands and string
 * encoding. getSearches returns an ISearches proxy, which in turn yields ISearch entries. A proxy
 * from _ezjcomGetInstance has nothing loaded, while _ezjcomCoerceObject binds an existing object
 * through __JComLoad. ISearchAssistantOC2 and ISearchAssistantOC3 redeclare these same methods and
 * add more, but neither extends this class, so a proxy of one type cannot be passed where another
 * is expected.
 */
package dtv.ezjcom.ie;

import ezjcom.JComException;
import ezjcom.JComObject;

public class ISearchAssistantOC extends JComObject {

    static {
	// Every class in the package loads the same library, and the JVM ignores repeated
	// System.loadLibrary calls for a name already loaded by the same class loader.
	System.loadLibrary("jshdocvw");
    }

    // AddNextMenuItem
    public native void AddNextMenuItem(String bstrText, int idItem) throws JComException;

    // SetDefaultSearchUrl
    public native void SetDefaultSearchUrl(String bstrUrl) throws JComException;

    // NavigateToDefaultSearch
    public native void NavigateToDefaultSearch() throws JComException;

    // IsRestricted
    public native boolean IsRestricted(String bstrGuid) throws JComException;

    // getShellFeaturesEnabled
    public native boolean getShellFeaturesEnabled() throws JComException;

    // getSearchAssistantDefault
    public native boolean getSearchAssistantDefault() throws JComException;

    // getSearches
    public native ISearches getSearches() throws JComException;

    // getInWebFolder
    public native boolean getInWebFolder() throws JComException;

    // PutProperty
    public native void PutProperty(boolean SearchScope, String bstrName, String bstrValue) throws JComException;

    // GetProperty
    public native String GetProperty(boolean SearchScope, String bstrName) throws JComException;

    // setEventHandled
    public native void setEventHandled(boolean v) throws JComException;

    // ResetNextMenu
    public native void ResetNextMenu() throws JComException;

    // FindOnWeb
    public native void FindOnWeb() throws JComException;

    // FindFilesOrFolders
    public native void FindFilesOrFolders() throws JComException;

    // FindComputer
    public native void FindComputer() throws JComException;

    // FindPrinter
    public native void FindPrinter() throws JComException;

    // FindPeople
    public native void FindPeople() throws JComException;

    // GetSearchAssistantURL
    public native String GetSearchAssistantURL(boolean ProviderName, boolean bSubstitute) throws JComException;

    // NotifySearchSettingsChanged
    public native void NotifySearchSettingsChanged() throws JComException;

    // setASProvider
    public native void setASProvider(String v) throws JComException;

    // getASProvider
    public native String getASProvider() throws JComException;

    // setASSetting
    public native void setASSetting(int v) throws JComException;

    // getASSetting
    public native int getASSetting() throws JComException;

    // NETDetectNextNavigate
    public native void NETDetectNextNavigate() throws JComException;

    // PutFindText
    public native void PutFindText(String v) throws JComException;

    // getVersion
    public native int getVersion() throws JComException;

    // EncodeString
    public native String EncodeString(String s, String codePage, boolean fUTF8) throws JComException;

    // ----------------------
    // Constructors
    // ----------------------

    private ISearchAssistantOC() {}

    // create ISearchAssistantOC from JComObject reference
    private ISearchAssistantOC(JComObject objJCom) throws JComException {
	// Binding fails when objJCom lacks this interface; a failed load leaves nothing bound.
	if (!__JComLoad(objJCom)) {
	    // The failure surfaces as an unchecked ClassCastException rather than JComException, just
	    // like a failed Java cast.
	    throw new ClassCastException("Object/interface passed does not support \"ISearchAssistantOC\"");
	}
    }

    // ----------------------
    // Methods defined in Java to promote usability
    // ----------------------

    public static ISearchAssistantOC _ezjcomGetInstance() {
	// No interface is loaded on this instance, and __JComLoad is package-private, so only code in
	// this package can bind it later.
	return new ISearchAssistantOC();
    }

    public static ISearchAssistantOC _ezjcomCoerceObject(JComObject objJCom) throws JComException {
	// A fresh proxy is built on each call, so coercing the same object twice yields two distinct
	// Java objects.
	return new ISearchAssistantOC(objJCom);
    }

    // the references isn't loaded on instantiation
    native boolean __JComLoad(JComObject objJCom) throws JComException;

}
