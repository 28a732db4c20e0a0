/*
 * Encrypts and decrypts configuration files in place with the "config" cipher, mapping .xml to
 * .cfg and .properties to .enp, and back again. The command-line entry point parses switch
 * letters, joins the remaining arguments into one path and hands it to a fresh instance; the -g
 * mode instead loops over a Swing file chooser. Each instance holds an encrypter and a decrypter
 * built from the same customer id, key store and cipher name. Its encrypt and decrypt methods walk
 * directories, write the converted file beside the source, then rename the source to .bak or
 * delete it. wrapStream decrypts a whole stream in memory for readers.
 */
package dtv.util.crypto;

import dtv.util.ArrayUtils;
import dtv.util.FileUtils;
import dtv.util.StringUtils;
import dtv.util.config.SystemPropertiesLoader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * Can encrypt/decrypt files for storing configuration information
 */
@SuppressWarnings("nls")
public class ConfigCrypter {

    /**
     * Extension pairs: CONFIG_EXT is the encrypted form of XML_EXT, and ENCRYPTED_PROPERTIES_EXT
     * is that of PROPERTIES_EXT; matching is done on the lower-cased path.
     */
    public static final String CONFIG_EXT = ".cfg";
    public static final String XML_EXT = ".xml";
    public static final String PROPERTIES_EXT = ".properties";
    public static final String ENCRYPTED_PROPERTIES_EXT = ".enp";
    private static final String CIPHER_NAME = "config";
    /**
     * Sentinels compared by identity in main to record which job the switches asked for; job stays
     * null when neither -e nor -d appears.
     */
    private static final Object ENCRYPT_JOB = new Object();
    private static final Object DECRYPT_JOB = new Object();

    /**
     * The shell command entry point
     */
    public static void main(String[] argArgs) {
        // A single argument cannot carry both a switch and a path, so fewer than two arguments go
        // straight to showUsage.
        if (argArgs.length > 1) {
            // A failure to load system properties is only logged, and processing goes on.
            try {
                // Load the system properties
                new SystemPropertiesLoader().loadSystemProperties();
            } catch (IOException ex) {
                Logger.getLogger(ConfigCrypter.class).error("CAUGHT EXCEPTION",
                        ex);
            }
            Object job = null;
            boolean keepBackup = false;
            // Defaults are no backup and recursion into directories.
            boolean recurse = true;
            boolean pastSwitches = false;
            StringBuilder sb = new StringBuilder();

            // Arguments starting with '-' are switch groups until the first one that does not;
            // from then on every argument, even one starting with '-', is part of the path.
            // Letters apply left to right, so "-eb" means encrypt with backup, and "-rs" leaves
            // recurse false.
            for (String arg : argArgs) {
                if (!pastSwitches) {
                    if (arg.startsWith("-")) {
                        for (int j = 1; j < arg.length(); j++) {
                            switch (arg.charAt(j)) {
                                case 'd':
                                    job = DECRYPT_JOB;
                                    break;
                                case 'e':
                                    job = ENCRYPT_JOB;
                                    break;
                                case 'g':
                                    runGUI();
                                    return;
                                case 'b':
                                    keepBackup = true;
                                    break;
                                case 'c':
                                    keepBackup = false;
                                    break;
                                case 'r':
                                    recurse = true;
                                    break;
                                case 's':
                                    recurse = false;
                                    break;
                                case 'h':
                                    showUsage();
                                    return;
                                // showUsage calls System.exit, so an unknown letter ends the run
                                // just as -h does.
                                default:
                                    showUsage();
                                    break;
                            }
                        }
                    } else {
                        // This first path word is appended below in the same pass through the
                        // loop.
                        pastSwitches = true;
                    }
                }
                if (pastSwitches) {
                    sb.append(arg);
                    sb.append(" ");
                }
            }
            // The path words were joined with single spaces so a path containing spaces survives
            // shell splitting; the trailing space is dropped here. For example, "-e", "my", "dir"
            // gives "my dir".
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            File f = new File(sb.toString());
            if (!f.exists()) {
                System.err.println("file not found: " + sb);
            } else {
                // When the path exists but job is still null, neither branch runs and control
                // falls to showUsage.
                if (ENCRYPT_JOB == job) {
                    try {
                        getInstance().encrypt(f, recurse, keepBackup);
                    } catch (SecretKeyCipherStoreException ex) {
                        ex.printStackTrace();
                    }
                    return;
                } else if (DECRYPT_JOB == job) {
                    try {
                        getInstance().decrypt(f, recurse, keepBackup);
                    } catch (SecretKeyCipherStoreException ex) {
                        ex.printStackTrace();
                    }
                    return;
                }
            }
        }
        showUsage();
    }

