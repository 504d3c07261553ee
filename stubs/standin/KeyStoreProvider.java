// Stands in for the device's "AndroidKeyStore" JCA provider, which Robolectric lacks: a KeyStore
// of that type backed by one in-memory map. Runs and tests call KeyStoreProvider.install().
package standin;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class KeyStoreProvider extends Provider {
    static final Map<String, Object[]> ENTRIES = new ConcurrentHashMap<>();

    public KeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in for AndroidKeyStore");
        putService(new Service(this, "KeyStore", "AndroidKeyStore", Spi.class.getName(), null, null) {
            @Override
            public Object newInstance(Object param) {
                return new Spi();
            }
        });
    }

    public static void install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new KeyStoreProvider());
    }

    // Each entry is {key or null, certificate chain or null, creation date}.
    public static final class Spi extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) {
            Object[] e = ENTRIES.get(alias);
            return e == null ? null : (Key) e[0];
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) {
            Object[] e = ENTRIES.get(alias);
            return e == null ? null : (Certificate[]) e[1];
        }
        @Override public Certificate engineGetCertificate(String alias) {
            Certificate[] chain = engineGetCertificateChain(alias);
            return chain == null || chain.length == 0 ? null : chain[0];
        }
        @Override public Date engineGetCreationDate(String alias) {
            Object[] e = ENTRIES.get(alias);
            return e == null ? null : (Date) e[2];
        }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            ENTRIES.put(alias, new Object[]{key, chain, new Date()});
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
            ENTRIES.put(alias, new Object[]{null, new Certificate[]{cert}, new Date()});
        }
        @Override public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }
        @Override public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }
        @Override public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }
        @Override public int engineSize() {
            return ENTRIES.size();
        }
        @Override public boolean engineIsKeyEntry(String alias) {
            Object[] e = ENTRIES.get(alias);
            return e != null && e[0] != null;
        }
        @Override public boolean engineIsCertificateEntry(String alias) {
            Object[] e = ENTRIES.get(alias);
            return e != null && e[0] == null;
        }
        @Override public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Object[]> e : ENTRIES.entrySet()) {
                if (cert.equals(engineGetCertificate(e.getKey()))) return e.getKey();
            }
            return null;
        }
        @Override public void engineStore(OutputStream stream, char[] password) {
        }
        @Override public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
