package dtv.util;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * This service allows for the retrieval of <code>byte[]</code> resources that
 * were previously registered under unique keys. The resources may be stored in
 * any storage mechanism the implementation chooses and can be accessed via the
 * unique key provided. Obviously any implementation should ensure that unique
 * keys cannot be duplicated. This service may be used interchangeably to access
 * resources in a grid or server environment providing the keys can be resolved
 * from a remote location.
 */
public class FileResourceRegistry
    implements IResourceRegistry {

    /**
     * Keys handed out by this registry are file URLs under the JVM temporary directory, so any
     * holder of a key that can resolve that URL can read the bytes.
     */
    private static final Logger logger_ = Logger.getLogger(FileResourceRegistry.class);

    /** for temporarily store the resources */
    private final File tempDirectory_ = new File(System.getProperty("java.io.tmpdir"));
    /**
     * Stays null if the URL conversion in the constructor fails; keys built from it would then
     * start with "null".
     */
    private String tempDirectoryUrlBase_;

    /**
     * Construct the instance.
     */
    public FileResourceRegistry() {
        if (logger_.isDebugEnabled()) {
            logger_.debug("tempDirectory_ " + tempDirectory_);
        }

        try {
            // The temporary directory is converted to a URL string once here, so every key built
            // later shares this prefix.
            tempDirectoryUrlBase_ = tempDirectory_.toURI().toURL().toExternalForm();
            // The trailing slash lets a file name be appended directly, e.g. "file:/tmp/" +
            // "DtvResource123.png".
            if (!tempDirectoryUrlBase_.endsWith("/")) {
                tempDirectoryUrlBase_ += "/";
            }
            if (logger_.isDebugEnabled()) {
                logger_.debug("tempDirectoryUrlBase_: " + tempDirectoryUrlBase_);
            }
        } catch (Exception ex) {
            // A failure is only logged, so the instance is still created even though it cannot
            // build usable keys.
            logger_.error("CAUGHT EXCEPTION", ex);
        }
    }

    /**
     * Retrieve the resource that is associated with the unique key argument.
     * 
     * @param argResourceKey
     *            The unique key for the resource.
     * @return The resource or <code>null</code> if no resource was available
     *         for the key specified.
     */
    @Override
    public byte[] getResource(String argResourceKey) {
        // Stays null when the key is not a URL or the file cannot be read, as the interface
        // contract requires.
        byte[] result = null;
        if (logger_.isDebugEnabled()) {
            logger_.debug("Resource request for argResourceKey [" + argResourceKey + "]");
        }

        try {
            // The key must be a full URL such as the ones returned by registerResource; a bare
            // file name throws and the method returns null.
            URL url = new URL(argResourceKey);
            File file = FileUtils.getFileForURL(url);

            if (logger_.isInfoEnabled()) {
                logger_.info("Resolved argResourceKey [" + argResourceKey + "] to file [" + file + "]");
            }
            result = FileUtils.loadFileBytes(file);
        } catch (Exception ee) {
            logger_.error("An exception occured while getting resource for resource key: [" + argResourceKey +
                "]", ee);
        }
        return result;
    }

    /**
     * Registers a resource for retrieval. The service should assign a unique
     * value by which the resource can be accessed freely and return that value
     * back to the client.
     * 
     * @param argResource
     *            The resource to register.
     * @return The unique key assigned by the service. If the resource could not
     *         be registered then <code>null</code> is returned.
     */
    @Override
    public String registerResource(byte[] argResource) {

        // A null extension gives a key with no extension.
        return registerResource(null, argResource);
    }

    /**
     * Registers a resource for retrieval. The service should assign a unique
     * value by which the resource can be accessed freely and return that value
     * back to the client.
     * 
     * @param argExtension
     *            the extension to use in the unique key. If this parameter is
     *            <code>null</code> no extension will be attached to the unique
     *            key value.
     * @param argResource
     *            The resource to register.
     * @return The unique key assigned by the service. If the resource could not
     *         be registered then <code>null</code> is returned.
     */
    @Override
    public String registerResource(String argExtension, byte[] argResource) {
        String tempFileUrl = null;

        try {
            // Adds a leading dot so that both "png" and ".png" produce a name ending in ".png".
            if (argExtension != null && !argExtension.startsWith(".")) {
                argExtension = "." + argExtension;
            }

            // The file is scheduled for deletion before it is written, so the key stays readable
            // for only about five minutes.
            File generatedFile = getTempFile(argExtension);

            if (logger_.isInfoEnabled()) {
                logger_.info("registering bytes as temp file ["
                    + generatedFile
                    + "]");
            }
            // If write throws, the stream is still closed and the exception is logged; the method
            // then returns null.
            try (FileOutputStream out = new FileOutputStream(generatedFile)) {
                out.write(argResource);
            }
            tempFileUrl = getTempFileURL(generatedFile);

            if (logger_.isInfoEnabled()) {
                logger_.info("Returning key [" + tempFileUrl + "] for temp file [" + generatedFile + "]");
            }
        } catch (Exception ee) {
            logger_.error("An exception occured while registering resource with extension: [" + argExtension + "]",
                ee);
        }
        // Null whenever any step above failed.
        return tempFileUrl;
    }

    private File getTempFile(String argExtension)
        throws Exception {
        // createTempFile makes the name unique inside the directory, and that uniqueness is what
        // keeps keys from colliding.
        File tempFile = File.createTempFile("DtvResource", argExtension, tempDirectory_);

        // Schedule this file to be deleted
        FileUtils.deleteFileWithDelay(tempFile, 1000 * 60 * 5);
        return tempFile;
    }

    private String getTempFileURL(File argTempFile) {
        // The key is the directory URL prefix plus the bare file name; getResource resolves it
        // back to the same file.
        return tempDirectoryUrlBase_ + argTempFile.getName();
    }
}
