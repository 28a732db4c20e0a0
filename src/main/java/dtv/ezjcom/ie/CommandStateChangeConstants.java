/*
 * Wraps integer command-state codes in a typed class that acts like an enumeration. Three shared
 * instances cover the known codes, and intToEnumeratedValue maps an int to one of them.
 */
package dtv.ezjcom.ie;

public class CommandStateChangeConstants {

    public static CommandStateChangeConstants CSC_UPDATECOMMANDS = new CommandStateChangeConstants(-1);
    public static CommandStateChangeConstants CSC_NAVIGATEFORWARD = new CommandStateChangeConstants(1);
    public static CommandStateChangeConstants CSC_NAVIGATEBACK = new CommandStateChangeConstants(2);

    protected CommandStateChangeConstants(int i) {__Ezj_value = i;}
    int __Ezj_value;
    public int getEnumeratedIntValue() {return __Ezj_value;}
    /**
     * Equality compares only the wrapped int, so a fresh instance made for -1 equals
     * CSC_UPDATECOMMANDS.
     */
    public boolean equals(Object obj) {
	return (obj instanceof CommandStateChangeConstants) && (obj != null) && 
	    (((CommandStateChangeConstants)obj).getEnumeratedIntValue() == __Ezj_value);
    }

    public static CommandStateChangeConstants intToEnumeratedValue(int i) {
	switch (i) {
	    case -1: { return CSC_UPDATECOMMANDS; }
	    case 1: { return CSC_NAVIGATEFORWARD; }
	    case 2: { return CSC_NAVIGATEBACK; }
	    // An unlisted code such as 5 gets a new instance on each call, so compare results with
	    // equals, not ==.
	    default: return new CommandStateChangeConstants(i);
	}
    }
}
