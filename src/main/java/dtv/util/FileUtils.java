package dtv.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * File and resource helpers. Text is read and written in the platform default charset.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * @param argFile the file
     * @return a buffered reader over the file
     * @throws IOException when the file cannot be opened
     */
    public static Reader getFileReader(File argFile) throws IOException {
        // The caller owns the reader and must close it.
        return new BufferedReader(new FileReader(argFile));
    }

    /**
     * @param argUrl a URL
     * @return the file of a <code>file:</code> URL, or null for any other URL
     */
    public static File getFileForURL(URL argUrl) {
        if (argUrl == null || !"file".equals(argUrl.getProtocol())) {
            return null;
        }
        try {
            // toURI decodes escapes such as %20. When the URL is not a valid URI, or File rejects
            // it, for example because it has an authority or query, the raw path is used and
            // escapes stay undecoded.
            return new File(argUrl.toURI());
        }
        catch (URISyntaxException | IllegalArgumentException ex) {
            return new File(argUrl.getPath());
        }
    }

    /**
     * @param argFile the file
     * @return its whole content
     * @throws IOException when it cannot be read
     */
    public static byte[] loadFileBytes(File argFile) throws IOException {
        return Files.readAllBytes(argFile.toPath());
    }

    /**
     * @param argFile the file
     * @return its whole content as text
     * @throws IOException when it cannot be read
     */
    public static String loadFile(File argFile) throws IOException {
        // Decodes the bytes with the platform default charset.
        return new String(loadFileBytes(argFile));
    }

    /**
     * Creates or overwrites the file with the text.
     * 
     * @param argFile the file
     * @param argText the text
     * @throws IOException when it cannot be written
     */
    public static void writeFile(File argFile, String argText) throws IOException {
        // With no options, Files.write creates the file or truncates an existing one.
        Files.write(argFile.toPath(), argText.getBytes());
    }

    /**
     * @param argFile the file
     * @return the MD5 digest of its content as 32 lowercase hex digits
     * @throws IOException when it cannot be read
     */
    public static String calculateMd5(File argFile) throws IOException {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(loadFileBytes(argFile))) {
                // & 0xFF makes negative bytes print as two digits: -1 gives "ff".
                sb.append(String.format("%02x", Integer.valueOf(b & 0xFF)));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Opens a class-path resource, or failing that the file of that path.
     * 
     * @param argName the resource name
     * @return a reader over it
     * @throws FileNotFoundException when neither exists
     */
    public static Reader getResourceReader(String argName) throws FileNotFoundException {
        // The caller closes the reader, which also closes the underlying stream.
        return new InputStreamReader(getResourceStream(argName));
    }

    /**
     * @param argName the resource name, resolved as by {@link #getResourceReader(String)}
     * @return its whole content as text
     * @throws IOException when it is missing or cannot be read
     */
    public static String loadResource(String argName) throws IOException {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = getResourceStream(argName)) {
            return new String(in.readAllBytes());
        }
    }

    /**
     * @param argFile the file, created or truncated
     * @return an unbuffered stream into it
     * @throws IOException when it cannot be opened
     */
    public static OutputStream getOutputStream(File argFile) throws IOException {
        return new FileOutputStream(argFile);
    }

    /**
     * @param argFile the file
     * @return a stream over it
     * @throws IOException when it cannot be opened
     */
    public static InputStream getInputStream(File argFile) throws IOException {
        return new FileInputStream(argFile);
    }

    /**
     * @param argFile the file, may be null
     * @return true when it is an existing, readable file
     */
    public static boolean isValidFile(File argFile) {
        return argFile != null && argFile.isFile() && argFile.canRead();
    }

    /**
     * Deletes the file after the delay, without blocking the caller.
     * 
     * @param argFile the file
     * @param argDelayMillis the delay in milliseconds
     */
    public static void deleteFileWithDelay(final File argFile, long argDelayMillis) {
        // The timer thread is a daemon, so a pending deletion does not keep the JVM alive; if the
        // JVM exits first, the file stays. Each call starts its own timer thread.
        new Timer("delete " + argFile, true).schedule(new TimerTask() {
            @Override
            public void run() {
                // The result is ignored, so a failed delete leaves the file without any report.
                argFile.delete();
                cancel();
            }
        }, argDelayMillis);
    }

    private static InputStream getResourceStream(String argName) throws FileNotFoundException {
        URL url = ClassPathUtils.getResource(argName);
        if (url != null) {
            try {
                // The caller closes the returned stream.
                return url.openStream();
            }
            catch (IOException ex) {
                // The cause is kept, while callers see a single exception type for both lookups.
                throw (FileNotFoundException) new FileNotFoundException(argName).initCause(ex);
            }
        }
        // The name is used as given here, not with the leading "/" dropped: a relative name
        // resolves against the working directory.
        return new FileInputStream(argName);
    }
}
