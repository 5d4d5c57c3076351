/*
 * Holds an item, name, start and end times and an active flag, and passes them between Android
 * components through a Parcel.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import item.ParcelableItem;

import java.io.Serializable;

public final class ParcelState implements Serializable, Parcelable {

  public ParcelableItem item;
  public String name;
  public boolean active;
  public long startTime;
  public long endTime;

  /**
   * Reads the values in the same order writeToParcel writes them: item, name, startTime, endTime,
   * active; changing one order without the other misreads every following value.
   */
  public ParcelState(Parcel parcel) {
    item = parcel.readParcelable(ParcelState.class.getClassLoader());
    name = parcel.readString();
    startTime = parcel.readLong();
    endTime = parcel.readLong();
    // The boolean travels as a byte, and any nonzero byte reads as true.
    active = parcel.readByte() != 0;
  }

  /**
   * Leaves item and name null, the times 0 and active false.
   */
  public ParcelState() {
  }

  @Override
  public int describeContents() {
    // 0 means the Parcel holds no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(item, flags);
    dest.writeString(name);
    dest.writeLong(startTime);
    dest.writeLong(endTime);
    dest.writeByte((byte) (active ? 1 : 0));
  }

  /**
   * Android calls this to rebuild instances and arrays from a Parcel.
   */
  public static final Creator<ParcelState> CREATOR =
      new Creator<ParcelState>() {
        @Override
        public ParcelState createFromParcel(Parcel source) {
          return new ParcelState(source);
        }

        @Override
        public ParcelState[] newArray(int size) {
          return new ParcelState[size];
        }
      };
}
