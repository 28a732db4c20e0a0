/*
 * Creates an ActiveX control, binds its IShellNameSpace wrapper to it and then initializes ActiveX
 * support. A JComException message says which of the first two steps failed. DShellNameSpaceEvents
 * listeners go through the inherited event methods, and setActiveXContainer hands this control to
 * a container through setActiveX.
 */
package dtv.ezjcom.ie;

import ezjcom.JComActiveXContainer;
import ezjcom.JComActiveXObject;
import ezjcom.JComException;

public class ShellNameSpace extends JComActiveXObject {

   static {
      System.loadLibrary("jshdocvw");
   }

   public IShellNameSpace getIShellNameSpace() {
      return _intfIShellNameSpace;
   }

   public void addJComEventListener(DShellNameSpaceEvents objJComEvents) throws JComException {
      _JComAddEventListener(objJComEvents);
   }

   public void removeJComEventListener(DShellNameSpaceEvents objJComEvents) throws JComException {
      _JComRemoveEventListener(objJComEvents);
   }

   public ShellNameSpace() throws JComException {
      this(false);
   }

   public ShellNameSpace(boolean blnUseExisting) throws JComException {
      if (!__JComCreateObject(blnUseExisting))
         throw new JComException("Object creation failed for COM object \"ShellNameSpace\"");
      if (!_intfIShellNameSpace.__JComLoad(this))
         throw new JComException("COM Interface \"IShellNameSpace\" was not found for COM object \"ShellNameSpace\"");
      // Reached only after both checks pass, so ActiveX initialization always sees a created and
      // bound object.
      ezJComInitActiveX();
   }

   public void setActiveXContainer(JComActiveXContainer ezjActiveXContainer) throws JComException {
      ezjActiveXContainer.setActiveX(this);
   }

   private native boolean __JComCreateObject(boolean blnUseExisting) throws JComException;

   /**
    * Created unbound during field initialization, before the constructor binds it.
    */
   IShellNameSpace _intfIShellNameSpace = IShellNameSpace._ezjcomGetInstance();

}
