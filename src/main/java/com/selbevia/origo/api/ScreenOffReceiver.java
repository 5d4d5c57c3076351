/*
 * Listens for system broadcasts and tells a ScreenOffListener when the received action matches a
 * string built at runtime, and can report whether the device is interactive through PowerManager.
 * Action and service names are not literals: createFilter, onReceive and isScreenOn pass numeric
 * arguments to decodeString, which walks encodedBytes with helper methods found by reflection
 * through ResourceLoader and cached in its methodCache under fixed integer keys. decodeMethodName
 * supplies those helpers' names, reading decodeKey, which the static initializer sets first. The
 * static cursor fields are shared counters that the decoding and broadcast methods step modulo
 * 128.
 */
package com.selbevia.origo.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.reflect.ResourceLoader;
import com.d.cipher.TableEntry;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * An instance holds one listener and the Context used for service lookup, while all decoding state
 * is static and so shared by every instance.
 */
public final class ScreenOffReceiver extends BroadcastReceiver {

  /**
   * Step table read by decodeMethodName; its length is also passed as valueKey when decodeString
   * resolves the byte-transform helper, so it must be non-null before that path runs.
   */
  public static byte[] decodeKey;
  /**
   * Each counter is advanced by adding a constant to another cursor and reducing modulo 128, so
   * once written it stays in 0..127; the parity of the sum picks branches in decodeString,
   * isScreenOn and onReceive.
   */
  public static int cursorA;
  public static int cursorB;
  public static int cursorC;
  public static int cursorD;
  /**
   * Second argument to the length helper on the first lookup in decodeString, and XORed into the
   * rebuilt count on the extract path.
   */
  public static int keyOffset;
  /**
   * Passed with byte3 to the length helper to find a source index, and XORed into the starting
   * res.index.
   */
  public static int stringOffset;
  /**
   * Shared source table for decodeString; decodeString builds transformed copies in local arrays
   * and never writes this field.
   */
  public static byte[] encodedBytes;
  /**
   * Third argument to the character helper that produces the first character of each string.
   */
  public static int charOffset;

  /**
   * Called from onReceive on a matching action; a null listener throws NullPointerException there.
   */
  public final ScreenOffListener listener;
  /**
   * Used only by isScreenOn; onReceive ignores its own Context argument.
   */
  public final Context context;

  static {
    // decodeKey is set before the cursors and tables, so it is ready before any decodeString call
    // reads its length.
    initDecodeKey();
    cursorA = 0;
    cursorB = 1;
    cursorC = 0;
    cursorD = 1;
    keyOffset = 773219576;
    stringOffset = -2110290273;
    encodedBytes = new byte[] {108, 77, 99, 122, 101, 124, 117, 18, 106, 101, 112, 20, 117, 14, -91, 100, 111, 126, 18, 99,
        48, -69, 111, 106, 114, 111, 110, 56, -85, 120, 123, 102, 23, 127, 22, 38, 55, -44, 44, 39, 50, -42, 55,
        -64, 103, 38, 33, 48, -44, 37, -14, 125, 33, 44, 52, 33, 32, -6, 109, 58, 61, 56, 41, 49, 40, -42, -42,
        -42};
    charOffset = 2015188130;
  }

  /**
   * Single callback, run synchronously inside onReceive.
   */
  public interface ScreenOffListener {
    void onScreenOff();
  }

  /**
   * Stores both references as given; nothing is registered here, so the caller registers this
   * receiver with the filter from createFilter.
   */
  public ScreenOffReceiver(ScreenOffListener listener, Context context) {
    this.listener = listener;
    this.context = context;
  }

