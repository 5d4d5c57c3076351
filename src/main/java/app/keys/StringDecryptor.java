/*
 * Turns entries of static encoded tables back into strings and method names, using static methods
 * looked up by reflection and cached in ResourceLoader.methodCache. decode first maps each char of
 * encodedChars through a cached method and slices the requested range. It then optionally runs a
 * per-position mask pass, rotates, reverses and shifts the slice, and stores the resulting String
 * in out[0]. decodeName builds the reflective method names from encodedBytes by running sums. The
 * static block fills both tables before any instance exists, and the constructor uses decode to
 * name its logger.
 */
package app.keys;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.d.cipher.Header;

import api.CharArrays;
import app.reflect.ResourceLoader;
import app.logging.LoggerFactoryProvider;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

public final class StringDecryptor {
  public static char[] encodedChars;
  
  /**
   * decodeCounter and decodeStep are rewritten alternately as decode runs, each kept in 0..127 by
   * % 128.
   */
  public static int decodeCounter;
  
  public static int decodeStep;
  
  public static int initCounter;
  
  public static int initStep;
  
  public static byte[] encodedBytes = null;
  
  public final Logger logger;
  
  public boolean initialized;
  
  static {
    // Both tables are assigned first, so decode sees non-null arrays once class initialisation has
    // finished.
    initEncodedBytes();
    decodeCounter = 0;
    decodeStep = 1;
    initCounter = 0;
    initStep = 1;
    initEncodedChars();
    int next = initStep + 3;
    initCounter = next % 128;
    // An odd initStep + 3 would take the throw branch. With initStep set to 1 just above, the sum
    // is 4, which is even, so class loading completes.
    if ((next % 2 != 0 ? 51 : 12) != 12) {
      try {
        throw null;
      } catch (Throwable e) {
        throw e;
      }
    }
  }
  
  public StringDecryptor() {
    // The logger name comes from decode. With an empty params array, decode returns at its first
    // check without touching either table.
    ILoggerFactory loggerFactory = LoggerFactoryProvider.getLoggerFactory();
    int[] params = {};
    Object[] result = new Object[1];
    decode(false, "", params, result);
    this.logger = loggerFactory.getLogger(((String)result[0]).intern());
    this.initialized = false;
  }
  
  public static void initEncodedBytes() {
    encodedBytes = new byte[] {};
  }
  
  public static void initEncodedChars() {
    encodedChars = new char[] {};
  }
  
