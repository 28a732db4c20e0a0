package dtv.ezjcom.ie;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
 * &lt;class wrapper&gt; ShellUIHelper COM interface
 */

public class ShellUIHelper extends JComObject {
   /**
    * The cached interface is returned as is; the constructors only complete once it has loaded.
    */
   public IShellUIHelper      getIShellUIHelper() { return _intfIShellUIHelper; }


   // Equivalent to the invocation of "ShellUIHelper(false)".

   public                  ShellUIHelper() throws JComException {
      this(false);
   }


   // Creates the COM object, passing the find flag to the native creator,
   // and loads its interface.

   public                  ShellUIHelper(boolean find) throws JComException {
      // The field initializer has already run here, so the cached interface exists. It is loaded
      // only after native creation succeeds, and either failure throws.
      if (!__JComCreateObject(find)) throw
         new JComException("Object creation failed for COM object \"ShellUIHelper\"");
      if (!_intfIShellUIHelper.__JComLoad(this)) throw
         new JComException("COM Interface \"IShellUIHelper\" was not found for COM object \"ShellUIHelper\"");
   }


   // Private method that instantiates the COM object.

   private native boolean __JComCreateObject(boolean find) throws JComException;

   // An instance of the COM object implements a cached instance of each
   // interface.

   IShellUIHelper             _intfIShellUIHelper = IShellUIHelper._ezjcomGetInstance();

   static {
      // Runs once at class initialization, before any native method of this class can be called.
      System.loadLibrary("jshdocvw");
   }

}