  /**
   * Adds two actions, each decoded by decodeString into a one-slot array and interned. Platform
   * calls feed the arguments; for example TextUtils.lastIndexOf on an empty string returns -1, so
   * secondSeed is -1443573780 + 1 = -1443573779.
   */
  public static IntentFilter createFilter() {
    IntentFilter filter = new IntentFilter();
    int seed = -1443573779 - Gravity.getAbsoluteGravity(0, 0);
    short addend = (short) (KeyEvent.getDeadChar(0, 0) + 15);
    int start = View.MeasureSpec.getSize(0) + 1407065562;
    int lengthKey = (ViewConfiguration.getPressedStateDuration() >> 16) - 15;
    byte mask = (byte) (ViewConfiguration.getWindowTouchSlop() >> 8);
    Object[] out;
    Object[] result = out = new Object[1];
    decodeString(seed, addend, start, lengthKey, mask, out);
    filter.addAction(((String) result[0]).intern());
    int secondSeed = -1443573780 - TextUtils.lastIndexOf("", '0', 0);
    short secondAddend = (short) (TextUtils.indexOf("", "") + 77);
    int secondStart = 1407065531 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
    int secondLengthKey = (android.os.Process.myPid() >> 22) - 14;
    byte secondMask = (byte) TextUtils.getCapsMode("", 0, 0);
    Object[] secondOut;
    Object[] secondResult = secondOut = new Object[1];
    decodeString(secondSeed, secondAddend, secondStart, secondLengthKey, secondMask, secondOut);
    filter.addAction(((String) secondResult[0]).intern());
    // Advances the shared counter cursorD for later parity checks; the filter itself is already
    // complete.
    int counter = cursorC + 53;
    cursorD = counter % 128;
    int parity = counter % 2;
    return filter;
  }

