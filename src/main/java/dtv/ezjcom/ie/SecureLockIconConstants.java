/*
 * Typesafe enumeration of lock icon states as shared instances with int values 0 to 6;
 * getEnumeratedIntValue and intToEnumeratedValue convert in each direction.
 */
package dtv.ezjcom.ie;

public class SecureLockIconConstants {

   public static SecureLockIconConstants secureLockIconUnsecure = new SecureLockIconConstants(0);
   public static SecureLockIconConstants secureLockIconMixed = new SecureLockIconConstants(1);
   public static SecureLockIconConstants secureLockIconSecureUnknownBits = new SecureLockIconConstants(2);
   public static SecureLockIconConstants secureLockIconSecure40Bit = new SecureLockIconConstants(3);
   public static SecureLockIconConstants secureLockIconSecure56Bit = new SecureLockIconConstants(4);
   public static SecureLockIconConstants secureLockIconSecureFortezza = new SecureLockIconConstants(5);
   public static SecureLockIconConstants secureLockIconSecure128Bit = new SecureLockIconConstants(6);

   /**
    * equals compares this value, so two instances with the same value are equal even when they are
    * different objects.
    */
   int __Ezj_value;

   protected SecureLockIconConstants(int value) {
      __Ezj_value = value;
   }

   public int getEnumeratedIntValue() {
      return __Ezj_value;
   }

   public boolean equals(Object obj) {
      // Example: intToEnumeratedValue(9).equals(intToEnumeratedValue(9)) is true even though the
      // two are distinct objects; null or an object of another class gives false.
      if (obj instanceof SecureLockIconConstants && obj != null) {
         return (((SecureLockIconConstants)obj).getEnumeratedIntValue() == __Ezj_value);
      } else {
         return false;
      }
   }


   // Unknown values get a fresh instance rather than null
   public static SecureLockIconConstants intToEnumeratedValue(int value) {
      // Values 0 to 6 return the shared constants, so intToEnumeratedValue(3) ==
      // secureLockIconSecure40Bit holds.
      switch(value) {
         case 0: return secureLockIconUnsecure; 
         case 1: return secureLockIconMixed; 
         case 2: return secureLockIconSecureUnknownBits; 
         case 3: return secureLockIconSecure40Bit; 
         case 4: return secureLockIconSecure56Bit; 
         case 5: return secureLockIconSecureFortezza; 
         case 6: return secureLockIconSecure128Bit; 
         default: return new SecureLockIconConstants(value);
      }
   }

}
