/*
 * Holds a reader's name, address, PSN and last-seen time for Gson, using the JSON keys set by
 * @SerializedName. Identity is the address compared without regard to case, so equals and hashCode
 * ignore every other field.
 */
package reader;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Serializable reader object.
 */
public final class ReaderRecord {

  @SerializedName("name") public final String readerName;
  @SerializedName("address") public final String readerAddress;
  @SerializedName("psn") public final String readerPSN;
  /**
   * Only readerLastSeen is mutable, and changing it never affects equality or the hash.
   */
  @SerializedName("lastSeen")
  public long readerLastSeen;


  public ReaderRecord(
    final long readerLastSeen,
    final String readerName,
    final String readerAddress,
    final String readerPSN
  ) {
    this.readerName = readerName;
    this.readerAddress = readerAddress;
    this.readerPSN = readerPSN;
    this.readerLastSeen = readerLastSeen;
  }

  @Override
  public final boolean equals(final Object o) {
    if (this == o) return true;
    if (!(o instanceof ReaderRecord)) {
      return false;
    }

    ReaderRecord that = (ReaderRecord) o;
    // A null readerAddress on this object throws NullPointerException here; a null address on the
    // other object makes equalsIgnoreCase return false.
    return this.readerAddress.equalsIgnoreCase(that.readerAddress);
  }

  @Override
  public final int hashCode() {
    return Objects.hash(foldCase(this.readerAddress));
  }

  private static String foldCase(final String s) {
    if (s == null) return null;
    final char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      // Each char is converted to upper case and then to lower case, so addresses that
      // equalsIgnoreCase treats as equal hash alike. For example, "AA:bb" and "aa:BB" both fold to
      // "aa:bb".
      chars[i] = Character.toLowerCase(Character.toUpperCase(chars[i]));
    }
    return new String(chars);
  }
}
