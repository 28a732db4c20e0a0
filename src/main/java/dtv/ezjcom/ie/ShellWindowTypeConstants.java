package dtv.ezjcom.ie;

/**
 * &lt;enumeration wrapper&gt; ShellWindowTypeConstants enumeration
 */

public class ShellWindowTypeConstants {
   /**
    * SWC_EXPLORER is 0; the other values are single bits.
    */
   public static ShellWindowTypeConstants  SWC_EXPLORER = new ShellWindowTypeConstants(0);
   public static ShellWindowTypeConstants  SWC_BROWSER = new ShellWindowTypeConstants(1);
   public static ShellWindowTypeConstants  SWC_3RDPARTY = new ShellWindowTypeConstants(2);
   public static ShellWindowTypeConstants  SWC_CALLBACK = new ShellWindowTypeConstants(4);

   int                        __Ezj_value;

   // The underlying enumerated value is accessible as an int.

   protected               ShellWindowTypeConstants(int n) {
      __Ezj_value = n;
} 
   public int              getEnumeratedIntValue() { return __Ezj_value; }

   public boolean          equals(Object obj) {
      // Equality is by int value alone, so two instances built separately from the same unlisted
      // int are equal.
      return (obj instanceof ShellWindowTypeConstants
              && obj != null
              && ((ShellWindowTypeConstants)obj).getEnumeratedIntValue() == __Ezj_value);
   }


   // This permits a derived sub-class to convert an int value to a
   // constant of this type.
   //
   // If the specified int is not part of this enumeration, then return a
   // never-before-seen value.

   public static ShellWindowTypeConstants  intToEnumeratedValue(int n) {
      switch (n) {
      case 0: return SWC_EXPLORER;
      case 1: return SWC_BROWSER;
      case 2: return SWC_3RDPARTY;
      case 4: return SWC_CALLBACK;
      // Known values return the shared constants; any other int, such as 3, yields a new instance
      // on every call.
      default: return new ShellWindowTypeConstants(n);
      }
   }

}
