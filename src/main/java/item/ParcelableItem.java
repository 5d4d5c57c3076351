package item;

import android.os.Parcelable;

/**
 * The item app.model2.ParcelState carries through a Parcel.
 */
public interface ParcelableItem extends Parcelable {
}
