/*
 * Holds the label and card-number views of one key row and opens a KeyDetailsDialog when the row
 * is tapped. The listener must be the MobileKeyFragment itself. The click reads that fragment's
 * lorvoTor list at the holder's adapter position and serialises the key into the dialog's
 * arguments. It then shows the dialog through the fragment's child fragment manager.
 */
package app.keys4;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbevia.origo.api.OrigoMobileKey;
import com.fenletia.officealive.R;

import java.util.List;

public final class KeyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

  public final TextView labelView;
  public final TextView numberView;

  public Callback<KeyViewHolder> listener;

  public KeyViewHolder(View view) {
    super(view);

    labelView = (TextView)view.findViewById(R.id.keyItemLabel);
    numberView = (TextView)view.findViewById(R.id.keyItemNumber);
    view.setOnClickListener(this);
  }

  @Override
  public final void onClick(View v) {
    if (listener != null) {
      MobileKeyFragment fragment = (MobileKeyFragment) listener;
      List<OrigoMobileKey> keys = fragment.lorvoTor;
      int adapterPosition = getAdapterPosition();
      KeyDetailsDialog dialog = new KeyDetailsDialog();
      String json = dialog.gson.toJson(keys.get(adapterPosition));
      Bundle bundle = new Bundle();
      // This key must match the one KeyDetailsDialog reads back.
      bundle.putString("bundleKeyMobileKey", json);
      dialog.setArguments(bundle);
      dialog.show(fragment.getChildFragmentManager(), "keyDetails");
    }
  }

}