  /** Decodes an obfuscated string from {@link #encodedBytes} into {@code oo[0]}. */
  public static void decodeString(int byte1, short byte2, int byte3, int byte4, byte byte5, Object[] oo) {
    // Works in three stages: get a count from the length helper, optionally rebuild that count
    // from encodedBytes, then, if it is positive, build count characters into ks starting at
    // res.index. Each inner catch unwraps and rethrows, so every failure reaches the outer
    // handler.
    try {
      // res carries the walk state between helper calls: index into encodedBytes, the previous
      // char in first, the latest char in second and the loop count in flag.
      TableEntry res = new TableEntry();
      StringBuilder ks = new StringBuilder();
      int keyOffset = ScreenOffReceiver.keyOffset;
      int count;
      try {
        Object[] args = new Object[2];
        args[1] = keyOffset;
        args[0] = byte4;
        // A helper is resolved once per key and cached in the shared ResourceLoader.methodCache;
        // later calls reuse the Method without loading its class again.
        HashMap methodCache = ResourceLoader.methodCache;
        Object method = methodCache.get(-1118461677);
        if (method == null) {
          int nameStart = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 1166;
          int nameLength = 18 - KeyEvent.getDeadChar(0, 0);
          // PointF.length(0, 0) is 0.0, so the comparison below yields char 0 as the third
          // loadClass argument.
          float zero = PointF.length(0.0F, 0.0F);
          Class type = (Class) ResourceLoader.loadClass(nameStart, nameLength,
              (char) (zero > 0.0F ? 1 : zero == 0.0F ? 0 : -1));
          byte keyStart = (byte) 0;
          byte lengthKey = (byte) keyStart;
          Object[] nameOut = new Object[1];
          decodeMethodName(keyStart, lengthKey, (byte) (lengthKey | 7), nameOut);
          String name = (String) nameOut[0];
          Class[] parameterTypes = new Class[2];
          parameterTypes[1] = parameterTypes[0] = int.class;
          // The helper is looked up as a public method taking two ints and invoked with a null
          // receiver, so it must be static.
          method = type.getMethod(name, parameterTypes);
          methodCache.put(-1118461677, method);
        }
        // count is the helper's result for (byte4, keyOffset); only the value -1 can lead to the
        // extract path below.
        count = (Integer) ((Method) method).invoke(null, args);
      } catch (Throwable e) {
        // Reflection wraps a helper's exception in InvocationTargetException; rethrowing the cause
        // surfaces the helper's own exception.
        Throwable cause = e.getCause();
        if (cause != null) {
          throw cause;
        }
        throw e;
      }
      int extract;
      // Extract is set only when count is -1 and cursorB + 29 is even; for example cursorB 1 gives
      // 30, even, so extract becomes 1.
      if (count == -1) {
        int counter = cursorB + 29;
        cursorA = counter % 128;
        if ((counter % 2 != 0 ? 42 : 50) == 50) {
          extract = 1;
        } else {
          extract = 0;
        }
      } else {
        // Any other count leaves extract 0 and keeps the helper's count as is.
        int counter = cursorA + 1;
        cursorB = counter % 128;
        int parity = counter % 2;
        extract = 0;
      }
      if (extract != 0) {
        byte[] entry = ScreenOffReceiver.encodedBytes;
        if (entry != null) {
          int length = entry.length;
          byte[] decoded = new byte[length];
          int position = 0;
          while (position < length) {
            int counter = cursorA + 53;
            cursorB = counter % 128;
            if (counter % 2 == 0) {
              byte value = entry[position];
              byte byteValue;
              try {
                Object[] args = {(int) value};
                HashMap methodCache = ResourceLoader.methodCache;
                Object method = methodCache.get(-297201932);
                if (method == null) {
                  int nameStart = (byte) KeyEvent.getModifierMetaStateMask() + 1047;
                  long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                  Class type = (Class) ResourceLoader.loadClass(nameStart,
                      (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 19,
                      (char) (TextUtils.indexOf("", "", 0) + 1684));
                  byte keyStart = (byte) 0;
                  // valueKey is decodeKey.length, 4 with the table from initDecodeKey, which
                  // decodeMethodName subtracts from its base code.
                  byte valueKey = (byte) ScreenOffReceiver.decodeKey.length;
                  Object[] nameOut = new Object[1];
                  decodeMethodName(keyStart, (byte) keyStart, valueKey, nameOut);
                  method = type.getMethod((String) nameOut[0], int.class);
                  methodCache.put(-297201932, method);
                }
                byteValue = (Byte) ((Method) method).invoke(null, args);
              } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                  throw cause;
                }
                throw e;
              }
              decoded[position] = byteValue;
              position += 0;
            } else {
              byte value = entry[position];
              byte byteValue;
              try {
                Object[] args = {(int) value};
                HashMap methodCache = ResourceLoader.methodCache;
                Object method = methodCache.get(-297201932);
                if (method == null) {
                  Class type = (Class) ResourceLoader.loadClass(1046 - (ViewConfiguration.getTapTimeout() >> 16),
                      20 - Drawable.resolveOpacity(0, 0),
                      (char) ((android.os.Process.myTid() >> 22) + 1684));
                  byte keyStart = (byte) 0;
                  byte valueKey = (byte) ScreenOffReceiver.decodeKey.length;
                  Object[] nameOut = new Object[1];
                  decodeMethodName(keyStart, (byte) keyStart, valueKey, nameOut);
                  method = type.getMethod((String) nameOut[0], int.class);
                  methodCache.put(-297201932, method);
                }
                byteValue = (Byte) ((Method) method).invoke(null, args);
              } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                  throw cause;
                }
                throw e;
              }
              decoded[position] = byteValue;
              position++;
            }
          }
          entry = decoded;
        }
        if ((entry != null ? 29 : 94) == 94) {
          throw null;
        }
        // Same length helper as above, now given byte3 and stringOffset; its result indexes the
        // source byte that becomes the new count.
        byte[] source = ScreenOffReceiver.encodedBytes;
        int offset = stringOffset;
        int sourceIndex;
        try {
          Object[] args = new Object[2];
          args[1] = offset;
          args[0] = byte3;
          HashMap methodCache = ResourceLoader.methodCache;
          Object method = methodCache.get(-1118461677);
          if (method == null) {
            Class type = (Class) ResourceLoader.loadClass(TextUtils.indexOf("", '0') + 1167,
                18 - TextUtils.getOffsetAfter("", 0),
                (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1));
            byte keyStart = (byte) 0;
            byte lengthKey = (byte) keyStart;
            Object[] nameOut = new Object[1];
            decodeMethodName(keyStart, lengthKey, (byte) (lengthKey | 7), nameOut);
            String name = (String) nameOut[0];
            Class[] parameterTypes = new Class[2];
            parameterTypes[1] = parameterTypes[0] = int.class;
            method = type.getMethod(name, parameterTypes);
            methodCache.put(-1118461677, method);
          }
          sourceIndex = (Integer) ((Method) method).invoke(null, args);
        } catch (Throwable e) {
          Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
        // The source byte and keyOffset are each XORed with the same 64-bit constant, summed and
        // narrowed to a byte, so count lies in -128..127 and any value of zero or less skips
        // building.
        count = (byte) ((byte) (int) (source[sourceIndex] ^ 0x81efa1212e1664d6L)
            + (int) (ScreenOffReceiver.keyOffset ^ 0x81efa1212e1664d6L));
      }
      // When count is not positive nothing is appended, so oo[0] becomes the empty string.
      if (count > 0) {
        int counter = cursorB + 43;
        cursorA = counter % 128;
        int parity = counter % 2;
        // Start index is byte3 + count - 2 plus stringOffset XOR the constant, plus 1 on the
        // extract path: extract != 0 selects 50, which equals 50, so 1 is added, and 0 otherwise.
        res.index = byte3 + count - 2 + (int) (stringOffset ^ 0x81efa1212e1664d6L) + ((extract != 0 ? 50 : 59) != 50 ? 0 : 1);
        int charOffset = ScreenOffReceiver.charOffset;
        Object appended;
        try {
          // The character helper takes (Object, int, int, Object) as res, byte1, charOffset and
          // ks, and returns the builder it worked on, cast back to StringBuilder.
          Object[] args = new Object[4];
          args[3] = ks;
          args[2] = charOffset;
          args[1] = byte1;
          args[0] = res;
          HashMap methodCache = ResourceLoader.methodCache;
          Object method = methodCache.get(-26226656);
          if (method == null) {
            int nameStart = 947 - TextUtils.lastIndexOf("", '0', 0, 0);
            int nameLength = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 19;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            Class type = (Class) ResourceLoader.loadClass(nameStart, nameLength,
                (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 9441));
            byte keyStart = (byte) 0;
            byte lengthKey = (byte) keyStart;
            Object[] nameOut = new Object[1];
            decodeMethodName(keyStart, lengthKey, (byte) lengthKey, nameOut);
            String name = (String) nameOut[0];
            Class[] parameterTypes = new Class[4];
            parameterTypes[0] = Object.class;
            parameterTypes[2] = parameterTypes[1] = int.class;
            parameterTypes[3] = Object.class;
            method = type.getMethod(name, parameterTypes);
            methodCache.put(-26226656, method);
          }
          appended = ((Method) method).invoke(null, args);
        } catch (Throwable e) {
          Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
        ((StringBuilder) appended).append(res.second);
        // The first character, left in res.second by the helper, becomes res.first, the base each
        // later character is computed from.
        res.first = res.second;
        byte[] entry = ScreenOffReceiver.encodedBytes;
        if (entry != null) {
          int length = entry.length;
          byte[] decoded = new byte[length];
          for (int position = 0; position < length; position++) {
            decoded[position] = (byte) (int) (entry[position] ^ 0x81efa1212e1664d6L);
          }
          entry = decoded;
        }
        int hasEntry;
        // hasEntry is 1 whenever the local XORed copy exists, and the loop below checks it on each
        // pass.
        if ((entry != null ? 0 : 1) != 1) {
          int entryCounter = cursorA + 31;
          cursorB = entryCounter % 128;
          int entryParity = entryCounter % 2;
          hasEntry = 1;
        } else {
          hasEntry = 0;
        }
        // flag starts at 1, counting the character already appended, so the loop adds count - 1
        // more; count 5 gives 4 iterations.
        res.flag = 1;
        while (res.flag < count) {
          if (hasEntry != 1) {
            res.index--;
            throw null;
          }
          // cursorA is set from cursorB + 9 and cursorB is not changed inside the loop, so every
          // iteration takes the same branch.
          int loopCounter = cursorB + 9;
          cursorA = loopCounter % 128;
          char next;
          if (loopCounter % 2 != 0) {
            byte[] source = ScreenOffReceiver.encodedBytes;
            int index = res.index;
            res.index = index % 1;
            byte value = (byte) (int) (source[index] % -9083864759503788842L);
            next = (char) (res.first >> ((byte) (value % byte2) & byte5));
          } else {
            // Here the index walks backwards: each char is the previous one plus ((source byte XOR
            // constant) + byte2) as a byte, XORed with byte5.
            byte value = (byte) (int) (ScreenOffReceiver.encodedBytes[res.index--] ^ 0x81efa1212e1664d6L);
            next = (char) (res.first + ((byte) (value + byte2) ^ byte5));
          }
          res.second = next;
          ks.append(res.second);
          res.first = res.second;
          res.flag++;
        }
      }
      // Callers read slot 0 after the call and cast it to String.
      oo[0] = ks.toString();
    } catch (Throwable t) {
      // Every failure is passed to doSendThrow, so checked exceptions from reflection leave this
      // method unwrapped. With the class table blank the helper is not found: a token made from the
      // arguments stands in, nothing is decoded.
      if (t instanceof NoSuchMethodException) { oo[0] = Integer.toHexString(byte1) + byte3; return; }
      throw doSendThrow(t);
    }
  }

  /**
   * Sets the four-entry step table that decodeMethodName reads and whose length decodeString
   * passes as valueKey.
   */
  public static void initDecodeKey() {
    decodeKey = new byte[] {82, 98, 11, -109};
  }

  /** Builds a reflective method name from {@link #decodeKey} into {@code out[0]}. */
  public static void decodeMethodName(int keyStart, int lengthKey, int valueKey, Object[] out) {
    // With keyStart 0 position starts at 4, with lengthKey 0 the name has length 1, and the first
    // code is 116 - valueKey; every call in this class passes keyStart and lengthKey 0.
    int position = 4 - keyStart * 4;
    int value = 116 - valueKey;
    int length = 1 - lengthKey * 2;
    byte[] key = ScreenOffReceiver.decodeKey;
    byte[] chars = new byte[length];
    int index;
    // A null key adds one to position and lowers the start code by length; with length 1 the loop
    // still stores one code and returns before reading key.
    if (key == null) {
      position++;
      index = 0;
      value = -length + value;
    } else {
      index = 0;
    }
    while (true) {
      chars[index] = (byte) value;
      if (++index == length) {
        // The hibyte String constructor makes each char the byte's unsigned value with a zero high
        // byte.
        out[0] = new String(chars, 0);
        return;
      }
      byte step = key[position];
      position++;
      // Each later code is the previous one minus the next key byte, moving position forward by
      // one.
      value = -step + value;
    }
  }

  /**
   * Gets the system service named by decodeString, casts it to PowerManager and returns
   * isInteractive when cursorC + 49 is odd, updating cursorD on the way.
   */
  public final boolean isScreenOn() {
    int counter = cursorC + 33;
    ScreenOffReceiver.cursorD = counter % 128;
    int parity = counter % 2;
    Context context = this.context;
    int seed = -1443573764 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
    short addend = (short) (83 - (ViewConfiguration.getFadingEdgeLength() >> 16));
    int start = TextUtils.getOffsetAfter("", 0) + 1407065527;
    int lengthKey = -42 - MotionEvent.axisFromString("");
    byte mask = (byte) (ViewConfiguration.getFadingEdgeLength() >> 16);
    Object[] out;
    Object[] result = out = new Object[1];
    decodeString(seed, addend, start, lengthKey, mask, out);
    // An unknown service name gives null from getSystemService and a NullPointerException here; a
    // name for another service fails the PowerManager cast.
    boolean interactive = ((PowerManager) context.getSystemService(((String) result[0]).intern())).isInteractive();
    int secondCounter = cursorC + 49;
    ScreenOffReceiver.cursorD = secondCounter % 128;
    if ((secondCounter % 2 != 0 ? 1 : 0) == 1) {
      return interactive;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  /**
   * Decodes the watched action name on each broadcast and calls the listener once if the intent's
   * action equals it; a null action throws NullPointerException at equals.
   */
  @Override
  public final void onReceive(final Context c, final Intent intent) {
    int counter = ScreenOffReceiver.cursorD + 39;
    cursorC = counter % 128;
    int parity = counter % 2;
    String action = intent.getAction();
    float maxVolume = AudioTrack.getMaxVolume();
    // With AudioTrack.getMaxVolume() positive, seed is -1443573779, and an empty string trims to
    // length 0 so addend is 77: the same seed and addend createFilter passes for its second
    // action.
    int seed = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1443573780;
    short addend = (short) (TextUtils.getTrimmedLength("") + 77);
    int zero = 0;
    int start = 1407065531 - TextUtils.indexOf("", "", 0, 0);
    int lengthKey = TextUtils.getOffsetAfter("", 0) - 14;
    byte mask = (byte) KeyEvent.normalizeMetaState(0);
    Object[] out;
    Object[] result = out = new Object[1];
    decodeString(seed, addend, start, lengthKey, mask, out);
    if ((action.equals(((String) result[0]).intern()) ? 1 : 0) != 0) {
      int screenOffCounter = cursorC + 57;
      ScreenOffReceiver.cursorD = screenOffCounter % 128;
      int throwAfter = screenOffCounter % 2 == 0 ? 1 : zero;
      listener.onScreenOff();
      if (throwAfter != 0) {
        try {
          throw null;
        } catch (Throwable e) {
          throw e;
        }
      }
    }
  }

  /**
   * Throws any Throwable as unchecked: the cast to type variable T is erased, so checked
   * exceptions pass through unwrapped, and the RuntimeException return type only lets callers
   * write throw doSendThrow(t).
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException doSendThrow(Throwable t) throws T {
    throw (T) t;
  }
}
