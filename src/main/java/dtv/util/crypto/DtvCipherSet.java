package dtv.util.crypto;

import dtv.util.ByteArrayReader;
import dtv.util.ByteUtils;
import dtv.util.ClassPathUtils;
import dtv.util.DateUtils;
import dtv.util.FileUtils;
import dtv.util.INameFilter;
import dtv.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * Wrapper for Cipher. Supports fine grained cipher lifecycle.
 */
public final class DtvCipherSet {
	private static final Logger logger_ = Logger.getLogger(DtvCipherSet.class);

	private static final int ALLOW_EXPIRED = 1;
	private static final int ALLOW_NOT_EFFECTIVE = 2;
	private static final int ALLOW_FAILOVER = 4;

	private final Element[] contents_;
	private final int usableCount_;
	
	private final int mode_;
	private final CipherHealth health_;
	
	/**
	 * Factory method. Loads a cipher set from the given key store, or from the default location if none is given.
	 * @param mode Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
	 */
	static DtvCipherSet loadStoredCiphers (final SecretKeyCipherManager argMgr, final String argCustomerId, final String argKeyStore, final String argStoredCipherName, final int mode) {
		final CipherFile[] ciphers = getEncryptedCiphers (argMgr, argKeyStore, argStoredCipherName);
		return loadCiphers (ciphers, argCustomerId, argStoredCipherName, mode);
	}
	
	/**
	 * Loads a cipher set from the cipher files in the given directory.
	 */
	static DtvCipherSet loadStoredCiphers (final String argCustomerId, final File argKeyStore, final String argStoredCipherName, final int argMode) {
		final CipherFile[] ciphers = getEncryptedCiphers (argKeyStore, argStoredCipherName);
		return loadCiphers (ciphers, argCustomerId, argStoredCipherName, argMode);
	}

	static Element make (final String argCustomerId, final CipherFile argCipherFile, final String argStoredCipherName, final int mode) throws SecretKeyCipherStoreException {
		try {
			int version;
			String payload;

			// all versions of encryption encode a string. Decrypt and decide how to handle it.
			if (argCipherFile.contents_.startsWith ("*v3")) {
				version = 3;
				final String validStart = "*v3." + argCustomerId + ".";
	
				if (!argCipherFile.contents_.startsWith (validStart)) {
					throw new SecretKeyCipherStoreException (argCipherFile.source_ + " is corrupt or has been tampered with");
				}
				
				payload = argCipherFile.contents_.substring (validStart.length ());
			} else if (argCipherFile.contents_.startsWith ("*v2")) {
				version = 2;
				// Strips the 3-character "*v2" marker, e.g. "*v2xyz" leaves "xyz".
				payload = argCipherFile.contents_.substring (1 + "v2".length ());
			} else {
				version = 1;
				payload = argCipherFile.contents_;
			}

			final byte[] decrypted = SecretKeyCipherManager.decrypt (version, argCustomerId, payload);
			final ByteArrayReader reader = new ByteArrayReader (decrypted);
			
			// Version 3 payloads carry a checksum and dates ahead of the name. v1 and v2 payloads
			// start with the name.
			if (version > 2) {
				return makeElementV3 (argCipherFile.source_, reader, argStoredCipherName, mode);
			}
			return makeElementV1 (argCipherFile.source_, version, reader, argStoredCipherName, mode);
		} catch (final Throwable ex) {
			if (ex instanceof SecretKeyCipherStoreException) {
				throw (SecretKeyCipherStoreException)ex;
			}
			throw new SecretKeyCipherStoreException (ex);
		}
	}

	private static Cipher constructCipher (final int mode, final String algorithm, final byte[] keyData, final byte[] iv) 
		throws GeneralSecurityException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
		
		final SecretKey key;

