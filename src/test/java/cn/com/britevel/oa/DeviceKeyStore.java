/*
 * Registers a JCA provider named AndroidKeyStore whose AES key generator and key store share one
 * static map from alias to key. After install, a KeyGenerator from this provider, initialised with
 * a KeyGenParameterSpec, files each generated key under the spec's alias, and a KeyStore of type
 * AndroidKeyStore reads, lists and deletes entries in that same map. remove unregisters the
 * provider and empties the map, so keys made in one test are not seen by the next.
 */
package cn.com.britevel.oa;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the device's AndroidKeyStore, which the JVM host lacks: a JCA provider of that name whose AES key
 * generator takes a KeyGenParameterSpec and keeps the key in memory under its alias, where the key store finds it.
 */
public class DeviceKeyStore extends Provider {

    /**
     * Serves as both the provider name and the KeyStore type, so callers must pass this exact
     * string to getInstance.
     */
    private static final String NAME = "AndroidKeyStore";
    /**
     * Shared by every Generator and Store instance, since the JCA creates a fresh engine object
     * per getInstance call; a ConcurrentHashMap rejects null keys, so a null alias throws
     * NullPointerException on put or get.
     */
    private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

    private DeviceKeyStore() {
        super(NAME, 1.0, "device key store stand-in");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    /**
     * Security.addProvider appends the provider at the lowest preference, and returns -1 without
     * change if one with this name is already installed.
     */
    public static void install() {
        Security.addProvider(new DeviceKeyStore());
    }

    public static void remove() {
        Security.removeProvider(NAME);
        KEYS.clear();
    }

    public static class Generator extends KeyGeneratorSpi {
        private String alias;

        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // The only init that records an alias; any other parameter type fails this cast with
            // ClassCastException, and the other overloads leave alias as it was.
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // Sixteen random bytes make a 128-bit AES key; the SecureRandom given to init is not
            // used.
            byte[] raw = new byte[16];
            new SecureRandom().nextBytes(raw);
            SecretKey key = new SecretKeySpec(raw, "AES");
            // A second key for the same alias replaces the first; if no spec was given, alias is
            // null and this put throws.
            KEYS.put(alias, key);
            return key;
        }
    }

    public static class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // Returns null for an unknown alias; the password is ignored.
            return KEYS.get(alias);
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Accepts any key type and ignores password and chain, overwriting an existing entry.
            KEYS.put(alias, key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }
    }
}
