/*
 * Dialog fragment that shows one mobile key as a two-column table. It expects an argument bundle
 * whose bundleKeyMobileKey entry holds the key as JSON, which KeyViewHolder writes with this
 * class's own Gson instance. onCreateDialog parses that JSON back and collects label and value
 * pairs for the key's fields and validity dates. It then inflates one table row per pair into
 * info_table and wraps the result in an AlertDialog with a neutral button.
 */
package app.keys4;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selbevia.origo.api.OrigoMobileKey;
import com.fenletia.officealive.R;

import java.util.ArrayList;

public class KeyDetailsDialog extends DialogFragment {
    /**
     * Gson with default settings. KeyViewHolder uses this same instance to serialise, so writing
     * and reading share one configuration.
     */
    public final Gson gson = new GsonBuilder().create();

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.key_info);

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.info_table, null);

        // The arguments must be set before the dialog is shown, with the JSON under
        // bundleKeyMobileKey. Without them, the lookups below have no key to read.
        Bundle bundle = getArguments();
        String key = bundle.getString("bundleKeyMobileKey");

        OrigoMobileKey mobileKey = gson.fromJson(key, OrigoMobileKey.class);

        Context context = getContext();
        // This is only the initial capacity, and the list grows to hold the thirteen rows added
        // below.
        ArrayList<Pair<String, String>> rows = new ArrayList<>(11);

        rows.add(Pair.create(context.getString(R.string.key_info_identifier), mobileKey.getIdentifier().value()));
        rows.add(Pair.create(context.getString(R.string.key_info_external_id), mobileKey.getExternalId()));
        rows.add(Pair.create(context.getString(R.string.key_info_label), mobileKey.getLabel()));
        rows.add(Pair.create(context.getString(R.string.key_info_type), mobileKey.getType()));
        rows.add(Pair.create(context.getString(R.string.key_info_issuer), mobileKey.getIssuer()));
        rows.add(Pair.create(context.getString(R.string.key_info_card_number), mobileKey.getCardNumber()));

        // The inner getTime yields an object whose own getTime gives the epoch milliseconds that
        // formatDateTime needs. Date, time and year are all shown, and a missing date appears as
        // Not set.
        String validFromDate = mobileKey.getBeginDate() != null
                ? DateUtils.formatDateTime(
                context,
                mobileKey.getBeginDate().getTime().getTime(),
                DateUtils.FORMAT_SHOW_DATE |
                    DateUtils.FORMAT_SHOW_TIME |
                    DateUtils.FORMAT_SHOW_YEAR)
                : "Not set";
        rows.add(Pair.create(context.getString(R.string.key_info_valid_from), validFromDate));

        String validToDate = mobileKey.getEndDate() != null
                ? DateUtils.formatDateTime(
                context,
                mobileKey.getEndDate().getTime().getTime(),
                DateUtils.FORMAT_SHOW_DATE |
                    DateUtils.FORMAT_SHOW_TIME |
                    DateUtils.FORMAT_SHOW_YEAR)
                : "Not set";
        rows.add(Pair.create(context.getString(R.string.key_info_valid_to), validToDate));

        // These five rows always carry null, so the loop below displays each of them as none.
        rows.add(Pair.create(context.getString(R.string.key_info_configuration_url), (String) null));
        rows.add(Pair.create(context.getString(R.string.key_info_readback_url), (String) null));

        rows.add(Pair.create(context.getString(R.string.key_info_name), (String) null));
        rows.add(Pair.create(context.getString(R.string.key_info_suffix), (String) null));
        rows.add(Pair.create(context.getString(R.string.key_info_access_token), (String) null));

        Context rowContext = getContext();

        TableLayout infoTable = (TableLayout) dialogView.findViewById(R.id.infoTable);

        for (Pair<String, String> row : rows) {
            // Each row is inflated with infoTable as parent so it gets the right layout params,
            // but it is not attached yet; addView attaches it explicitly.
            TableRow tableRow = (TableRow) LayoutInflater.from(rowContext).inflate(R.layout.info_table_row, infoTable, false);
            TextView labelView = (TextView) tableRow.findViewById(R.id.infoTableRowLabel);
            TextView valueView = (TextView) tableRow.findViewById(R.id.infoTableRowValue);

            labelView.setText(row.first);
            // A null value shows the literal none, which differs from the Not set text used for
            // missing dates.
            valueView.setText(row.second != null ? row.second : "none");

            infoTable.addView(tableRow);
        }

        builder.setView(dialogView);

        // With a null listener, the neutral button only dismisses the dialog.
        builder.setNeutralButton(R.string.neutral_button_action, null);

        return builder.create();
    }

}