		// Only the exact names "DES" and "DESede" go to instantiateDesKey. Any other string,
		// including a transformation such as "AES/CBC/PKCS5Padding", builds the key from its part
		// before the first '/', here "AES".
		if (!algorithm.equals ("DES") && !algorithm.equals ("DESede")) {
			// From Cipher API docs:
			// Valid algorithms: AES, ARCFOUR, Blowfish, DES, DESede, ...
			// DES and DESede keys are built separately instead of through new SecretKeySpec.
			key = new SecretKeySpec (keyData, algorithm.split ("/")[0]);
		} else {	
			key = SecretKeyCipherManager.instantiateDesKey (algorithm, keyData);
		}				
				
		final Cipher c = Cipher.getInstance (algorithm);
		
		// An empty IV means the cipher is initialised without parameters, as for ECB.
		if (iv.length == 0) {
			c.init (mode, key);
		} else {
			c.init (mode, key, new IvParameterSpec (iv));
		}
		return c;
	}
	
	private static CipherHealth evaluateHealth (final Element[] argElements, final Date today) {
		// these should be grouped (effectively on order by) couple things:
		// 1) don't use a key that's not effective yet.
		// 2) don't use a key that's expired.
		// 3) do use a key whose effective date has passed and has not expired, if there is one available.
		// 4) do use the failover key if there are no better ones available and if there is no default key file (encrypted with the 'null' key)
		
		final Element e = getBestElement (0, argElements, today);
		if (e == null) {
			return CipherHealth.NONE;
		}
		
		// Named instances are compared by identity. Their getDate() is null, so they must be
		// handled before the date checks below.
		if (e.effectiveDate_ == CipherDate.FAILOVER_INSTANCE) {
			return CipherHealth.FAILOVER;
		}
		
		if (e.effectiveDate_ == CipherDate.NULL_INSTANCE) {
			return CipherHealth.DEFAULT_KEY;
		}

		if (e.effectiveDate_ == CipherDate.UNKNOWN || e.effectiveDate_.getDate () == null) {
			return CipherHealth.NONE;
		}

		if (today.before (e.effectiveDate_.getDate ())) {
			// from now (today) until e.effectiveDate we have no cipher, report that we are not yet effective but note that we will become effective.
			return CipherHealth.NOT_YET_EFFECTIVE;
		}
				
		if (e.expirationDate_ != null && today.after (e.expirationDate_)) {
			return CipherHealth.EXPIRED;
		}
		
		return CipherHealth.GOOD;
	}

	/**
	 * Returns the first suitable element in argElements starting at argStart, relaxing the selection rules step by step.
	 */
	private static Element getBestElement (final int argStart, final Element[] elements, final Date today) {
		// The constructor's array is never empty, so after the final fallback this returns some
		// element. That element can be an error element when no failover was built, which
		// evaluateHealth reports as NONE.
		if (elements.length == 0) {
			return null;
		}
		
		// selection order:
		// 1) an effective, unexpired, non-failover key
		// 2) a key whose effective date has not yet arrived
		// 3) an expired key
		// 4) the failover key
		
		Element found = getBestElement (argStart, elements, today, 0);
		if (found != null) {
			return found;
		}

		found = getBestElement (argStart, elements, today, ALLOW_NOT_EFFECTIVE);
		if (found != null) {
			return found;
		}
		
		found = getBestElement (argStart, elements, today, ALLOW_EXPIRED);
		if (found != null) {
			return found;
		}
		
		found = getBestElement (argStart, elements, today, ALLOW_FAILOVER);
		if (found != null) {
			return found;
		}
		
		// nothing matched; fall back to the first element.
		return elements [0];
	}

	/**
	 * Returns the best element in argElements.  The order (priority) in which individual key elements are selected depends on whether they are effective, expired, or whether is it the failover key.
	 * The effective date of the current selection controls health status reporting and how the cipher behaves
	 */
	private static Element getBestElement (final int argStart, final Element[] elements, final Date today, final int argAllowances) {		
		// Each pass relaxes one rule only, so a key that is both expired and not yet effective is
		// never returned here. UNKNOWN error elements are skipped in every pass.
		for (int i = argStart; i < elements.length; i++) {
			final Element e = elements [i];
			
			if (!((argAllowances & ALLOW_EXPIRED) == ALLOW_EXPIRED) && isExpired (e, today)) {
				continue;
			}

			if (!((argAllowances & ALLOW_NOT_EFFECTIVE) == ALLOW_NOT_EFFECTIVE) && !isEffective (e, today)) {
				continue;
			}
			
			if (e.effectiveDate_ == CipherDate.FAILOVER_INSTANCE && !((argAllowances & ALLOW_FAILOVER) == ALLOW_FAILOVER)) {
				continue;
			}
			
			if (e.effectiveDate_ == CipherDate.UNKNOWN) {
				continue;
			}

			if (e.effectiveDate_ == CipherDate.NULL_INSTANCE || e.effectiveDate_ == CipherDate.FAILOVER_INSTANCE || e.effectiveDate_.getDate () != null) {
				return e;
			}
			
			// not sure how we could get here, but better not to use this one.
			logger_.warn ("not sure how we could get here, but better not to use this one: " + e);
		}
		return null;
	}

	private static CipherFile[] getEncryptedCiphers (final File argKeyStore, final String argStoredCipherName) {		
		final Set <CipherFile> ciphers = new HashSet <CipherFile> ();
		final CipherFileFilter filter = new CipherFileFilter (argStoredCipherName);
		final File[] files = argKeyStore.isDirectory () ? argKeyStore.listFiles (filter) : new File [0];
		
		for (final File file : files) {
			try {
				ciphers.add (new CipherFile (FileUtils.loadFile (file), file.getAbsolutePath ()));
			} catch (final Exception ex) {
				logger_.error ("CAUGHT EXCEPTION with " + file, ex);
			}
		}		
		return ciphers.toArray (new CipherFile [ciphers.size ()]);
	}

	/**
	 * Collects .cip files listed in the key store manifest or, without a manifest, from the key store directory and the classpath.
	 * argStoredCipherName is used as a filename filter.
	 * @return all encrypted ciphers at the location specified by argKeyStore, bearing a filename that matches the pattern *argStoredCipherName.*.cip.
	 * The matching is not anchored at the start, so files like XyZloginfo.abc.cip would match. 
	 */
	private static CipherFile[] getEncryptedCiphers (final SecretKeyCipherManager argMgr, String argKeyStore, final String argStoredCipherName) {
		if (argKeyStore == null) {
			argKeyStore = SecretKeyCipherManager.getKeyStoreLocation ();
		}
		try {
			// When the manifest exists it is the only source. The directory and the classpath are
			// searched only when it is missing.
			return loadCiphersFromManifest (argKeyStore, argStoredCipherName);
		} catch (final FileNotFoundException fnfex) {
			// no manifest.
		}
			// CipherFile does not override equals, so these sets keep every instance. The same
			// file found on disk and on the classpath yields two elements with different sources.
			final Set <CipherFile> ciphers = new HashSet <CipherFile> ();
		final CipherFileFilter filter = new CipherFileFilter (argStoredCipherName);		
		
		final File dir = argMgr.getKeyStoreDir (argKeyStore);
		if (dir.exists ()) {
			final File[] files = dir.listFiles (filter);
			for (final File file : files) {
				try {
					ciphers.add (new CipherFile (FileUtils.loadFile (file), file.getAbsolutePath ()));
				} catch (final Exception ex) {
					logger_.error ("CAUGHT EXCEPTION with " + file, ex);
				}
			}
		}

		final URL[] urls = ClassPathUtils.getPackageContents (filter, argKeyStore);
		for (final URL url : urls) {
			try {
				final InputStream stream = url.openStream ();
				// Decoded with the platform default charset.
				final String content = new String (ByteUtils.getBytes (stream));
				ciphers.add (new CipherFile (content, url.toExternalForm ()));
			} catch (final Exception ex) {
				logger_.error ("CAUGHT EXCEPTION with " + url, ex);
			}
		}
		return ciphers.toArray (new CipherFile [ciphers.size ()]);
	}

	private static Date getToday () {
		// Time of day is cleared so that effective and expiration checks work on whole days.
		return DateUtils.clearTime (DateUtils.getNewDate ());
	}

	private static final boolean isEffective (final Element argElement, final Date today) {
		// Named instances (date int below 1) have no Date and count as always effective. The short
		// circuit keeps their null getDate() from reaching before().
		return argElement.effectiveDate_.dateInt_ < 1 || (!today.before (argElement.effectiveDate_.getDate ()));
	}

	/**
	 * Comparison is by whole days because both sides have their time cleared. after() is strict,
	 * so a key is still usable on its expiration day. Error elements carry a far-past date and
	 * always count as expired.
	 */
	private static final boolean isExpired (final Element argElement, final Date today) {
		// elements without an expiration date never expire.
		return argElement.expirationDate_ != null && today.after (argElement.expirationDate_);
	}

	/**
	 * Builds a cipher set from the given cipher files.
	 * argMode is passed in mainly so that the cipher type to construct (encrypt/decrypt) can be determined there.
	 */
	private static DtvCipherSet loadCiphers (final CipherFile[] ciphers, final String argCustomerId, final String argStoredCipherName, final int argMode) {
		final SortedSet <Element> cipherElements = new TreeSet <Element> ();
		
		// always add a failover key derived from the customer id and cipher name.
		try {
			cipherElements.add (makeFailover (argCustomerId, argStoredCipherName, argMode));
		} catch (final Exception ex) {
			logger_.fatal ("CAUGHT EXCEPTION", ex);
		}

		for (final CipherFile cf : ciphers) {
			try {
				final Element el = make (argCustomerId, cf, argStoredCipherName, argMode);
				if (el != null) {
					cipherElements.add (el);
				}
			} catch (final Exception ex) {
				logger_.error ("CAUGHT EXCEPTION with " + cf.source_, ex);
				try {
					String msg = ex.getMessage ();
					Throwable e = ex.getCause ();
					// Walks the cause chain for the first non-null message so the error element
					// names the underlying failure.
					while (msg == null && e != null) {
						msg = e.getMessage ();
						e = e.getCause ();
					}
					// Error elements stay in the set so getElements() still lists files that
					// failed. getUsableCount() excludes them.
					cipherElements.add (Element.forError (cf.source_ + " " + StringUtils.nonNull (msg)));
				} catch (final Throwable ex2) {
					logger_.error ("CAUGHT EXCEPTION", ex2);
				}
			}
		}
		return new DtvCipherSet (cipherElements.toArray (new Element [cipherElements.size ()]), argMode);
	}

	private static final CipherFile[] loadCiphersFromManifest (final String argKeyStore, final String argStoredCipherName) throws FileNotFoundException {
		final Set <CipherFile> ciphers = new HashSet <CipherFile> ();		
		// Entries resolve as resources under the key store, e.g. store "keys" and entry
		// "abc.1.cip" load "keys/abc.1.cip".
		final BufferedReader reader = new BufferedReader (FileUtils.getResourceReader (argKeyStore + "/ciphers.txt"));
		try {
			String line;
			while ((line = reader.readLine ()) != null) {
				line = line.trim ();
				
				// Manifest entries match only by leading name, unlike CipherFileFilter, and need
				// no ".cip" suffix.
				if (line.length () != 0 && line.startsWith (argStoredCipherName)) {
					final String name = argKeyStore + "/" + line;
					try {
						ciphers.add (new CipherFile (FileUtils.loadResource (name), name));
					} catch (final Exception ex) {
						logger_.error ("CAUGHT EXCEPTION with " + name, ex);
					}
				}
			}
		} catch (final IOException ex) {
			logger_.error ("CAUGHT EXCEPTION", ex);
		} finally {
			try {
				reader.close ();
			} catch (final IOException ex) {
				logger_.error ("CAUGHT EXCEPTION", ex);
			}
		}
		return ciphers.toArray (new CipherFile [ciphers.size ()]);
	}
	
	private static Element makeElementV1 (final String argSource, final int argVersion, final ByteArrayReader argReader, final String argStoredCipherName, final int mode)
		throws SecretKeyCipherStoreException, IndexOutOfBoundsException, UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, GeneralSecurityException {
		// Used for both v1 and v2 payloads, which share this layout and carry no checksum.
		final String name = argReader.readString ("US-ASCII");
		// The decrypted name must equal the requested cipher name. A file holding another cipher's
		// key fails here even if its file name passed the filter.
		if (!name.equals (argStoredCipherName)) {
			throw new SecretKeyCipherStoreException ("name mismatch");
		}
		final String algorithm = argReader.readString ("US-ASCII");
		final byte[] keyData = argReader.readByteArray ();
		SecretKeyCipherManager.dumpByteArray ("keyData", keyData);
		final byte[] iv = argReader.readByteArray ();
		SecretKeyCipherManager.dumpByteArray ("iv", iv);
		final Cipher c = constructCipher (mode, algorithm, keyData, iv);
		
		// v1 ciphers carry no dates: they are always effective and never expire.
		return Element.make (argSource, argVersion, CipherDate.NULL_INSTANCE, DateUtils.getFarFutureDate (), c, keyData.length * Byte.SIZE);
	}

	private static Element makeElementV3 (final String argSource, final ByteArrayReader argReader, final String argStoredCipherName, final int mode) 
		throws IndexOutOfBoundsException, UnsupportedEncodingException, SecretKeyCipherStoreException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, GeneralSecurityException {
		
		// Field order must match the writer: checksum, effective date, expiration date, name,
		// algorithm, key, IV.
		final int checksum = argReader.readInt ();
		final int effectiveDateInt = argReader.readInt ();
		final CipherDate effectiveDate = CipherDate.forDateInt (effectiveDateInt);
		final int expirationDateInt = argReader.readInt ();
		Date expirationDate = DateUtils.dateInt2Date (expirationDateInt);

		// Expiration is cut to a whole day to match getToday(). When the date int yields no date,
		// the far-future date is used instead.
		if (expirationDate != null) {
			expirationDate = DateUtils.clearTime (expirationDate);
		} else {
			expirationDate = DateUtils.getFarFutureDate ();
		}

		final String name = argReader.readString ("US-ASCII");
		
		if (!name.equals (argStoredCipherName)) {
			throw new SecretKeyCipherStoreException ("name mismatch");
		}
		final String algorithm = argReader.readString ("US-ASCII");
		final byte[] keyData = argReader.readByteArray ();
		SecretKeyCipherManager.dumpByteArray ("keyData", keyData);

		// The checksum covers only the key bytes and is checked before any cipher is built.
		if (checksum != SecretKeyCipherManager.calcChecksum (keyData)) {
			throw new SecretKeyCipherStoreException ("bad checksum");
		}
		
		final byte[] iv = argReader.readByteArray ();
		SecretKeyCipherManager.dumpByteArray ("iv", iv);

		final Cipher c = constructCipher (mode, algorithm, keyData, iv);
		
		return Element.make (argSource, 3, effectiveDate, expirationDate, c, keyData.length * Byte.SIZE);
	}
	
	private static Element makeFailover (final String argCustomerId, final String argStoredCipherName, final int mode) throws SecretKeyCipherStoreException {
		try {
			// PKCS5Padding - the final block is padded as specified in the PKCS5 spec.
			final Cipher c = Cipher.getInstance ("AES/ECB/PKCS5Padding");
			final byte[] keyData = ByteUtils.random (argCustomerId + "." + argStoredCipherName + ".failover");
			SecretKeyCipherManager.dumpByteArray ("keyData", keyData);
			c.init (mode, new SecretKeySpec (keyData, "AES"));
			// Version 4 makes encrypt prefix the '>>>0' header with the failover date int -4.
			return Element.make ("FAILOVER", 4, CipherDate.FAILOVER_INSTANCE, DateUtils.getFarFutureDate (), c, keyData.length * Byte.SIZE);
		} catch (final Throwable ex) {
			throw new SecretKeyCipherStoreException (ex);
		}
	}

	private DtvCipherSet (final Element[] argElements, final int mode) {
		// loadCiphers always tries to add a failover and one error element per failed file. So
		// this only fires when the failover failed and no cipher file was found at all.
		if (argElements.length == 0) {
			throw new IllegalArgumentException ("no ciphers");
		}

		contents_ = argElements;
		mode_ = mode;
		// Health is computed once, for the construction day, and is not refreshed. encrypt selects
		// the key for the current day on every call.
		health_ = evaluateHealth (argElements, getToday ());

		// usable elements are those that are not "error" elements.
		int count = contents_.length;
		for (final Element e : argElements) {
			if (e.effectiveDate_ == CipherDate.UNKNOWN) {
				--count;
			}
		}
		usableCount_ = count;
	}

	/**
	 * Finishes a multi-part encryption or decryption operation
	 */
	public byte[] doFinal (final byte[] argBytes) 
		throws IllegalStateException, IllegalBlockSizeException, BadPaddingException, SecretKeyCipherStoreException {
		return doFinal (argBytes, 0, argBytes.length);
	}

	/** 
	 * Finishes a multi-part encryption or decryption operation
	 */
	public byte[] doFinal (final byte[] argBytes, final int start, final int length) 
		throws IllegalStateException, IllegalBlockSizeException, BadPaddingException, SecretKeyCipherStoreException {
		// Any mode other than DECRYPT_MODE encrypts, starting the key search at the first element.
		if (mode_ == Cipher.DECRYPT_MODE) {
			return decrypt (argBytes, start, length);
		}
		return encrypt (0, argBytes, start, length);
	}

	public CipherHealth getCipherHealth () {
		return health_;
	}

	public Element[] getElements () {
		return contents_;
	}

	byte[] encrypt (final int argIndex, final byte[] argPlainText, final int start, final int len) throws SecretKeyCipherStoreException, IllegalStateException, IllegalBlockSizeException, BadPaddingException {
		final Date today = getToday ();
		final Element e = getBestElement (argIndex, getElements (), today);
		
		if (e == null) {
			throw new SecretKeyCipherStoreException ("no cipher for effective date " + DateUtils.format (today));
		}

		final byte[] bytes = e.cipher_.doFinal (argPlainText, start, len);

		// Only v3 keys and the failover (version 4) get a header. v1 and v2 output stays raw so
		// the headerless path in decrypt can still read it.
		if (e.version_ < 3) {
			return bytes;
		}

		// add header. Rather than constructing pieces and combining it, just allocate exactly what we need.
		final byte[] results = new byte [bytes.length + 8];
		
		// 3 leading '>' followed by version '0'.
		results [0] = '>';
		results [1] = '>';
		results [2] = '>';
		results [3] = '0';
		
		// The failover writes -4 here, which decrypt maps back to FAILOVER_INSTANCE.
		final int effectiveDateInt = e.getEffectiveDateInt ();
		final byte[] effectiveDateBytes = ByteUtils.toByteArray (effectiveDateInt);
		
		// intValue effective date.
		System.arraycopy (effectiveDateBytes, 0, results, 4, 4);
		System.arraycopy (bytes, 0, results, 8, bytes.length);
		
		return results;
	}

	int getUsableCount () {
		return usableCount_;
	}
	
	/**
	 * DECRYPT. Leading '>>>0' followed by intValue which identifies which Cipher to use (identified by effective date)
	 */
	private byte[] decrypt (final byte[] argEncrypted, int start, int len) throws IllegalStateException, IllegalBlockSizeException, BadPaddingException, SecretKeyCipherStoreException {
		final int dateInt;
		// Input without the '>>>' marker is taken as headerless output of a v1 or v2 key and is
		// looked up under date int 0, the value of CipherDate.NULL_INSTANCE.
		if (argEncrypted.length <= 3 || argEncrypted [start] != '>' || argEncrypted [start + 1] != '>' || argEncrypted [start + 2] != '>') {
			dateInt = 0;
		} else if (argEncrypted [start + 3] != '0') {
			throw new SecretKeyCipherStoreException ("unexpected version " + argEncrypted [start + 3]);
		} else {
			// The header is 8 bytes: the marker '>>>0' and a 4-byte date int. So 40 bytes at start
			// 0 leave 32 bytes of ciphertext from offset 8.
			start += 4;
			dateInt = ByteUtils.toInt (argEncrypted, start);
			start += 4; 
			len -= 8;
		}

		// contents_ is sorted newest date first, so when several elements share a date int the
		// first one in that order decrypts.
		for (final Element e : contents_) {
			if (dateInt == e.effectiveDate_.dateInt_) {
				return e.getCipher ().doFinal (argEncrypted, start, len);
			}
		}
		throw new SecretKeyCipherStoreException ("no cipher for effective date " + CipherDate.forDateInt (dateInt));
	}

	/**
	 * Cipher date can be one of these things:
	 * a) date
	 * b) NULL - the key comes from a cipher file that carries no dates.
	 * c) FAILOVER - this element is the 'last ditch failover' key.
	 * d) UNKNOWN - this element marks a cipher file that could not be loaded.
	 */
	static class CipherDate implements Comparable <CipherDate> {
		private final Date date_;
		final String name_;

		final int dateInt_;
		static final CipherDate NULL_INSTANCE = new CipherDate (null, "NULL_INSTANCE", 0);
		static final CipherDate FAILOVER_INSTANCE = new CipherDate (null, "FAILOVER_INSTANCE", -4);
		static final CipherDate UNKNOWN = new CipherDate (null, "UNKNOWN", -1);

		static CipherDate forDateInt (final int argDateInt) {
			// Only -4 maps to the failover. Every other value below 1, including -1, maps to
			// NULL_INSTANCE, never to UNKNOWN.
			if (argDateInt == -4) {
				return FAILOVER_INSTANCE;
			}
			
			if (argDateInt > 0) {
				return new CipherDate (DateUtils.clearTime (DateUtils.dateInt2Date (argDateInt)), null, argDateInt);
			}
			return NULL_INSTANCE;
		}

		private CipherDate (final Date argDate, final String argName, final int argDateInt) {
			date_ = argDate;
			name_ = argName;
			dateInt_ = argDateInt;
		}

		@Override
		public int compareTo (final CipherDate other) {
			// newest date first
			final Integer thisValue = new Integer (this.dateInt_);
			final Integer otherValue = new Integer (other.dateInt_);
			return -thisValue.compareTo (otherValue);
		}

		/**
		 * @return true if both are the same date or if both are the same instance.
		 */
		@Override
		public boolean equals (final Object argObj) {
			if (!(argObj instanceof CipherDate)) {
				return false;
			}
			
			// Dated instances compare by date; named instances are equal only to themselves.
			if (date_ != null && ((CipherDate)argObj).date_ != null) {
				return date_.equals (((CipherDate)argObj).date_);
			}
			return this == argObj; 
		}

		@Override
		public String toString () {
			if (date_ == null) {
				return name_;
			}
			return DateUtils.format (date_);
		}

		/**
		 * @return the date field or null if this instance is one of the named instances
		 */
		Date getDate () {
			return date_;
		}
	}

	static class CipherFile {
		final String contents_;
		final String source_;

		CipherFile (final String argContents, final String argSource) {
			// Contents starting with "java" are refused. The loaders catch the exception, log it
			// and skip the file.
			if (argContents.startsWith ("java")) {
				throw new IllegalArgumentException ();
			}
			contents_ = argContents;
			source_ = argSource;
		}
	}

	static class CipherFileFilter implements FileFilter, INameFilter {
		private final String cipherName_;

		CipherFileFilter (final String argCipherName) {
			cipherName_ = argCipherName;
		}

		@Override
		public boolean accept (final File argPathname) {
			return accept (argPathname.getName ());
		}

		@Override
		public boolean accept (final String argName) {
			if (!argName.endsWith (".cip")) {
				return false;
			}
			
			// The name must be followed by '.', so "abc" matches "abc.1.cip" but not "abcd.1.cip".
			if (argName.indexOf (cipherName_ + ".") < 0) {
				return false;
			}
			
			return true;
		}
	}

	public static class Element implements Comparable <Element> {
		final int version_;
		final CipherDate effectiveDate_;
		final Date expirationDate_;
		final Cipher cipher_;
		final String source_;
		final int keySize_;

		static Element forError (final String argSource) {
			return new Element (argSource);
		}

		static Element make (final String argSource, final int argVersion, final CipherDate argEffectiveDate, final Date argExpirationDate, final Cipher argCipher, final int argKeysize) {
			return new Element (argSource, argVersion, argEffectiveDate, argExpirationDate, argCipher, argKeysize, null);
		}
		
		/** error instance. */
		private Element (final String argSource) {
			source_ = argSource;
			version_ = 0;
			effectiveDate_ = CipherDate.UNKNOWN;
			// A far-past expiration makes the error element count as expired. Version 0 marks it
			// as an error in toString.
			expirationDate_ = DateUtils.getFarPastDate ();
			cipher_ = null;
			keySize_ = 0;
		}

		private Element (final String argSource, final int argVersion, final CipherDate argEffectiveDate, final Date argExpirationDate, final Cipher argCipher, final int argKeysize, final Object unused) {
			source_ = argSource;
			version_ = argVersion;
			
			// Selection and decrypt read the effective date of every element directly, so it may
			// not be null.
			if (argEffectiveDate == null) {
				throw new NullPointerException ("null effective date not allowed");
			}
			effectiveDate_ = argEffectiveDate;
			expirationDate_ = argExpirationDate;
			cipher_ = argCipher;
			keySize_ = argKeysize;
		}
		
		@Override
		public int compareTo (final Element other) {
			// elements of the same date (error elements all share the UNKNOWN date) are ordered by their source so that each is kept.
			final int byDate = effectiveDate_.compareTo (other.effectiveDate_);
			return byDate != 0 ? byDate : source_.compareTo (other.source_);
		}

		public Cipher getCipher () {
			return cipher_;
		}
		
		public Date getEffectiveDate () {
			return effectiveDate_.getDate ();
		}

		public int getEffectiveDateInt () {
			return effectiveDate_.dateInt_;
		}

		public Date getExpirationDate () {
			return expirationDate_;
		}

		public int getKeySize () {
			return keySize_;
		}
		
		@Override
		public String toString () {
			if (version_ == 0) {
				return "ERROR: " + getSource ();
			}
			
			final StringBuilder sb = new StringBuilder ();
			sb.append ('v').append (version_);

			sb.append (" eff:").append (effectiveDate_);
			sb.append (" exp:").append (expirationDate_ == null ? "none" : DateUtils.format (expirationDate_));
			sb.append (" alg:").append (cipher_.getAlgorithm ());
			sb.append (" keysize:").append (keySize_);
			sb.append (" (").append (getSource ()).append (')');
			return sb.toString ();			
		}

		private String getSource () {
			return source_;
		}
	}	
}
