package dtv.ezjcom.ie;

import javax.swing.JOptionPane;

/**
 * Contains information about the version of this library wrapper.
 */

public class Version {
   private static String   LIBRARY_TITLE = "IE COM wrapper";

   /**
    * This wrapper's major version.
    */
   public static final int MAJOR_REVISION;
   /**
    * This wrapper's minor version.
    */
   public static final int MINOR_REVISION;
   /**
    * This wrapper's extra version information.
    *
    * It is appended to the version string, but not included
    * in major/minor revision.
    */
   public static String    EXTRA_VERSION_INFO;

   static private final String BUILD_DATE = "March 9 2005 at 2009";

   private static final String CVS_REVISION = "$Revision: 1.4 $";

   // Extract the major and minor components of the version string.
   static {
      // For "$Revision: 1.4 $": major is 10, minor is 12, extra is -1 and end is 14.
      int major = CVS_REVISION.indexOf(' ');
      int minor = CVS_REVISION.indexOf('.');
      int extra = CVS_REVISION.indexOf('.', minor+1);
      int end;
      // Without a second dot there is no extra version info.
      if (extra == -1) {
         end = CVS_REVISION.indexOf(' ', minor);
         EXTRA_VERSION_INFO = "";
      }
      else {
         end = extra;
         // For "1.2.3" the extra info is ".3", so the version reads "1.0002.3".
         EXTRA_VERSION_INFO = CVS_REVISION.substring(end, CVS_REVISION.indexOf(' ', end));
      }
      // Takes "1" between the space and the first dot, then "4" up to end. A non-numeric part
      // would throw NumberFormatException during class initialization.
      MAJOR_REVISION = Integer.valueOf(CVS_REVISION.substring(major+1, minor)).intValue();
      MINOR_REVISION = Integer.valueOf(CVS_REVISION.substring(minor+1, end)).intValue();
   }

   /**
    * Application entry point.
    */
   public static void      main(String arguments[]) {
      String msg = "The "+getTitle()+" library version is "+getVersion()+" built "+
                   getBuildDateString()+".";
      // If the dialog cannot be shown, for example without a display, the message goes to standard
      // output instead.
      try {
         JOptionPane.
            showMessageDialog(null, msg, getTitle()+" version",
                              JOptionPane.INFORMATION_MESSAGE);
      }
      catch (Throwable t) {
         System.out.println(msg);
      }
      // Exits explicitly, since a shown Swing dialog can leave the AWT event thread running.
      System.exit(0);
   }

   /**
    * Returns the library's title.
    */
   public static String    getTitle() {
      return LIBRARY_TITLE;
   }

   /**
    * Returns a string representing this library's version.
    */
   public static String    getVersion() {
      StringBuffer buf = new StringBuffer();
      buf.append(getMajorRevision());
      buf.append('.');
      buf.append(getMinorRevision());
      // With the current revision this gives "1.0004", with minor 4 padded to four digits and an
      // empty extra part.
      buf.append(EXTRA_VERSION_INFO);
      return buf.toString();
   }

   /**
    * Returns a string representation of this library's major version.
    */
   public static String    getMajorRevision() {
      return MAJOR_REVISION+"";
   }

   /**
    * Returns a string representation of this library's minor version.
    */
   public static String    getMinorRevision() {
      return getPaddedVersion(MINOR_REVISION, 4);
   }

   /**
    * Returns the build date and time of this library.
    */
   public static String    getBuildDateString() {
      return BUILD_DATE;
   }

   private static String   getPaddedVersion(int version, int size) {
      StringBuffer buf = new StringBuffer(size+1);
      buf.append(version);
      while (buf.length() < size) buf.insert(0, '0');
      return buf.toString();
   }

}
