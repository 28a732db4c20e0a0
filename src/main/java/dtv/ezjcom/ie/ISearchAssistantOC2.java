/*
 * Java proxy for the second search-assistant interface, which redeclares every native method of
 * ISearchAssistantOC and adds getShowFindPrinter. getSearches again returns an ISearches proxy.
 * This class extends JComObject rather than ISearchAssistantOC, so code written against the older
 * class needs a separate _ezjcomCoerceObject call to reach it. An unbound proxy from
 * _ezjcomGetInstance becomes usable only after __JComLoad returns true for some object.
 */
package dtv.ezjcom.ie;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
 * Shares no Java supertype with the other search-assistant classes, so the redeclared methods
 * cannot be called polymorphically.
 */
public class ISearchAssistantOC2 extends JComObject {

    static {
	// Loads the shared native library before any native method or constructor in this class runs.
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

    // getShowFindPrinter
    public native boolean getShowFindPrinter() throws JComException;

    // ----------------------
    // Constructors
    // ----------------------

    private ISearchAssistantOC2() {}

    // create ISearchAssistantOC2 from JComObject reference
    private ISearchAssistantOC2(JComObject objJCom) throws JComException {
	// Fails when objJCom lacks the OC2 interface, even if it supports the older one.
	if (!__JComLoad(objJCom)) {
	    // To find which level an object supports, try coercing to ISearchAssistantOC3, then
	    // ISearchAssistantOC2, then ISearchAssistantOC, catching this exception at each step.
	    throw new ClassCastException("Object/interface passed does not support \"ISearchAssistantOC2\"");
	}
    }

    // ----------------------
    // Methods defined in Java to promote usability
    // ----------------------

    public static ISearchAssistantOC2 _ezjcomGetInstance() {
	// Package code binds the returned proxy through __JComLoad; until then the Java object carries
	// no interface.
	return new ISearchAssistantOC2();
    }

    /**
     * Binds objJCom as ISearchAssistantOC2 or throws ClassCastException.
     */
    public static ISearchAssistantOC2 _ezjcomCoerceObject(JComObject objJCom) throws JComException {
	// Each call constructs a new proxy; no instance is cached or shared between calls.
	return new ISearchAssistantOC2(objJCom);
    }

    // the references isn't loaded on instantiation
    native boolean __JComLoad(JComObject objJCom) throws JComException;

}