    /**
     * Each call builds a new instance with null customer id and key store; nothing is cached.
     */
    public static ConfigCrypter getInstance()
            throws SecretKeyCipherStoreException {
        return getInstance(null, null);
    }

    public static ConfigCrypter getInstance(String argCustomerId,
            String argKeyStore) throws SecretKeyCipherStoreException {
        return new ConfigCrypter(argCustomerId, argKeyStore);
    }

    /**
     * Logs the throwable, then shows its stack trace in a modal error dialog after passing the
     * text through StringUtils.replaceAll with a tab and four spaces.
     */
    private static void handleError(Throwable argThrowable) {
        Logger.getLogger(ConfigCrypter.class).error("CAUGHT EXCEPTION",
                argThrowable);
        StringWriter sw = new StringWriter();
        sw.write("CAUGHT EXCEPTION\n");
        PrintWriter pw = new PrintWriter(sw);
        argThrowable.printStackTrace(pw);
        StringUtils.replaceAll(sw.getBuffer(), "\t", "    ");
        JOptionPane.showMessageDialog(null, sw.getBuffer(), "Error",
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Runs only encryption: the chooser shows directories plus .properties and .xml files, and
     * each approved selection is processed before the chooser opens again.
     */
    private static void runGUI() {
        JFileChooser chooser =
                new JFileChooser(new File(System.getProperty("user.dir")));
        chooser.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File argFile) {
                if (argFile.isDirectory()) {
                    return true;
                }
                String name = argFile.getName().toLowerCase();
                return name.endsWith(PROPERTIES_EXT) || name.endsWith(XML_EXT);
            }

            @Override
            public String getDescription() {
                return "Configuration Files";
            }
        });
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chooser.setDialogTitle("Select a file to encypt");

