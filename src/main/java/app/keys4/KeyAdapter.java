/*
 * RecyclerView adapter that lists mobile keys. Each row is inflated from key_item into a
 * KeyViewHolder that shares the adapter's click listener. Binding fetches the key at that position
 * from the application's LorvoTor handler. The row count comes only from the keys field, so keys
 * must be set before any rows appear, and every position must exist in the handler's list.
 */
package app.keys4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selbevia.origo.api.OrigoMobileKey;
import com.selbevia.origo.api.OrigoLorvoTor;
import com.selbevia.origo.api.OrigoLorvoTorException;
import com.fenletia.officealive.R;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fenletia.officealive.my.MyApplication;

public final class KeyAdapter extends RecyclerView.Adapter {

  public final Context context;
  public final Callback<KeyViewHolder> listener;

  public List<OrigoMobileKey> keys;

  public Logger logger = LoggerFactory.getLogger(KeyAdapter.class.getSimpleName());

  public KeyAdapter(Context context, Callback<KeyViewHolder> listener) {
    // Keeps the application context, which onBindViewHolder casts to MyApplication.
    this.context = context.getApplicationContext();
    this.listener = listener;
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView adds the row itself, while parent still supplies
    // the layout params.
    View v = LayoutInflater.from(context).inflate(R.layout.key_item, parent, false);
    KeyViewHolder holder = new KeyViewHolder(v);
    holder.listener = listener;
    return holder;
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    KeyViewHolder keyHolder = (KeyViewHolder)holder;

    // Rows read from the live listLorvoTor result, while keys only sets the row count.
    OrigoLorvoTor handler = ((MyApplication)context.getApplicationContext()).getLorvoTor();

    try {
      OrigoMobileKey key = handler.listLorvoTor().get(position);

      // A key without a card number hides the number view instead of showing empty text. The
      // VISIBLE branch restores the view when a recycled row gets a key that has a number.
      if (key.getCardNumber() == null) {
        keyHolder.numberView.setVisibility(View.GONE);
      }
      else {
        keyHolder.numberView.setVisibility(View.VISIBLE);
        keyHolder.numberView.setText(key.getCardNumber());
      }

      keyHolder.labelView.setText(key.getLabel());

    } catch (OrigoLorvoTorException e) {
      // A failed lookup is logged, and a reused row is cleared of its previous text.
      logger.debug(e.getCauseMessage());
      keyHolder.numberView.setVisibility(View.GONE);
      keyHolder.numberView.setText("");
      keyHolder.labelView.setText("");
    }
  }

  @Override
  public final int getItemCount() {
    // A null keys list yields zero rows instead of failing.
    int count = 0;
    if (keys != null) {
      count = keys.size();
    }
    return count;
  }

}
