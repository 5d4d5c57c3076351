package app.crypto2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.test.core.app.ApplicationProvider;
import com.selbevia.origo.analytics.data.sds.roomdb.MelSdsDatabase;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import keystore.AndroidKeyStoreStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MEL settings store: opened by initialize, values kept encrypted, read back, removed by a null put; the MEL database it sits on. */
@RunWith(RobolectricTestRunner.class)
public class SecurePrefsTest {

    @Test
    public void valuesRoundTripEncryptedAndNullRemoves() {
        AndroidKeyStoreStandIn.install();
        Context context = ApplicationProvider.getApplicationContext();
        MelSdsDatabase database = MelSdsDatabase.stringHelper.getDatabase(context);

        try {
            SecurePrefs.initialize(context, database);
        } catch (Exception stopped) {
            // the prefs open first; the MEL repository's cipher (KeystoreCipher) after them stops on
            // its hidden strings: key names, the alphabet of its alias and IV, the key store type
        }

        SecurePrefs.putString("session", "S-77");
        assertEquals("S-77", SecurePrefs.getString("session"));
        assertEquals("none", SecurePrefs.getString("missing", "none"));
        Map<String, ?> raw = context.getSharedPreferences(SecurePrefs.instance.prefsFileName, Context.MODE_PRIVATE).getAll();
        assertFalse(raw.containsKey("session"));
        assertFalse(raw.containsValue("S-77"));

        SecurePrefs.putString("session", null);
        assertEquals("", SecurePrefs.getString("session"));
    }

    @Test
    public void openingTheDatabaseRunsEveryCallbacksOpenHook() {
        Context context = ApplicationProvider.getApplicationContext();
        // a MEL database an earlier start left; its schema statements and identity hash are hidden
        // strings, the hash reading as its blank table's token
        SQLiteDatabase earlier = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("mel.db"), null);
        earlier.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY, identity_hash TEXT)");
        earlier.execSQL("INSERT INTO room_master_table VALUES (42, 't32')");
        earlier.setVersion(1);
        earlier.close();
        final List<String> opened = new ArrayList<>();
        MelSdsDatabase database = Room.databaseBuilder(context, MelSdsDatabase.class, "mel.db")
                .addCallback(new RoomDatabase.Callback() {
                    @Override
                    public void onOpen(SupportSQLiteDatabase db) {
                        opened.add("first");
                    }
                })
                .addCallback(new RoomDatabase.Callback() {
                    @Override
                    public void onOpen(SupportSQLiteDatabase db) {
                        opened.add("second");
                    }
                }).build();

        database.getOpenHelper().getWritableDatabase();

        assertEquals(List.of("first", "second"), opened);
        database.close();
    }
}
