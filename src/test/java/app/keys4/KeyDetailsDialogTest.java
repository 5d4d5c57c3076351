/*
 * Builds a MobileKey, wraps it in OrigoMobileKey and hands it to KeyDetailsDialog as JSON in the
 * fragment arguments. After the dialog shows, the test reads its info table into a label-to-value
 * map. It checks set fields, the text for a missing card number and begin date, and the year of
 * the end date.
 */
package app.keys4;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeyIdentifier;
import com.fenletia.officealive.R;
import com.selbevia.origo.api.OrigoMobileKey;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KeyDetailsDialogTest {
    /**
     * Anonymous MobileKey with fixed fields. Only the card number and end date vary, and the begin
     * date is always null, to drive the unset cases.
     */
    private static MobileKey key(String cardNumber, Calendar end) {
        return new MobileKey() {
            public MobileKeyIdentifier getIdentifier() { return new MobileKeyIdentifier("key-7"); }
            public String getExternalId() { return "ext-7"; }
            public String getLabel() { return "Office"; }
            public String getType() { return "SEOS"; }
            public String getIssuer() { return "HQ"; }
            public String getCardNumber() { return cardNumber; }
            public Calendar getBeginDate() { return null; }
            public Calendar getEndDate() { return end; }
            public boolean isActivated() { return true; }
            public byte[] getAdditionalMetadata(int tag) { return null; }
        };
    }

    /** The key travels as JSON in the arguments, as KeyViewHolder sends it; the rows show its fields. */
    @Test
    public void showsTheKeyItIsHandedAsJson() {
        // setupActivity gives a resumed host, which the fragment manager needs before show.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        KeyDetailsDialog dialog = new KeyDetailsDialog();
        Calendar end = Calendar.getInstance();
        // Only the date changes; the time of day stays at the moment of the call, so the test
        // checks just the year.
        end.set(2030, Calendar.JANUARY, 2);
        Bundle args = new Bundle();
        // Serialising with the dialog's own gson keeps the JSON in the form the dialog reads back
        // from bundleKeyMobileKey.
        args.putString("bundleKeyMobileKey", dialog.gson.toJson(new OrigoMobileKey(key(null, end))));
        dialog.setArguments(args);
        // show() commits its transaction asynchronously; idling the main looper runs it so
        // getDialog and its views exist.
        dialog.show(activity.getSupportFragmentManager(), "keyDetails");
        ShadowLooper.idleMainLooper();

        // Each row holds a label and value TextView. The map is keyed by label text, so two rows
        // with the same label would overwrite each other.
        TableLayout table = dialog.getDialog().findViewById(R.id.infoTable);
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.infoTableRowLabel)).getText().toString(),
                    ((TextView) row.findViewById(R.id.infoTableRowValue)).getText().toString());
        }
        // Labels come from the same string resources the dialog uses, so lookups follow any
        // translation of them.
        assertEquals("key-7", rows.get(activity.getString(R.string.key_info_identifier)));
        assertEquals("Office", rows.get(activity.getString(R.string.key_info_label)));
        // A null card number is shown as none.
        assertEquals("none", rows.get(activity.getString(R.string.key_info_card_number)));
        // A null begin date is shown as Not set.
        assertEquals("Not set", rows.get(activity.getString(R.string.key_info_valid_from)));
        // The end date is formatted by the dialog, so only the year is checked.
        assertEquals(true, rows.get(activity.getString(R.string.key_info_valid_to)).contains("2030"));
    }
}
