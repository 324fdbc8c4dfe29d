/*
 * A process-wide holder for app settings and backup encoding. It opens the package's default-named
 * SharedPreferences behind a small Prefs wrapper. Its static helpers turn text into a single
 * Base64 line, either gzip-compressed by compress and decompress or AES-encrypted by BackupCipher,
 * which is reached through getStorage. All text is converted as UTF-8, and a null input passes
 * through as null.
 */
package media;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import app.core.ServiceLocator;
import app.data.Notifier;
import util.ResourceUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's preferences, on the registry's context, and the text codec of backup files: compressed
 * (gzip) and encrypted (AES) texts are kept as Base64 on one line.
 */
public final class AppSettings {

    private static final AppSettings INSTANCE = new AppSettings();

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return ServiceLocator.getInstance().getContext();
    }

    public Prefs getPreferences() {
        Context context = getContext();
        // The package name plus _preferences is the name PreferenceManager uses for its default
        // file, so both see the same values.
        return new Prefs(context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE));
    }

    public Notifier.Factory factory() {
        return new Notifier.Factory();
    }

    public Storage getStorage() {
        return new Storage();
    }

    public static boolean isClassAvailable(String className) {
        try {
            // forName also initialises the class, running its static initialisers.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * The text of a raw resource.
     */
    public static String readRawText(Context context, int id) {
        return ResourceUtils.readRaw(context, id);
    }

    /**
     * Compresses the text.
     */
    public static String compress(String text) {
        if (text == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The try block closes the gzip stream before toByteArray, and closing writes the gzip
        // trailer; reading the bytes inside the block would give an incomplete stream.
        try (OutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The streams here write only to memory; the checked IOException is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Decompresses what compress gave.
     */
    public static String decompress(String text) {
        if (text == null) {
            return null;
        }
        // Invalid Base64 makes decode throw IllegalArgumentException; valid Base64 that is not
        // gzip fails in the GZIPInputStream constructor with an IOException, which is also
        // reported as IllegalArgumentException.
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads 8 KB at a time until read returns -1 at the end of the gzip data.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException("Not compressed text", e);
        }
    }

    /**
     * Wraps the app's SharedPreferences; writes are applied.
     */
    public static final class Prefs {
        /**
         * Every put calls apply, which updates the in-memory values at once and writes to disk in
         * the background.
         */
        private final SharedPreferences prefs;

        /**
         * Package-private, so instances are made inside this package, as getPreferences does.
         */
        Prefs(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public boolean getBoolean(String key, boolean defaultValue) {
            return prefs.getBoolean(key, defaultValue);
        }

        public String getString(String key, String defaultValue) {
            return prefs.getString(key, defaultValue);
        }

        public long getLong(String key, long defaultValue) {
            return prefs.getLong(key, defaultValue);
        }

        public void putBoolean(String key, boolean value) {
            prefs.edit().putBoolean(key, value).apply();
        }

        public void putString(String key, String value) {
            prefs.edit().putString(key, value).apply();
        }

        public void putLong(String key, long value) {
            prefs.edit().putLong(key, value).apply();
        }

        public void remove(String key) {
            prefs.edit().remove(key).apply();
        }
    }

    public static final class Storage {
        /**
         * Returns a new cipher on each call; BackupCipher holds no state.
         */
        public BackupCipher getCipher() {
            return new BackupCipher();
        }
    }

    /**
     * Encrypts and decrypts backup texts with the app's own key; a random IV leads each text.
     */
    public static final class BackupCipher {
        /**
         * Also the AES block size, which CBC requires as the IV length.
         */
        private static final int IV_SIZE = 16;

        private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
            // The key is recomputed on each call from a fixed text: the first 16 bytes of its
            // SHA-256 digest, used as an AES-128 key.
            byte[] key = MessageDigest.getInstance("SHA-256").digest("Dewdrop backup".getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
            return cipher;
        }

        public String encrypt(String text) {
            if (text == null) {
                return null;
            }
            try {
                byte[] iv = new byte[IV_SIZE];
                new SecureRandom().nextBytes(iv);
                byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
                // Layout: the 16-byte IV, then the ciphertext. Example: a 5-byte text pads to one
                // 16-byte block, giving 32 bytes in all, encoded as 44 Base64 characters.
                byte[] out = Arrays.copyOf(iv, IV_SIZE + sealed.length);
                System.arraycopy(sealed, 0, out, IV_SIZE, sealed.length);
                return Base64.encodeToString(out, Base64.NO_WRAP);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        public String decrypt(String text) {
            if (text == null) {
                return null;
            }
            try {
                byte[] in = Base64.decode(text, Base64.NO_WRAP);
                byte[] iv = Arrays.copyOf(in, IV_SIZE);
                // Input under 16 bytes makes the length negative, which doFinal rejects with
                // IllegalArgumentException; a padding failure is a GeneralSecurityException; both
                // are rethrown as one IllegalArgumentException.
                byte[] plain = cipher(Cipher.DECRYPT_MODE, iv).doFinal(in, IV_SIZE, in.length - IV_SIZE);
                return new String(plain, StandardCharsets.UTF_8);
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                throw new IllegalArgumentException("Not an encrypted backup text", e);
            }
        }
    }
}
