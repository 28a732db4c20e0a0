/*
 * Decides whether a character lies in one of a list of inclusive character ranges, taken either
 * from the built-in table or from a text file. isWide runs a binary search over the range array
 * with a comparator that sets a Range against a Character key. The array must therefore be sorted
 * ascending with no overlaps: the built-in table is in that order, and the file loader keeps the
 * file's line order.
 */
package dtv.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CharWidth {

  /**
   * Wide character unicode ranges.
   */
  @SuppressWarnings("boxing")
  private static final int[][] WIDE_CHAR_RANGES = {
      { 0x1100, 0x1159 }, { 0x115f, 0x115f }, { 0x2329, 0x232a },
      { 0x2e80, 0x2e99 }, { 0x2e9b, 0x2ef3 }, { 0x2f00, 0x2fd5 },
      { 0x2ff0, 0x2ffb }, { 0x3000, 0x303e }, { 0x3041, 0x3096 },
      { 0x3099, 0x30ff }, { 0x3105, 0x312c }, { 0x3131, 0x318e },
      { 0x3190, 0x31b7 }, { 0x31c0, 0x31cf }, { 0x31f0, 0x321e },
      { 0x3220, 0x3243 }, { 0x3250, 0x32fe }, { 0x3300, 0x4db5 },
      { 0x4e00, 0x9fbb }, { 0xa000, 0xa48c }, { 0xa490, 0xa4c6 },
      { 0xac00, 0xd7a3 }, { 0xf900, 0xfa2d }, { 0xfa30, 0xfa6a },
      { 0xfa70, 0xfad9 }, { 0xfe10, 0xfe19 }, { 0xfe30, 0xfe52 },
      { 0xfe54, 0xfe66 }, { 0xfe68, 0xfe6b }, { 0xff01, 0xff60 },
      { 0xffe0, 0xffe6 } };

  private static Comparator<Object> makeRangeComparator() {
      return new RangeComparator();
  }

  static class Range {
      private final char min_;
        private final char max_;

        Range(int[] range) {
            min_ = (char)range[0];
              max_ = (char)range[1];
          }

          Range(String s) {
              // Splits on the first ".." only and parses each side as hexadecimal, so "3041..3096"
              // yields 0x3041 and 0x3096.
              String[] range = s.split("\\.\\.", 2);
              min_ = (char)Integer.valueOf(range[0], 16).intValue();
              max_ = (char)Integer.valueOf(range[1], 16).intValue();
          }

          public String toString() {
              return (charToString(min_) + ".." + charToString(max_));
          }

          /**
           * Orders this range against a character: 1 when the whole range lies above c, -1 when
           * below, 0 when min_ <= c <= max_. For 0x3041..0x3096, 0x3042 gives 0 and 0x3097 gives
           * -1.
           */
          int compareTo(char c) {
              if (c < min_) return(1);
              if (max_ < c) return(-1);
              return(0);
          }

          boolean matches(char v) {
              return(0 == compareTo(v));
          }

          private String charToString(char c) {
              return (c + "[\\u" + Integer.toString(c, 16) + "]");
          }
      }
      
      static class RangeComparator
              implements Comparator {
          @Override
          public int compare(Object argO1, Object argO2) {
              // Either argument may be the Range; when the Character comes first the result is
              // negated so the ordering stays consistent.
              if (argO1 instanceof Range)
                  return (((Range)argO1).compareTo(((Character)argO2).charValue()));
              return (-((Range)argO2).compareTo(((Character)argO1).charValue()));
          }
      }
        
    private final Range[] ranges_;

    public CharWidth() {
      ranges_ = new Range[WIDE_CHAR_RANGES.length];
      for (int i = 0; i < WIDE_CHAR_RANGES.length; i++) {
          ranges_[i] = new Range(WIDE_CHAR_RANGES[i]);
      }
    }
  /**
   * Initialize a CharWidth from an optimized file.
   * 
   * <p>
   * Each line holds one range as two hexadecimal values separated by
   * <code>..</code>; lines starting with <code>#</code> are skipped.
   * 
   * @param argOptimizedFileName
   * @throws IOException the file could not be read
   */
  public CharWidth(String argOptimizedFileName) 
  	  throws IOException {
    File inputFile = new File(argOptimizedFileName);
    Reader r = FileUtils.getFileReader(inputFile);
    BufferedReader reader = (r instanceof BufferedReader) ? (BufferedReader)r :
    	new BufferedReader(r);
		
    List<Range> rangeEntries = new ArrayList<Range>();
    String line;
    
    try {
      while ((line = reader.readLine()) != null) {
        // Only lines starting with # are skipped; any other line, blank ones included, is parsed
        // as a range and throws if malformed.
        if (line.startsWith("#")) continue;
        rangeEntries.add(new Range(line));
      }
    } finally {
      // Runs even when parsing throws, so the file is closed on failure too.
      reader.close();
    }
    
    this.ranges_ = rangeEntries.toArray(new Range[rangeEntries.size()]);
  }
    
  public boolean isWide(char c) {
	  int pos = Arrays.binarySearch(ranges_, Character.valueOf(c),
			  					makeRangeComparator());
	  // binarySearch returns a negative insertion point when no range matches, so only a
	  // non-negative index means the character is wide.
	  return (pos > -1);
  }
}
