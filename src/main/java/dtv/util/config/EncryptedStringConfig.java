/*
 * Stores a configuration string as a cipher name plus encrypted text, decrypting it on first use
 * and caching the plain text. Config loading passes the cipher and the encrypted text through
 * setConfigObject, while setValue ignores plain values. getConfigValue writes both back as Cipher
 * and Value child elements, which setConfigObject reads again. toString, getString and hashCode
 * all go through the same lazy decryption. The main method encrypts text given on the command
 * line; with no arguments it opens a Swing panel that encrypts using a customer seed, keystore
 * directory and cipher typed in by the user.
 */
package dtv.util.config;

import dtv.util.ObjectUtils;
import dtv.util.StringUtils;
import dtv.util.crypto.DtvDecrypter;
import dtv.util.crypto.DtvEncrypter;
import dtv.util.crypto.SecretKeyCipherManager;
import dtv.util.crypto.SecretKeyCipherStoreException;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * EncryptedStringConfig defines a string configuration value that is stored in encrypted form in
 * config files. As such this object has 2 parts. The two parts are the cipher, which is the named
 * cipher variant to use for decrypting the value, along with the encrypted value itself. The
 * unencrypted value may optionally be supplied through fromPlainText in order to avoid decrypting
 * it later.
 */
public class EncryptedStringConfig
  extends StringConfig {

  /**
   * Serial version UID
   */
  private static final long serialVersionUID = 1L;

  /**
   * Logger for this class.
   */
  private static final Logger logger_ = Logger.getLogger(EncryptedStringConfig.class);

  /**
   * Encrypts with the cipher named by DEFAULT_CIPHER, which is "config".
   */
  public static String encrypt(String argValue)
      throws SecretKeyCipherStoreException {
    return encrypt(argValue, DEFAULT_CIPHER);
  }

  /**
   * Looks up the encrypter for the named cipher and returns the encrypted text; trouble reaching
   * the cipher store surfaces as SecretKeyCipherStoreException.
   */
  public static String encrypt(String argValue, String argCipher)
      throws SecretKeyCipherStoreException {
    return DtvEncrypter.getInstance(argCipher).encrypt(argValue);
  }

  public static EncryptedStringConfig fromPlainText(String argPlainText, String argCipher)
      throws SecretKeyCipherStoreException {
    // Builds an instance whose plain text is already cached, so toString returns it without
    // decrypting, while the encrypted copy lets getConfigValue write the stored form.
    EncryptedStringConfig esc = new EncryptedStringConfig();
    esc.cipher_ = argCipher;
    esc.encryptedValue_ = encrypt(argPlainText, argCipher);
    esc.plainTextValue_ = argPlainText;
    return esc;
  }

  /**
   * Facilitates command line encryption capabilities for this class.
   */
  public static void main(String[] args)
      throws IOException {
    // System properties are loaded before any encryption, so the cipher and keystore lookups can
    // see them; for example, the panel reads the keystore directory from a system property.
    new SystemPropertiesLoader().loadSystemProperties();

    if (args.length == 0) {
      showGUI();
    } else {
      String cipher = DEFAULT_CIPHER;

      int index = 0;
      // Only the first argument is checked for -c; the argument after it names the cipher and all
      // the rest is plain text. For example, "-c abc my pass" gives cipher abc and plain text "my
      // pass".
      if ("-c".equalsIgnoreCase(args[index])) {
        ++index;
        cipher = args[index++];
      }

      StringBuilder plainText = new StringBuilder();

      // A phrase passed as several arguments is rebuilt with one space between words, whatever
      // spacing was typed.
      while (index < args.length) {
        plainText.append(args[index]).append(" ");
        ++index;
      }
      // Drops the space added after the last word; when no words follow, the builder is empty and
      // the empty string is what gets encrypted.
      if (plainText.length() > 0) {
        plainText.setLength(plainText.length() - 1);
      }
      System.out.println(encrypt(plainText.toString(), cipher));
    }
  }

  private static void showGUI() {
    JFrame frame = new JFrame();
    // Closing the window ends the whole process, because the panel is the only thing the tool
    // shows.
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.getContentPane().add(new Panel());
    frame.pack();
    frame.setVisible(true);
  }

  private static final String DEFAULT_CIPHER = "config";

  private String cipher_;
  private String encryptedValue_;
  private String plainTextValue_;

  /**
   * Uses the default cipher and leaves the encrypted text to arrive later through setConfigObject.
   */
  public EncryptedStringConfig() {
    cipher_ = DEFAULT_CIPHER;
    encryptedValue_ = null;
    plainTextValue_ = null;
  }

  /**
   * The plain text stays null, so the first toString call decrypts the given text with the given
   * cipher.
   */
  public EncryptedStringConfig(String argEncryptedValue, String argCipher) {
    cipher_ = argCipher;
    encryptedValue_ = argEncryptedValue;
    plainTextValue_ = null;
  }

  /**
   * {@inheritDoc}
   *
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object argOther) {
    if (argOther == this) {
      return true;
    }

    if (!(argOther instanceof EncryptedStringConfig)) {
      return false;
    }

    EncryptedStringConfig other = (EncryptedStringConfig) argOther;
    // Equality depends only on the encrypted text and the cipher, never on the cached plain text,
    // so two instances compare equal whether or not either has decrypted yet.
    return ObjectUtils.equivalent(encryptedValue_, other.encryptedValue_)
        && ObjectUtils.equivalent(cipher_, other.cipher_);
  }

  /**
   * {@inheritDoc}
   *
   * @see dtv.util.config.IConfigObject#getConfigDataType()
   */
  @Override
  public String getConfigDataType() {
    return "EncryptedString";
  }

  /**
   * {@inheritDoc}
   *
   * @see dtv.util.config.VariablePrimitiveConfig#getConfigValue()
   */
  @Override
  public String getConfigValue() {
    // Writes two String-typed child elements, Cipher and Value, which setConfigObject reads back
    // under the keys cipher and value; the encrypted text is inserted exactly as stored.
    return new StringBuilder().append("<Cipher dtype=\"String\">").append(cipher_).append(
        "</Cipher>").append("<Value dtype=\"String\">").append(encryptedValue_).append("</Value>")
        .toString();
  }

  /**
   * {@inheritDoc}
   *
   * @see dtv.util.config.StringConfig#getString()
   */
  @Override
  public String getString() {
    // Returns the decrypted text through toString rather than a value held by the superclass,
    // since setValue never stores one.
    return toString();
  }

  /**
   * {@inheritDoc}
   *
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // The hash comes from the decrypted text, so the first call decrypts and caches the plain
    // text.
    return toString().hashCode();
  }

  /**
   * {@inheritDoc}
   *
   * @see dtv.util.config.IConfigParent#setConfigObject(java.lang.String, dtv.util.config.IConfigObject)
   */
  @Override
  public void setConfigObject(String argKey, IConfigObject argValue) {
    // The cipher and the encrypted text come in as child objects; setValue deliberately ignores
    // plain values. The encrypted text is read as "encrypted" or as the "Value" that
    // getConfigValue writes.
    if ("cipher".equalsIgnoreCase(argKey)) {
      cipher_ = argValue.toString();
    } else if ("encrypted".equalsIgnoreCase(argKey) || "value".equalsIgnoreCase(argKey)) {
      encryptedValue_ = argValue.toString();
    } else {
      // Any other key falls through to the StringConfig handling.
      super.setConfigObject(argKey, argValue);
    }
  }

  /**
   * {@inheritDoc}
   *
   * @see dtv.util.config.StringConfig#setValue(java.lang.String) This does not actually do
   * anything, since our string data is encrypted and that data is provided in the setConfigObject
   * method. As such this method is a no-op.
   */
  @Override
  public void setValue(String argValue) {
    // Do nothing. Our value is lazily retrieved when it is needed.
  }

  /**
   * {@inheritDoc}
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Decryption runs once. Its outcome, including the placeholder or the empty text after a
    // failure, stays cached for every later call.
    if (plainTextValue_ == null) {
      // A cipher named ccenc is refused outright: the text becomes the placeholder [REDACTED] and
      // no decryption is tried.
      if ("ccenc".equalsIgnoreCase(cipher_)) {
        logger_.warn("Illegal cipher configured for encrypted string [" + encryptedValue_
            + "] -- will not decrypt!");
        plainTextValue_ = "[REDACTED]";
      } else {
        try {
          // Any exception during decryption is logged and leaves the plain text empty, so callers
          // get "" instead of an exception; since that is cached, decryption is not retried.
          plainTextValue_ = DtvDecrypter.getInstance(cipher_).decrypt(encryptedValue_);
        } catch (Exception ex) {
          logger_.error("CAUGHT EXCEPTION", ex);
          plainTextValue_ = "";
        }
      }
    }
    return plainTextValue_;
  }

  /**
   * Panel for the GUI path: five labelled text rows and an encrypt button. It also registers as an
   * application-wide key dispatcher, so Enter triggers encryption.
   */
  public static class Panel
      extends JPanel
      implements KeyEventDispatcher {
    private static final long serialVersionUID = 1L;

    private JTextField custIdInput_ = null;
    private JTextField keystoreSelectorEntry_ = null;
    private JTextField valueInput_ = null;
    private JTextField cipherInput_ = null;
    private JTextField result_ = null;

    private final Action encryptAction_;

    public Panel() {
      super();

      // The button and the Enter key both run this same encrypt routine.
      encryptAction_ = new AbstractAction("encrypt") {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
          encrypt();
        }
      };

      setLayout(new GridBagLayout());

      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridy = 0;
      constraints.gridx = 0;
      JLabel custIdLabel = new JLabel("customer");
      add(custIdLabel, constraints);

      constraints = new GridBagConstraints();
      constraints.gridy = 0;
      constraints.gridx = 1;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      add(getCustIdInput(), constraints);

      constraints = new GridBagConstraints();
      constraints.gridy = 1;
      constraints.gridx = 0;
      JLabel keystoreLabel = new JLabel("keystore");
      add(keystoreLabel, constraints);

      constraints = new GridBagConstraints();
      constraints.gridy = 1;
      constraints.gridx = 1;
      JTextField keystore = getKeystoreSelectorEntry();
      add(keystore, constraints);

      constraints = new GridBagConstraints();
      constraints.gridy = 2;
      constraints.gridx = 0;
      JLabel valueLabel = new JLabel("value");
      add(valueLabel, constraints);

      constraints = new GridBagConstraints();
      constraints.gridy = 2;
      constraints.gridx = 1;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      add(getValueInput(), constraints);

      constraints = new GridBagConstraints();
      constraints.gridy = 3;
      constraints.gridx = 0;
      JLabel cipherLabel = new JLabel("cipher");
      add(cipherLabel, constraints);

      constraints = new GridBagConstraints();
      constraints.gridy = 3;
      constraints.gridx = 1;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      add(getCipherInput(), constraints);

      constraints = new GridBagConstraints();
      constraints.gridy = 4;
      constraints.gridx = 0;
      JLabel resultLabel = new JLabel("result");
      add(resultLabel, constraints);

      constraints = new GridBagConstraints();
      constraints.gridy = 4;
      constraints.gridx = 1;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      add(getResult(), constraints);

      constraints = new GridBagConstraints();
      constraints.gridy = 5;
      constraints.gridx = 1;
      add(new JButton(encryptAction_), constraints);

      // Registering with the current keyboard focus manager means the panel sees every key event
      // in the application, not only those aimed at its own fields.
      KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
      // Once the panel is no longer visible, the dispatcher removes itself and lets the event
      // through, so it stops intercepting keys.
      if (!checkViable()) {
        deregister();
        return false;
      }

      // Only a typed newline is consumed and triggers encryption; every other event returns false
      // and goes on to normal handling.
      if (e.getID() == KeyEvent.KEY_TYPED) {
        if (e.getKeyChar() == '\n') {
          encrypt();
          e.consume();
          return true;
        }
      }

      return false;
    }

    void encrypt() {
      try {
        String custId = getCustIdInput().getText();
        String keystore = getKeystoreSelectorEntry().getText();
        String cipher = getCipherInput().getText();
        String plaintext = getValueInput().getText();
        // Unlike the static encrypt methods, this picks the encrypter by customer seed, keystore
        // directory and cipher, all read from the fields.
        String encrypted = DtvEncrypter.getInstance(custId, keystore, cipher).encrypt(plaintext);
        getResult().setText(encrypted);
      } catch (Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        sw.append("Unable to encrypt\n\n");
        ex.printStackTrace(pw);
        StringBuffer sb = sw.getBuffer();
        StringUtils.replaceAll(sb, "\t", "    ");
        JOptionPane.showMessageDialog(this, sb, "ERROR: Unable to Encrypt", JOptionPane.ERROR_MESSAGE);
      }
    }

    /**
     * @return the cipherInput_
     */
    JTextField getCipherInput() {
      if (cipherInput_ == null) {
        // The cipher field starts out holding the default cipher name.
        cipherInput_ = new JTextField(DEFAULT_CIPHER);
      }
      return cipherInput_;
    }

    /**
     * @return the custIdInput_
     */
    JTextField getCustIdInput() {
      if (custIdInput_ == null) {
        custIdInput_ = new JTextField();
        custIdInput_.setPreferredSize(new Dimension(300, 20));
        // The customer field is pre-filled with the default encryption seed from the cipher
        // manager.
        custIdInput_.setText(SecretKeyCipherManager.getInstance().getDefaultEncryptionSeed());
      }
      return custIdInput_;
    }

    /**
     * Gets the JTextField component of the panel.
     *
     * @return The JTextField component used as the keystore selector
     */
    JTextField getKeystoreSelectorEntry() {
      if (keystoreSelectorEntry_ == null) {
        keystoreSelectorEntry_ = new JTextField();
        keystoreSelectorEntry_.setPreferredSize(new Dimension(300, 20));
        // The default keystore directory comes from the system property named after
        // SecretKeyCipherManager plus ".keyStoreDirectory", or else res/keys, and is shown as a
        // canonical path; if that path cannot be resolved, the unresolved one is shown.
        String keyStoreLocation = System.getProperty(SecretKeyCipherManager.class.getName() + ".keyStoreDirectory");
        if (keyStoreLocation == null) {
          keyStoreLocation = "res/keys";
        }
        try {
          keyStoreLocation = new File(keyStoreLocation).getCanonicalPath();
        } catch (Exception ex) {
          // ignore
        }
        keystoreSelectorEntry_.setText(keyStoreLocation);
      }
      return keystoreSelectorEntry_;
    }

    /**
     * @return the result_
     */
    JTextField getResult() {
      if (result_ == null) {
        result_ = new JTextField();
        // The result field is read-only; only encrypt writes to it.
        result_.setEditable(false);
      }
      return result_;
    }

    /**
     * @return the valueInput_
     */
    JTextField getValueInput() {
      if (valueInput_ == null) {
        valueInput_ = new JTextField();
        valueInput_.setPreferredSize(new Dimension(300, 20));
      }
      return valueInput_;
    }

    private boolean checkViable() {
      // The panel counts as viable exactly while it is visible.
      return isVisible();
    }

    private void deregister() {
      KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
    }
  }
}
