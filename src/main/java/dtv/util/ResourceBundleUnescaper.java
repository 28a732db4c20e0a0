/*
 * Converts an escaped text file into a UTF-16 file from the command line: `main` checks the
 * arguments and paths, then reads the source line by line. Each line that is not a comment line is
 * passed through `StringUtils.unescape`, and every line is written with a CRLF ending. Problems
 * are reported through the logger rather than thrown.
 */
package dtv.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import org.apache.log4j.Logger;

/**
 * Unescapes files escaped per {@link StringUtils#unescape(String)} and writes
 * the result in the UTF16 charset.
 * This is useful for reading ResourceBundle properties where the extended
 * characters are not directly supported by the parser.
 * <p>
 * Usage: 
 * <pre>
 *  java dtv.util.ResourceBundleUnescaper -u {source} {dest}
 * </pre>
 */
public final class ResourceBundleUnescaper {
  
  public static void main(String[] args) {
    // Three arguments are required: operation, source and destination. With fewer, only the usage
    // text is printed, before any logger setup.
    if (args.length < 3) {
      usage();
      return;
    }

    LoggerUtils.initializeLogger();

    Logger logger = Logger.getLogger(ResourceBundleUnescaper.class);

    String operation = args[0];

    // Only an operation starting with "-u" is handled; any other, such as "-x", prints usage.
    if (operation.startsWith("-u")) {
      //
      // Unescaping
      //
      String inputFileName = args[1];
      String outputFilename = args[2];

      File input = new File(inputFileName);
      if (!input.exists()) {
        logger.error("input file '" + input.getAbsolutePath() + "' does not exist");
        return;
      }

      File output = new File(outputFilename);
      // An existing destination is never overwritten; the run stops here instead.
      if (output.exists()) {
        logger.error("output file '" + output.getAbsolutePath() + "' already exists");
        return;
      }

      logger.info("processing " + input.getAbsolutePath() + " to "
          + output.getAbsolutePath());
      
      // just in case...
      File outputParent = output.getParentFile();
      // `getParentFile` returns null for a bare name such as "out.properties", so there is no
      // directory to create.
      if (outputParent != null) {
        outputParent.mkdirs();
      }

      BufferedReader reader = null;
      Writer writer = null;
      try {
        Reader source = FileUtils.getFileReader(input);
        if (source instanceof BufferedReader) {
          reader = (BufferedReader) source;
        } else {
          reader = new BufferedReader(source);
        }
        
        // The "UTF16" charset name selects Java's UTF-16 encoder for everything written below.
        writer = new BufferedWriter(new OutputStreamWriter(
            new FileOutputStream(output), "UTF16"));
        
        String line;
        while ((line = reader.readLine()) != null) {
          // Lines starting with "#" are copied unchanged and skip unescaping.
          if (!line.startsWith("#")) {
            line = StringUtils.unescape(line);
          }
          writer.write(line);
          // `readLine` strips the original terminator, so every output line ends in CRLF.
          writer.write("\r\n");
        }
        
        logger.info("finished.");
      } catch (Exception ex) {
        logger.error("CAUGHT EXCEPTION", ex);
      } finally {
        // Each close is in its own try, so a failure closing the reader does not stop the writer
        // from being closed.
        try {
          reader.close();
        } catch (Exception ex) {
        }
        try {
          writer.close();
        } catch (Exception ex) {
        }
      }
    } else {
      usage();
    }
  }

  private static void usage() {
    System.out.println("java " + ResourceBundleUnescaper.class.getName()
        + " -u {source} {dest}");
    System.out.println("\t unescapes the file at {source} and writes to {dest}");
  }
  
  private ResourceBundleUnescaper() {
  }
}
