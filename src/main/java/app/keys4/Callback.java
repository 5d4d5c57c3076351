/*
 * Marker type with no methods. KeyViewHolder casts its instance to MobileKeyFragment.
 */
package app.keys4;

import androidx.recyclerview.widget.RecyclerView;

public interface Callback<T extends RecyclerView.ViewHolder> {

}