        // Runs until the chooser is closed or cancelled.
        while (true) {
            int result = chooser.showDialog(null, "Encrypt");
            if (result != JFileChooser.APPROVE_OPTION) {
                break;
            }
            File selectedFile = chooser.getSelectedFile();
            // Plain files never recurse; for a directory, closing the prompt takes the default
            // case and leaves recurse false.
            boolean recurse = false;
            if (selectedFile.isDirectory()) {
                switch (JOptionPane.showConfirmDialog(null,
                        "Do you also wish to process subdirectories of "
                                + selectedFile + "?",
                        "Encrypt Recursively",
                        JOptionPane.YES_NO_CANCEL_OPTION)) {
                    case JOptionPane.YES_OPTION:
                        recurse = true;
                        break;
                    case JOptionPane.NO_OPTION:
                        recurse = false;
                        break;
                    case JOptionPane.CANCEL_OPTION:
                        // back to the file chooser
                        continue;
                    default:
                        break;
                }
            }
            // Only an explicit Yes keeps a backup; No, Cancel or closing the dialog means the
            // original is deleted after encryption.
            boolean keepBackup = JOptionPane.showConfirmDialog(null,
                    "Do you want to keep a backup?") == JOptionPane.YES_OPTION;
            // Failures from getInstance are shown here and the loop continues; a per-file failure
            // inside encrypt exits the JVM instead.
            try {
                getInstance().encrypt(selectedFile, recurse, keepBackup);
                JOptionPane.showMessageDialog(null,
                        selectedFile + " encrypted");
            } catch (Exception ex) {
                handleError(ex);
            }
        }
    }

    /**
     * Prints the help and exits with status -1, so no caller continues after it.
     */
    private static void showUsage() {
        System.out.println("[options] {file or dir}");
        System.out.println("options:");
        System.out.println("\t-h show this help message");
        System.out.println("\t-g use the GUI to encrypt one or more files; "
                + "all other switches are ignored");
        System.out.println("\t-e encrypt");
        System.out.println("\t-d decrypt ");
        System.out.println("\t-b keep backups");
        System.out.println("\t-c don't keep backups");
        System.out.println("\t-r recurse");
        System.out.println("\t-s don't recurse");
        System.exit(-1);
    }

    private final IDtvEncrypter encrypter_;
    private final IDtvDecrypter decrypter_;

    /**
     * Creates a crypter using the config cipher for the given customer and key store
     */
    protected ConfigCrypter(String argCustomerId, String argKeyStore)
            throws SecretKeyCipherStoreException {
        // Both are built from the same three arguments, so the two directions share one cipher
        // setup.
        encrypter_ = DtvEncrypter.getInstance(argCustomerId, argKeyStore,
                CIPHER_NAME);
        decrypter_ = DtvDecrypter.getInstance(argCustomerId, argKeyStore,
                CIPHER_NAME);
    }

    /**
     * Given a file, decrypt it
     */
    public void decrypt(File argFile, boolean argRecursive, boolean argBackup) {
        // Directories are walked only when recursion is on; otherwise a directory falls to the
        // else branch and is skipped unless its own name ends in one of the extensions.
        if (argRecursive && argFile.isDirectory()) {
            File[] files = argFile.listFiles();

            for (File f : files) {
                decrypt(f, argRecursive, argBackup);
            }
        } else {
            String fileName = argFile.getPath();
            boolean process = false;
            String oldExt = null;
            String newExt = null;
            String fn = fileName.toLowerCase();
            // Only .cfg and .enp are decrypted. The test is case-insensitive, but the old
            // extension is cut by length from the original path, so "app.CFG" (7 chars minus 4)
            // becomes "app" + ".xml".
            if (fn.endsWith(CONFIG_EXT)) {
                process = true;
                oldExt = CONFIG_EXT;
                newExt = XML_EXT;
            } else if (fn.endsWith(ENCRYPTED_PROPERTIES_EXT)) {
                process = true;
                oldExt = ENCRYPTED_PROPERTIES_EXT;
                newExt = PROPERTIES_EXT;
            }
            if (process) {
                try {
                    File fileOut = new File(
                            fileName.substring(0,
                                    fileName.length() - oldExt.length()) + newExt);
                    System.out.println(
                            "decrypting " + fileName + " to "
                                    + fileOut.getName() + "...");
                    // The whole file is loaded and decrypted in memory before the output is
                    // opened, so a decryption error leaves the output path untouched.
                    byte[] decrypted =
                            decrypter_.decrypt(FileUtils.loadFileBytes(argFile));
                    try (OutputStream out = FileUtils.getOutputStream(fileOut)) {
                        out.write(decrypted);
                    }
                    // The source is renamed or deleted only after the output stream is closed; a
                    // backup keeps the full name plus .bak, for example app.cfg.bak.
                    if (argBackup) {
                        argFile.renameTo(new File(fileName + ".bak"));
                    } else {
                        argFile.delete();
                    }
                } catch (Exception ex) {
                    System.err.println(ex.getMessage());
                    ex.printStackTrace(System.err);
                    System.exit(-2);
                }
            }
        }
    }

    /**
     * Given a file, encrypt it
     */
    public void encrypt(File argFile, boolean argRecursive, boolean argBackup) {
        if (argRecursive && argFile.isDirectory()) {
            // A directory may hold a .encexcludes file with one entry name per line. Names are
            // matched exactly against direct children only, and each subdirectory reads its own
            // file. The excludes file itself matches no extension, so it is never encrypted.
            List<String> excludeList = new ArrayList<String>();
            File excludeFile = new File(argFile.getPath() + "/.encexcludes");
            if (excludeFile.exists()) {
                excludeList.addAll(readLines(excludeFile));
            }
            File[] files = argFile.listFiles();

            for (File f : files) {
                if (!excludeList.contains(f.getName())) {
                    encrypt(f, argRecursive, argBackup);
                }
            }
        } else {
            String fileName = argFile.getPath();
            boolean process = false;
            String oldExt = null;
            String newExt = null;
            String fn = fileName.toLowerCase();
            // This is the inverse of decrypt's mapping: .xml becomes .cfg and .properties becomes
            // .enp, and all other files are left alone.
            if (fn.endsWith(XML_EXT)) {
                process = true;
                oldExt = XML_EXT;
                newExt = CONFIG_EXT;
            } else if (fn.endsWith(PROPERTIES_EXT)) {
                process = true;
                oldExt = PROPERTIES_EXT;
                newExt = ENCRYPTED_PROPERTIES_EXT;
            }
            if (process) {
                try {
                    File fileOut = new File(
                            fileName.substring(0,
                                    fileName.length() - oldExt.length()) + newExt);
                    System.out.println(
                            "encrypting " + fileName + " to "
                                    + fileOut.getName() + "...");
                    // As in decrypt, the plain text is read and encrypted fully before the output
                    // file is opened.
                    byte[] contents =
                            encrypter_.encrypt(FileUtils.loadFileBytes(argFile));
                    try (OutputStream out = FileUtils.getOutputStream(fileOut)) {
                        out.write(contents);
                    }
                    if (argBackup) {
                        argFile.renameTo(new File(fileName + ".bak"));
                    } else {
                        argFile.delete();
                    }
                } catch (Exception ex) {
                    // Exits with status -2 on the first failing file, like decrypt.
                    System.err.println(ex.getMessage());
                    ex.printStackTrace(System.err);
                    System.exit(-2);
                }
            }
        }
    }

    /**
     * Reads all cipher text from the given input stream and returns a stream over the
     * decrypted bytes.
     */
    public InputStream wrapStream(InputStream argIn) throws IOException,
            BadPaddingException, IllegalBlockSizeException,
            IllegalStateException {
        // Reads byte by byte into a growable buffer, so the whole cipher text must fit in memory.
        // Only the first length_ bytes of the larger backing array are decrypted.
        BArray ba = new BArray();
        int c;
        while ((c = argIn.read()) != -1) {
            ba.append((byte) c);
        }
        return new ByteArrayInputStream(
                decrypter_.decrypt(ba.bytes_, 0, ba.length_));
    }

    /**
     * Reads in lines of the given file into a list
     * 
     * @return The list
     */
    private Collection<String> readLines(File argFile) {
        // A read error is printed and the lines read so far are returned, so a broken exclude file
        // gives fewer exclusions rather than an exception. FileReader uses the platform default
        // charset.
        List<String> lines = new ArrayList<String>();

        try (BufferedReader reader = new BufferedReader(new FileReader(argFile))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
        } catch (Exception ex) {
            System.err.println(ex);
            ex.printStackTrace(System.err);
        }
        return lines;
    }

    /**
     * A simple growable byte array
     */
    static class BArray {
        /**
         * Backing store starts at 8192 bytes; length_ counts the bytes in use, and anything past
         * it is unused capacity.
         */
        byte[] bytes_ = new byte[8192];
        int length_;

        void append(byte argByte) {
            // Grows linearly: appending the 8193rd byte asks ArrayUtils.resize for 16384, and the
            // 16385th asks for 24576.
            if (length_ == bytes_.length) {
                bytes_ = ArrayUtils.resize(bytes_, bytes_.length + 8192);
            }
            bytes_[length_++] = argByte;
        }
    }
}
