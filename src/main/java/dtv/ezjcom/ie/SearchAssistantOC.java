/*
 * Creates an ActiveX control object, binds its single ISearchAssistantOC3 wrapper to it and then
 * initializes ActiveX support, in that order, throwing JComException if creation or binding fails.
 * setActiveXContainer passes this control to the given container's setActiveX.
 */
package dtv.ezjcom.ie;

import ezjcom.JComActiveXContainer;
import ezjcom.JComActiveXObject;
import ezjcom.JComException;

public class SearchAssistantOC extends JComActiveXObject {

   static {
      System.loadLibrary("jshdocvw");
   }

   public ISearchAssistantOC3 getISearchAssistantOC3() {
      return _intfISearchAssistantOC3;
   }

   public void addJComEventListener(_SearchAssistantEvents objJComEvents) throws JComException {
      _JComAddEventListener(objJComEvents);
   }

   public void removeJComEventListener(_SearchAssistantEvents objJComEvents) throws JComException {
      _JComRemoveEventListener(objJComEvents);
   }

   public SearchAssistantOC() throws JComException {
      this(false);
   }

   public SearchAssistantOC(boolean blnUseExisting) throws JComException {
      if (!__JComCreateObject(blnUseExisting))
         throw new JComException("Object creation failed for COM object \"SearchAssistantOC\"");
      if (!_intfISearchAssistantOC3.__JComLoad(this))
         throw new JComException("COM Interface \"ISearchAssistantOC3\" was not found for COM object \"SearchAssistantOC\"");
      // Reached only after creation and binding both succeed, so ActiveX initialization never runs
      // for a partly built object.
      ezJComInitActiveX();
   }

   /**
    * A null container makes this throw NullPointerException.
    */
   public void setActiveXContainer(JComActiveXContainer ezjActiveXContainer) throws JComException {
      ezjActiveXContainer.setActiveX(this);
   }

   private native boolean __JComCreateObject(boolean blnUseExisting) throws JComException;

   ISearchAssistantOC3 _intfISearchAssistantOC3 = ISearchAssistantOC3._ezjcomGetInstance();

}
