package dtv.util;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;

/**
 * Class-path lookups. Names are class-loader names; a leading "/" is dropped. The thread's context class loader is
 * asked, falling back to the loader of this class.
 */
public final class ClassPathUtils {
    private static final Logger logger_ = Logger.getLogger(ClassPathUtils.class);

    private ClassPathUtils() {
    }

    /**
     * @param argName the resource name
     * @return the first class-path match, or null
     */
    public static URL getResource(String argName) {
        return getClassLoader().getResource(trim(argName));
    }

    /**
     * Finds every class-path occurrence of the name with each of the extensions, and of the name as it is when it
     * already ends in one of them.
     * 
     * @param argName the resource name, with or without an extension
     * @param argExtensions the extensions to try
     * @return the matches, never null
     */
    public static URL[] getConfigUrlList(String argName, String[] argExtensions) {
        // Class-loader names have no leading "/", so it is dropped once here and reused below.
        String name = trim(argName);
        // The set keeps the lookup order, bare-name matches first, and drops URLs found more than
        // once.
        Set<URL> urls = new LinkedHashSet<URL>();
        for (String ext : argExtensions) {
            // The match ignores case, so "a.XML" counts as ending in ".xml". The bare name is
            // looked up once per matching extension, and the set removes repeats.
            if (name.toLowerCase().endsWith(ext.toLowerCase())) {
                urls.addAll(getResources(name));
            }
        }
        for (String ext : argExtensions) {
            // This is always tried, even when the name already has the extension: "a.xml" also
            // looks up "a.xml.xml".
            urls.addAll(getResources(name + ext));
        }
        return urls.toArray(new URL[urls.size()]);
    }

    /**
     * Finds the files directly in the class-path directory whose names the filter accepts, across directory and jar
     * roots.
     * 
     * @param argPath the directory
     * @param argFilter the file name filter
     * @return the matches, never null
     */
    public static URL[] getDirectoryBasedConfigFileList(String argPath, INameFilter argFilter) {
        return getPackageContents(argFilter, argPath);
    }

    /**
     * The same as {@link #getDirectoryBasedConfigFileList(String, INameFilter)}, with the arguments in the other
     * order.
     * 
     * @param argFilter the file name filter
     * @param argPath the directory
     * @return the matches, never null
     */
    public static URL[] getPackageContents(INameFilter argFilter, String argPath) {
        String path = trim(argPath);
        // The trailing "/" is stripped so the jar prefix below gets exactly one "/" appended.
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        List<URL> results = new ArrayList<URL>();
        // Every class-path root holding the directory contributes. A failure on one root is
        // logged, and the other roots are still listed.
        for (URL dir : getResources(path)) {
            try {
                if ("file".equals(dir.getProtocol())) {
                    File[] files = FileUtils.getFileForURL(dir).listFiles();
                    // listFiles returns null when the URL is not a readable directory; that counts
                    // as no files.
                    for (File file : files == null ? new File[0] : files) {
                        // Only plain files directly in the directory are listed; subdirectories
                        // are skipped.
                        if (file.isFile() && argFilter.accept(file.getName())) {
                            results.add(file.toURI().toURL());
                        }
                    }
                }
                else {
                    // Any non-file URL goes here; addJarEntries adds nothing unless the connection
                    // is a jar connection.
                    addJarEntries(dir, path + "/", argFilter, results);
                }
            }
            catch (IOException ex) {
                logger_.warn("cannot list " + dir, ex);
            }
        }
        return results.toArray(new URL[results.size()]);
    }

    private static void addJarEntries(URL argDir, String argPrefix, INameFilter argFilter, List<URL> argResults)
            throws IOException {
        URLConnection conn = argDir.openConnection();
        if (!(conn instanceof JarURLConnection)) {
            return;
        }
        JarFile jar = ((JarURLConnection) conn).getJarFile();
        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
            String name = e.nextElement().getName();
            // Entries must start with the prefix, contain no further "/", so only direct children
            // count, and be longer than the prefix, which skips the directory entry itself. The
            // filter sees only the part after the prefix.
            if (name.startsWith(argPrefix) && name.indexOf('/', argPrefix.length()) < 0 && name.length() > argPrefix.length()
                    && argFilter.accept(name.substring(argPrefix.length()))) {
                // The absolute entry path resolves inside the same jar, replacing the directory
                // part after "!/".
                argResults.add(new URL(argDir, "/" + name));
            }
        }
    }

    private static List<URL> getResources(String argName) {
        try {
            // A lookup failure is logged and gives an empty list, so callers never see the
            // IOException.
            return Collections.list(getClassLoader().getResources(argName));
        }
        catch (IOException ex) {
            logger_.warn("cannot look up " + argName, ex);
            return Collections.emptyList();
        }
    }

    private static ClassLoader getClassLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // The context loader can be null, for example on threads attached from native code.
        return loader != null ? loader : ClassPathUtils.class.getClassLoader();
    }

    private static String trim(String argName) {
        // Only one leading "/" is removed.
        return argName.startsWith("/") ? argName.substring(1) : argName;
    }
}
