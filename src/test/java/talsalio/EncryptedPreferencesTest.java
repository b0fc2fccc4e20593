/*
 * Checks that EncryptedPreferences round-trips strings and booleans under one key. Absent names
 * read as null or false, reading with another key throws CryptoException, and setting a string to
 * null reads back as null.
 */
package talsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptedPreferencesTest {
    /**
     * Each call builds a fresh instance over the same "test" store, so every read-back comes from
     * persisted storage rather than from one object's fields.
     */
    static EncryptedPreferences store(String key) {
        return new EncryptedPreferences(RuntimeEnvironment.getApplication(), "test", key, false);
    }

    @Test
    public void valuesReadBackOnlyWithTheirKey() {
        store("k1").setString("login", "{\"pk\":1}");
        store("k1").setBoolean("subFirst", true);
        assertEquals("{\"pk\":1}", store("k1").getString("login"));
        assertTrue(store("k1").getBoolean("subFirst"));
        assertNull(store("k1").getString("missing"));
        assertFalse(store("k1").getBoolean("missing"));
        try {
            store("k2").getString("login");
            throw new AssertionError("read with the wrong key");
        } catch (EncryptedPreferences.CryptoException expected) {
        }
        store("k1").setString("login", null);
        assertNull(store("k1").getString("login"));
    }
}
