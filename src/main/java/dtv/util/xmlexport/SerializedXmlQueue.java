/*
 * Keeps an ordered, disk-backed queue of serializable requests, with one file per request in a
 * storage directory. The constructor checks the directory and loads each file with the queue's
 * suffix. It queues only files whose auth method code matches, and moves files it cannot read to
 * an "error" subdirectory. store writes a new file and adds its element; removing through the
 * iterator deletes that file or moves it to the error directory. One ReentrantLock guards the
 * in-memory set, and the queue, its elements and its iterator all share it.
 */
package dtv.util.xmlexport;

import dtv.util.ByteArray;
import dtv.util.ByteUtils;
import dtv.util.DtvIOException;
import dtv.util.EndsWithFileFilter;
import dtv.util.FileUtils;
import dtv.util.StringUtils;
import dtv.util.concurrent.DtvSynchronizedCollections;
import dtv.util.crypto.DtvDecrypter;
import dtv.util.crypto.DtvEncrypter;
import dtv.util.crypto.IDtvDecrypter;
import dtv.util.service.IEncryptionService;
import dtv.util.zip.GZipUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

@SuppressWarnings("javadoc")
public class SerializedXmlQueue
        extends AbstractCollection<SerializedXmlQueue.Element>
        implements Lock {

    static final Logger logger_ = Logger.getLogger(SerializedXmlQueue.class);

    /**
     * This is the first line of every queue file; load rejects any file whose first line differs.
     */
    private static final String SAF_VERSION_HEADER = "XSAFv2";
    /**
     * The error subdirectory is created under the parent of the failing file, not at a fixed path.
     */
    private static final String ERROR_DIR = "error";

    /**
     * A queued request with its backing file. Elements compare by enqueue time, then by file name,
     * so two requests stored in the same millisecond are both kept.
     */
    public static class Element
            implements Comparable<Element>, Lock {

        /**
         * Reads the fields in the order make writes them. Decryption and gunzip undo make's
         * gzip-then-encrypt, so the two steps must stay in reverse order. A checked failure
         * becomes an IOException, a runtime exception passes through unchanged, and the stream is
         * closed in every case.
         */
        static Element load(final SerializedXmlQueue argParent, final File f)
                throws IOException {
            final InputStream in = FileUtils.getInputStream(f);

            try {
                // readLine drops the '\r', so the "XSAFv2\r\n" that make writes reads back as
                // "XSAFv2".
                final String versionHeader = readLine(in);
                if (!SAF_VERSION_HEADER.equals(versionHeader)) {
                    throw new IOException(f + " is not a valid SAF file");
                }

                final String authMthdCode = readLine(in);

                final long enqueueTime = readLong(in);

                final String requestClassName = readUTF(in);

                byte[] bytes = readBytes(in);
                final IDtvDecrypter decrypter = DtvDecrypter
                        .getInstance(IEncryptionService.CREDIT_CARD_ENCRYPTOR);
                bytes = decrypter.decrypt(bytes);
                // uncompress to bytes
                bytes = GZipUtils.unzip(bytes);
                final String xml = new String(bytes, "UTF-8");

                // Rebuild the request through the static fromXml factory of its class
                final Class<?> clazz = Class.forName(requestClassName);
                final IXmlSerializable request = IXmlSerializable.class
                        .cast(clazz.getMethod("fromXml", String.class).invoke(null, xml));

                final Element element = new Element(argParent, request, enqueueTime, f,
                        authMthdCode);
                // A loaded element already has its file on disk, so it is marked ready and
                // iterator removal will delete or move the file.
                element.setFileReadyToProcess(true);
                return element;
            } catch (final RuntimeException ex) {
                throw ex;
            } catch (final Exception ex) {
                throw DtvIOException.toIOException(ex);
            } finally {
                in.close();
            }
        }

        /**
         * Builds the file name and writes the file before it creates the element. The element
         * comes back not ready to process, so iterator remove leaves it alone until a caller sets
         * the flag.
         */
        static Element make(final String argAuthMthdCode, final SerializedXmlQueue argParent,
            final IXmlSerializable argRequest)
                throws IOException {
            final long enqueueTime = System.currentTimeMillis();
            // The file name is the enqueue time, a dash, the serializable id and the queue's suffix,
            // e.g. "1700000000000-42.saf".
            final File file = new File(argParent.storageDir_, enqueueTime + "-"
                    + argRequest.getSerializableId() + "." + argParent.suffix_);

            logger_.info("adding queue entry " + file);

            // Serialize the request to XML, then compress and encrypt it
            StringWriter sw = new StringWriter();
            sw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            argRequest.writeXml(new XmlExportWriter(sw, false));
            byte[] bytes = sw.getBuffer().toString().getBytes("UTF-8");
            // Compress first, then encrypt; load reverses this by decrypting and then unzipping.
            bytes = GZipUtils.zip(bytes);
            try {
                bytes = DtvEncrypter.getInstance(IEncryptionService.CREDIT_CARD_ENCRYPTOR)
                        .encrypt(bytes);
            } catch (final Exception ex) {
                throw DtvIOException.toIOException(ex);
            }

            final OutputStream out = FileUtils.getOutputStream(file);
            try {
                // Layout: header line, auth code line, 8-byte enqueue time, length-prefixed loader
                // class name, then length-prefixed payload.
                out.write(StringUtils.getBytes(SAF_VERSION_HEADER + "\r\n"));
                out.write(StringUtils.getBytes(argAuthMthdCode + "\r\n"));
                writeLong(out, enqueueTime);
                writeUTF(out, argRequest.getLoaderClassName());
                writeBytes(out, bytes);
                out.flush();
            } catch (final IOException ex) {
                // If a write fails the stream is closed, the partial file deleted and no element is
                // returned, so store adds nothing.
                out.close();
                file.delete();
                throw ex;
            }
            // On success the stream is closed only after the flush, and the file stays on disk.
            out.close();

            return new Element(argParent, argRequest, enqueueTime, file, argAuthMthdCode);
        }

        private static byte[] readBytes(final InputStream argIn)
                throws IOException {
            // Every byte block is preceded by a 4-byte length, read here before the block itself.
            final int len = readInt(argIn);
            return readBytes(argIn, len);
        }

        private static byte[] readBytes(final InputStream argIn, final int argCount)
                throws IOException {
            // A negative length makes this array creation throw NegativeArraySizeException, which
            // load rethrows as a runtime exception.
            final byte[] bytes = new byte[argCount];
            // Reads until the array is full; end of stream before that throws EOFException.
            new DataInputStream(argIn).readFully(bytes);
            return bytes;
        }

        private static int readInt(final InputStream argIn)
                throws IOException {
            final byte[] bytes = readBytes(argIn, 4);
            // ByteUtils.toInt decodes the four bytes; they must be read with the same byte order
            // that writeInt uses to write them.
            return ByteUtils.toInt(bytes);
        }

        /**
         * Reads one byte at a time up to '\n' and drops every '\r' byte wherever it appears. If
         * the stream ends before a newline, it throws. The collected bytes are decoded as UTF-8.
         */
        private static String readLine(final InputStream argIn)
                throws IOException {
            final ByteArray ba = new ByteArray();
            int b = argIn.read();
            while (true) {
                switch (b) {
                case -1:
                    throw new IOException("unexpected end of stream");
                case '\r':
                    break;
                case '\n':
                    return new String(ba.toArray(), "UTF-8");
                default:
                    ba.append((byte) b);
                }

                b = argIn.read();
            }
        }

        private static long readLong(final InputStream argIn)
                throws IOException {
            final byte[] bytes = readBytes(argIn, 8);
            return ByteUtils.toLong(bytes);
        }

        private static String readUTF(final InputStream argIn)
                throws IOException {
            final int len = readInt(argIn);
            final byte[] bytes = readBytes(argIn, len);
            return new String(bytes, "UTF-8");
        }

        private static void writeBytes(final OutputStream out, final byte[] bytes)
                throws IOException {
            writeInt(out, bytes.length);
            out.write(bytes);
        }

        private static void writeInt(final OutputStream out, final int argValue)
                throws IOException {
            // The int is written as four little-endian bytes, and a long as eight.
            out.write(ByteUtils.toByteArrayLittleEndian(argValue));
        }

        private static void writeLong(final OutputStream out, final long argValue)
                throws IOException {
            out.write(ByteUtils.toByteArrayLittleEndian(argValue));
        }

        private static void writeUTF(final OutputStream out, final String s)
                throws IOException {
            // The prefix is the string's char count, and readUTF reads exactly that many bytes
            // back.
            writeInt(out, s.length());
            out.write(StringUtils.getBytes(s));
        }

        /** Contains a reference to the parent SAF for delegation purposes. */
        private final SerializedXmlQueue parent_;

        /**
         * Milliseconds from System.currentTimeMillis at make time, or the value read back from the
         * file; this is the first sort key.
         */
        final long enqueueTime_;

        final IXmlSerializable request_;

        /**
         * Backing file; the second sort key and the file that iterator remove deletes or moves.
         */
        final File file_;

        final String authMthdCode_;

        /**
         * When a caller sets this, iterator remove moves the file to the error directory instead
         * of deleting it.
         */
        boolean unrecoverableError_;

        /**
         * While this is false, iterator remove does nothing for the element.
         */
        boolean isFileReadyToProcess_;

        private Element(final SerializedXmlQueue argParent, final IXmlSerializable argRequest,
            final long argEnqueueTime, final File argFile, final String argAuthMthdCode) {
            this.authMthdCode_ = argAuthMthdCode;
            this.parent_ = argParent;
            this.request_ = argRequest;
            this.enqueueTime_ = argEnqueueTime;
            this.file_ = argFile;
            isFileReadyToProcess_ = false;
        }

        /**
         * Orders by enqueue time, oldest first, then by file name.
         */
        @Override
        public int compareTo(final Element argOther) {
            // Example: times 999 and 1000 give -1. Equal times of 1000 fall back to comparing the
            // files, so only the same file compares as 0.
            final long thisVal = this.enqueueTime_;
            final long anotherVal = argOther.enqueueTime_;
            return (thisVal < anotherVal ? -1
                    : (thisVal == anotherVal ? file_.compareTo(argOther.file_) : 1));
        }

        public String getAuthMethodCode() {
            return authMthdCode_;
        }

        public String getFileName() {
            return file_.getName();
        }

        public IXmlSerializable getRequest() {
            return request_;
        }

        public boolean isFileReadyToProcess() {
            return isFileReadyToProcess_;
        }

        /*
         * (non-Javadoc)
         * @see java.util.concurrent.locks.Lock#lock()
         */

        @Override
        public void lock() {
            // Every Lock method delegates to the parent, so locking any one element locks the
            // whole queue.
            parent_.lock();
        }

        /*
         * (non-Javadoc)
         * @see java.util.concurrent.locks.Lock#lockInterruptibly()
         */

		@Override
		public void lockInterruptibly() throws InterruptedException {
            parent_.lockInterruptibly();
		}

		/*
		 * (non-Javadoc)
		 * @see java.util.concurrent.locks.Lock#newCondition()
		 */

        @Override
        public Condition newCondition() {
            return parent_.newCondition();
        }

        public void setFileReadyToProcess(final boolean argValue) {
            this.isFileReadyToProcess_ = argValue;
        }

        public void setUnrecoverableError(final boolean argValue) {
            this.unrecoverableError_ = argValue;
        }

        /*
         * (non-Javadoc)
         * @see java.util.concurrent.locks.Lock#tryLock()
         */

        @Override
        public boolean tryLock() {
            return parent_.tryLock();
        }

        /*
         * (non-Javadoc)
         * @see java.util.concurrent.locks.Lock#tryLock(long, java.util.concurrent.TimeUnit)
         */

        @Override
        public boolean tryLock(final long argTime, final TimeUnit argUnit)
                throws InterruptedException {
            return parent_.tryLock(argTime, argUnit);
        }

        /*
         * (non-Javadoc)
         * @see java.util.concurrent.locks.Lock#unlock()
         */

        @Override
        public void unlock() {
            parent_.unlock();
        }

    }

    /**
     * Wraps the sorted set's iterator. next and remove take the queue lock, and current_ remembers
     * the last element returned so remove can handle its file.
     */
    private class SafQueueIterator
            implements Iterator<Element> {

        private final Iterator<Element> proxy_;
        private Element current_;

        SafQueueIterator() {
            proxy_ = queue_.iterator();
        }

        @Override
        public boolean hasNext() {
            return proxy_.hasNext();
        }

        @Override
        public Element next() {
            lock();
            try {
                current_ = proxy_.next();
                return current_;
            } finally {
                unlock();
            }
        }

        @Override
        public void remove() {
            // A not-ready element stays both in the set and on disk, and the call returns without
            // error.
            if (!current_.isFileReadyToProcess_) {
                return;
            }

            lock();
            try {
                if (current_.unrecoverableError_) {
                    // Files with an unrecoverable error are kept for inspection rather than
                    // deleted.
                    moveToErrorDir(current_.file_);
                } else if (!current_.file_.delete()) {
                    logger_.warn("file not deleted:'" + current_.file_ + "'");
                } else {
                    logger_.info("file deleted:'" + current_.file_ + "'");
                }

                // The element leaves the set once its file has been handled, even if deleting the
                // file failed.
                proxy_.remove();
            } finally {
                unlock();
            }
        }

    }

    /**
     * This code is written into every file this queue stores; at load time it selects which files
     * on disk belong to this queue.
     */
    private final String authMthdCode_;

    private final String suffix_;

    /**
     * Directory of the queue files; make builds its file names under it.
     */
    final File storageDir_;

    final SortedSet<Element> queue_;

    private final Lock lock_;

    public SerializedXmlQueue(final String argAuthMthdCode, final File argStorageDirectory, final String argSuffix)
            throws IOException {
        super();
        this.authMthdCode_ = argAuthMthdCode;
        lock_ = new ReentrantLock();
        // The TreeSet is wrapped together with lock_, so the set and the Lock methods of this
        // class share one lock.
        queue_ = DtvSynchronizedCollections.synchronizedSortedSet(new TreeSet<Element>(), lock_);
        storageDir_ = argStorageDirectory;
        suffix_ = argSuffix;

        // The directory must already exist and be writable; the constructor never creates it.
        if (!storageDir_.exists()) {
            throw new FileNotFoundException(
                    "storage directory '" + argStorageDirectory + "' does not exist");
        }
        if (!storageDir_.isDirectory()) {
            throw new IOException("'" + argStorageDirectory + "' is not a directory");
        }
        if (!storageDir_.canWrite()) {
            throw new IOException("'" + argStorageDirectory + "' is not writable");
        }

        // Only names ending in "." plus the suffix are read. Files with a different auth code are
        // left on disk but not queued. Files that fail to load are moved to the error directory.
        for (final File f : storageDir_
                .listFiles((FilenameFilter) EndsWithFileFilter.make("." + suffix_))) {
            try {
                final Element element = Element.load(this, f);

                if (argAuthMthdCode.equals(element.getAuthMethodCode())) {
                    queue_.add(element);
                }
            } catch (final Exception ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
                moveToErrorDir(f);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see java.util.AbstractCollection#iterator()
     */

    @Override
    public Iterator<Element> iterator() {
        return new SafQueueIterator();
    }

    /*
     * (non-Javadoc)
     * @see java.util.concurrent.locks.Lock#lock()
     */

    @Override
    public void lock() {
        lock_.lock();
    }

    /*
     * (non-Javadoc)
     * @see java.util.concurrent.locks.Lock#lockInterruptibly()
     */

    @Override
    public void lockInterruptibly()
    		throws InterruptedException {
    	lock_.lockInterruptibly();
    }

    /*
     * (non-Javadoc)
     * @see java.util.concurrent.locks.Lock#newCondition()
     */

    @Override
    public Condition newCondition() {
        return lock_.newCondition();
    }

    @Override
    public int size() {
        // Counts only the elements in memory, not every file in the directory.
        return queue_.size();
    }

    public void store(final IXmlSerializable argRequest)
            throws IOException {
        // The lock is held while the file is written and the element added, so other lock holders
        // never see the file and the set out of step. If make throws, nothing is added.
        lock();
        try {
            queue_.add(Element.make(authMthdCode_, this, argRequest));
        } finally {
            unlock();
        }
    }

    /*
     * (non-Javadoc)
     * @see java.util.concurrent.locks.Lock#tryLock()
     */

    @Override
    public boolean tryLock() {
        return lock_.tryLock();
    }

    /*
     * (non-Javadoc)
     * @see java.util.concurrent.locks.Lock#tryLock(long, java.util.concurrent.TimeUnit)
     */

    @Override
    public boolean tryLock(final long argTime, final TimeUnit argUnit)
            throws InterruptedException {
        return lock_.tryLock(argTime, argUnit);
    }

    /*
     * (non-Javadoc)
     * @see java.util.concurrent.locks.Lock#unlock()
     */

    @Override
    public void unlock() {
        lock_.unlock();
    }

    /**
     * Creates the "error" subdirectory next to the file if it is missing and moves the file there
     * under the same name. If the move fails, it logs a warning and leaves the file where it was.
     */
    void moveToErrorDir(final File f) {
        final File errorDir = new File(f.getParent(), ERROR_DIR);
        errorDir.mkdir();
        final File errorFile = new File(errorDir, f.getName());
        if (!f.renameTo(errorFile)) {
            logger_
                    .warn("unable to move file with unrecoverable error:'" + f + "'");
        }
    }

}
