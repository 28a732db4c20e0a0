package dtv.ezjcom.ie;

/**
 * &lt;enumeration wrapper&gt; ShellWindowFindWindowOptions enumeration
 */

public class ShellWindowFindWindowOptions {
   /**
    * Values are single bits, so a combination such as 3 matches none of these constants.
    */
   public static ShellWindowFindWindowOptions  SWFO_NEEDDISPATCH   = new ShellWindowFindWindowOptions(1);
   public static ShellWindowFindWindowOptions  SWFO_INCLUDEPENDING = new ShellWindowFindWindowOptions(2);
   public static ShellWindowFindWindowOptions  SWFO_COOKIEPASSED   = new ShellWindowFindWindowOptions(4);

   int                        __Ezj_value;

   // The underlying enumerated value is accessible as an int.

   protected               ShellWindowFindWindowOptions(int n) {
      __Ezj_value = n;
} 
   public int              getEnumeratedIntValue() { return __Ezj_value; }

   public boolean          equals(Object obj) {
      // Equality is by int value alone, so a fresh instance for a known value still equals the
      // shared constant.
      return (obj instanceof ShellWindowFindWindowOptions
              && obj != null
              && ((ShellWindowFindWindowOptions)obj).getEnumeratedIntValue() == __Ezj_value);
   }


   // This permits a derived sub-class to convert an int value to a
   // constant of this type.
   //
   // If the specified int is not part of this enumeration, then return a
   // never-before-seen value.

   public static ShellWindowFindWindowOptions  intToEnumeratedValue(int n) {
      switch (n) {
      case 1: return SWFO_NEEDDISPATCH;
      case 2: return SWFO_INCLUDEPENDING;
      case 4: return SWFO_COOKIEPASSED;
      // Every call with an unlisted value, e.g. 3, builds a new instance, so compare results with
      // equals rather than ==.
      default: return new ShellWindowFindWindowOptions(n);
      }
   }

}