  /**
   * Casting to the inferred type parameter lets a checked Throwable leave decode without being
   * declared. The method never returns normally, so the throw at its call site exists only to
   * satisfy Java's flow rules.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
  
  // Decodes a string from the encoded character table into out[0].
  public static void decode(boolean reverse, String mask, int[] params, Object[] out) {
    try {
      if (params.length == 0) { out[0] = ""; return; } // blank table: nothing to decode
      int step = decodeStep + 79;
      decodeCounter = step % 128;
      int parity = step % 2;
      // The mask is read as one byte per char via ISO-8859-1, and a null mask skips the mask pass
      // entirely.
      byte[] maskBytes = (byte[]) (mask != null ? mask.getBytes("ISO-8859-1") : mask);
      Header header = new Header();
      int index = 0;
      // params holds offset, length, shift and rotation in that order, so a non-empty array needs
      // at least four entries or these reads throw ArrayIndexOutOfBoundsException.
      int offset = params[0];
      int length = params[1];
      int shift = params[2];
      int rotation = params[3];
      char[] source = encodedChars;
      if (source != null) {
        int copyStep = decodeStep + 51;
        decodeCounter = copyStep % 128;
        int copyParity = copyStep % 2;
        int sourceLength = source.length;
        char[] mapped = new char[sourceLength];
        // Every table char is remapped before slicing, so offset and length index the remapped
        // table rather than the raw one.
        for (; index < sourceLength; index++) {
          char encoded = source[index];
          char charValue;
          try {
            Object[] args = {(int) encoded};
            HashMap cache = ResourceLoader.methodCache;
            // Each Method is resolved once per cache key and then reused from the shared cache.
            // The class and name arguments are computed only on that first lookup.
            Object method = cache.get(1383571807);
            if (method == null) {
              float pointLength = PointF.length(0.0F, 0.0F);
              Class target = (Class) ResourceLoader.loadClass((pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 422,
                  19 - ExpandableListView.getPackedPositionGroup(0L), (char) (59241 - Color.red(0)));
              byte zero = (byte) 0;
              byte zeroCopy = (byte) zero;
              Object[] name = new Object[1];
              decodeName(zero, zeroCopy, (byte) zeroCopy, name);
              method = target.getMethod((String) name[0], int.class);
              cache.put(1383571807, method);
            }
            // invoke boxes the return value, so the target must return a char.
            // InvocationTargetException is unwrapped below so that the target's own exception
            // propagates instead.
            charValue = (Character) ((Method) method).invoke(null, args);
          } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
              throw cause;
            }
            throw e;
          }
          mapped[index] = charValue;
        }
        source = mapped;
      }
      char[] chars = new char[length];
      // Copies length chars starting at offset, and offset + length past the table's end throws.
      System.arraycopy(source, offset, chars, 0, length);
      if (maskBytes != null) {
        char[] masked = new char[length];
        header.length = 0;
        char previous = '\0';
        // The loop index is header.length, which changes only through the reflective call after
        // each position. That call must therefore advance it, or the loop never ends.
        while (true) {
          int position = header.length;
          if (position < length) {
            // A mask byte of 1 and any other value select different two-argument methods. Both
            // receive the current char and the previous output char.
            if (maskBytes[position] == 1) {
              char current = chars[position];
              char charValue;
              try {
                Object[] args = new Object[2];
                args[1] = (int) previous;
                args[0] = (int) current;
                HashMap cache = ResourceLoader.methodCache;
                Object method = cache.get(140772692);
                if (method == null) {
                  Class target = (Class) ResourceLoader.loadClass((android.os.Process.myPid() >> 22) + 104,
                      19 - TextUtils.indexOf("", "", 0, 0),
                      (char) (ViewConfiguration.getWindowTouchSlop() >> 8));
                  byte zero = (byte) 0;
                  byte nameLength = (byte) encodedBytes.length;
                  Object[] name = new Object[1];
                  decodeName(zero, (byte) zero, nameLength, name);
                  String methodName = (String) name[0];
                  Class[] types = new Class[2];
                  types[1] = types[0] = int.class;
                  method = target.getMethod(methodName, types);
                  cache.put(140772692, method);
                }
                charValue = (Character) ((Method) method).invoke(null, args);
              } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                  throw cause;
                }
                throw e;
              }
              masked[position] = charValue;
            } else {
              char current = chars[position];
              char charValue;
              try {
                Object[] args = new Object[2];
                args[1] = (int) previous;
                args[0] = (int) current;
                HashMap cache = ResourceLoader.methodCache;
                Object method = cache.get(-1188699739);
                if (method == null) {
                  float minVolume = AudioTrack.getMinVolume();
                  Class target = (Class) ResourceLoader.loadClass((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)
                      + 211, (android.os.Process.myPid() >> 22) + 25,
                      (char) (39764 - (ViewConfiguration.getFadingEdgeLength() >> 16)));
                  byte zero = (byte) 0;
                  byte zeroCopy = (byte) zero;
                  Object[] name = new Object[1];
                  decodeName(zero, zeroCopy, (byte) (zeroCopy | 6), name);
                  String methodName = (String) name[0];
                  Class[] types = new Class[2];
                  types[1] = types[0] = int.class;
                  method = target.getMethod(methodName, types);
                  cache.put(-1188699739, method);
                }
                charValue = (Character) ((Method) method).invoke(null, args);
              } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                  throw cause;
                }
                throw e;
              }
              masked[position] = charValue;
            }
            // previous holds the transformed char rather than the input, so each output position
            // depends on all earlier outputs.
            previous = masked[header.length];
            try {
              Object[] args = new Object[2];
              args[1] = header;
              args[0] = header;
              HashMap cache = ResourceLoader.methodCache;
              Object method = cache.get(33837334);
              if (method == null) {
                int first = 159 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                float maxVolume = AudioTrack.getMaxVolume();
                Class target = (Class) ResourceLoader.loadClass(first,
                    27 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                    (char) (ViewConfiguration.getWindowTouchSlop() >> 8));
                byte zero = (byte) 0;
                byte zeroCopy = (byte) zero;
                Object[] name = new Object[1];
                decodeName(zero, zeroCopy, (byte) (zeroCopy + 5), name);
                method = target.getMethod((String) name[0], Object.class, Object.class);
                cache.put(33837334, method);
              }
              ((Method) method).invoke(null, args);
              // continue goes back to re-read header.length after the call has updated it.
              continue;
            } catch (Throwable e) {
              Throwable cause = e.getCause();
              if (cause != null) {
                throw cause;
              }
              throw e;
            }
          }
          // The masked result replaces chars only after every position has been processed.
          chars = masked;
          break;
        }
      }
      // Rotation runs only for a positive value. The parity of decodeStep + 105 then picks between
      // the inline copies and CharArrays.copyChars.
      if ((rotation > 0 ? 1 : 0) != 0) {
        int rotateStep = decodeStep + 105;
        decodeCounter = rotateStep % 128;
        if (rotateStep % 2 != 0) {
          char[] rotated = new char[length];
          System.arraycopy(chars, 0, rotated, 1, length);
          System.arraycopy(rotated, 1, chars, length / rotation, rotation);
          System.arraycopy(rotated, rotation, chars, 0, length * rotation);
        } else {
          char[] rotated = new char[length];
          CharArrays.copyChars(chars, 0, rotated, 0, length, length, rotation, rotated, 0, chars, rotation, rotated, rotation, chars, 0);
        }
      }
      int enabled;
      // Reversal writes chars[length - position - 1] to position. For example, with length 3,
      // output positions 0, 1 and 2 take input positions 2, 1 and 0.
      if (reverse) {
        int reverseStep = decodeCounter + 101;
        decodeStep = reverseStep % 128;
        char[] reversed;
        int position;
        if ((reverseStep % 2 == 0 ? 1 : 0) != 0) {
          reversed = new char[length];
          position = 1;
        } else {
          reversed = new char[length];
          position = 0;
        }
        while (true) {
          header.length = position;
          if ((position < length ? 51 : 50) == 50) {
            break;
          }
          int loopStep = decodeStep + 83;
          decodeCounter = loopStep % 128;
          int loopParity = loopStep % 2;
          reversed[position] = chars[length - position - 1];
          position++;
        }
        enabled = 1;
        int doneStep = decodeCounter + 11;
        decodeStep = doneStep % 128;
        int doneParity = doneStep % 2;
        chars = reversed;
      } else {
        enabled = 1;
      }
      // enabled is 1 on both branches, so only a positive shift applies. Each char is then lowered
      // by params[2]; for example, shift 3 turns code 100 into 97.
      if ((shift <= 0 ? 0 : enabled) != 0) {
        int position = 0;
        while (true) {
          header.length = position;
          if (position >= length) {
            break;
          }
          chars[position] -= params[2];
          position++;
        }
      }
      out[0] = new String(chars);
    } catch (Throwable undeclared) {
      // Any throwable, checked or not, leaves decode unchanged through rethrow.
      throw rethrow(undeclared);
    }
  }
  
  // Builds a reflective method name from the encoded byte table into out[0].
  public static void decodeName(int offset, short count, short base, Object[] out) {
    // Table reads start just after index 3 - 2 * offset. For example, with offset 0 and count 2,
    // size is 7, bytes are written at 0..6, and the table is read at indexes 4 through 9.
    int position = 3 - offset * 2;
    int size = count * 3 + 1;
    int value = base + 98;
    byte[] data = encodedBytes;
    byte[] bytes = new byte[size];
    int last = size - 1;
    int written;
    if (data == null) {
      written = 0;
      value = position + value;
    } else {
      written = 0;
    }
    while (true) {
      bytes[written] = (byte) value;
      int nextWritten = written + 1;
      // Stops once index last has been written, so exactly count * 3 + 1 bytes are produced. The
      // first byte is base + 98 and uses no table entry.
      if (written == last) {
        // The hibyte constructor with 0 turns each byte b into the char b & 0xFF.
        out[0] = new String(bytes, 0);
        return;
      }
      position++;
      byte delta = data[position];
      written = nextWritten;
      value = delta + value;
    }
  }
  
  public final boolean isInitialized() {
    // Every call advances the shared init counters, each kept in 0..127, and the flag is read
    // before the parity check below.
    int step = initCounter + 23;
    int counter = initStep = step % 128;
    int parity = step % 2;
    boolean initialized = this.initialized;
    int next = counter + 37;
    initCounter = next % 128;
    // An even counter + 37 returns the flag, and an odd sum ends in the throw null.
    if ((next % 2 != 0 ? 1 : 0) == 0) {
      return initialized;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }
}
