/*
 * Adapts an NfcConfiguration to the NfcSettings interface and builds that configuration. Each
 * getter of NfcConfigWrapper reads one value from the wrapped configuration while stepping the
 * static opCounter and opSeed, which every instance shares, through additions reduced modulo 128.
 * ConfigBuilder.build installs AlwaysAttemptPredicate and may enable screen-off NFC when the
 * device manufacturer contains a marker decoded from vals. It then fixes one transaction and zero
 * back-off. The decoding resolves static helper methods by reflection and caches each Method in
 * ResourceLoader.methodCache under an int key, so later calls skip class loading and name
 * decoding.
 */
package app.hce;

import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.assaabloy.mobilekeys.api.hce.AttemptNfcPredicate;
import com.assaabloy.mobilekeys.api.hce.NfcConfiguration;
import com.d.cipher.Counter;

import app.reflect.ResourceLoader;

import java.lang.reflect.Method;
import java.util.HashMap;

public final class NfcConfigWrapper implements NfcSettings {
   /**
    * Static, so it is shared by every wrapper; each getter writes it as a sum reduced modulo 128,
    * which gives 0 to 127 for non-negative sums.
    */
   public static int opCounter;
   /**
    * Starts at 1; the getters read one of opSeed and opCounter and write the other, so the values
    * seen depend on the order in which getters are called.
    */
   public static int opSeed = 1;
   /**
    * The source of every value the getters return; no getter alters it.
    */
   public final NfcConfiguration configuration;

   /**
    * Stores the reference as given, with no null check.
    */
   public NfcConfigWrapper(NfcConfiguration configuration) {
      this.configuration = configuration;
   }

   /**
    * Casts the wrapped predicate to HceAttemptPredicate, so a predicate of another type fails with
    * ClassCastException; the cast object is returned when the final sum is odd.
    */
   public final HceAttemptPredicate getPredicate() {
      int seed = opSeed;
      // The XOR plus the doubled AND add up to seed + 117: from opSeed 1 the sum is 118, so
      // opCounter becomes 118.
      int mixed = seed & ~0x75 | ~seed & 0x75;
      int carry = -(-((seed & 0x75) << 1));
      int sum = ((mixed | carry) << 1) - (carry ^ mixed);
      opCounter = sum % 128;
      int parity = sum % 2;
      HceAttemptPredicate predicate = (HceAttemptPredicate) configuration.attemptNfcPredicate();
      int counter = opCounter;
      int common = counter & 0x59;
      // common plus (counter | 0x59) equals counter + 89; from 118 this is 207, so opSeed becomes
      // 79 and the odd sum selects the return that follows.
      int next = common + (counter ^ 0x59 | common);
      opSeed = next % 128;
      if ((next % 2 == 0 ? 1 : 0) != 1) {
         return predicate;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * Steps opCounter once, then delegates to getPredicate, which steps both counters again and
    * supplies the cast predicate.
    */
   @Override
   public final AttemptNfcPredicate attemptNfcPredicate() {
      int seed = opSeed;
      // Doubled (seed | 6) minus (seed ^ 6) is seed + 6, and less 1 gives seed + 5; from opSeed 1
      // the sum is 6, which is even, so the next test picks the direct return of getPredicate.
      int sum = ((seed | 6) << 1) - (seed ^ 6) + 0 - 1;
      opCounter = sum % 128;
      if ((sum % 2 != 0 ? 8 : 77) != 8) {
         return getPredicate();
      }
      getPredicate();
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * Returns the wrapped configuration's screen-off flag when the final sum is odd.
    */
   @Override
   public final boolean attemptNfcWithScreenOff() {
      int seed = opSeed;
      int common = seed & 0x29;
      int either = seed | 0x29;
      // (s ^ m) plus twice (s & m) is seed + 41; from opSeed 1 this gives 42 for opCounter.
      int sum = (common ^ either) + ((either & common) << 1);
      opCounter = sum % 128;
      int parity = sum % 2;
      boolean screenOff = configuration.attemptNfcWithScreenOff();
      int counter = opCounter;
      int shared = counter & 0x17;
      // shared plus (counter | 0x17) is counter + 23; from 42 it is 65, which is odd, so the flag
      // is returned and opSeed becomes 65.
      int next = shared + (counter ^ 0x17 | shared);
      opSeed = next % 128;
      if ((next % 2 == 0 ? 0 : 1) == 1) {
         return screenOff;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * Returns the wrapped count on every path; the arithmetic around it only updates statics, and
    * its parity values are never read.
    */
   @Override
   public final int numberOfNfcTransactionsNeeded() {
      // opSeed + 85 reduced modulo 128 goes to opCounter; from opSeed 1 this is 86.
      int step = opSeed + 86 - 1;
      opCounter = step % 128;
      int parity = step % 2;
      int count = configuration.numberOfNfcTransactionsNeeded();
      int seed = opSeed;
      // Equals seed + 105 and also lands in opCounter, overwriting the value just stored, so this
      // getter leaves opSeed unchanged.
      int next = ((seed | 0x69) << 1) - (seed ^ 0x69);
      opCounter = next % 128;
      int nextParity = next % 2;
      return count;
   }

   /**
    * Returns the wrapped timeout on every path, whatever the counters hold.
    */
   @Override
   public final int timeout() {
      // Reads opCounter rather than opSeed: opCounter + 57 becomes opSeed.
      int step = opCounter + 58 - 1;
      opSeed = step % 128;
      int parity = step % 2;
      int timeout = configuration.timeout();
      int counter = opCounter;
      int common = counter & 0x15;
      // Subtracting the complement of x and then 1 adds x, so this is common + (counter | 0x15),
      // which is counter + 21.
      int next = common - ~-(-(counter ^ 0x15 | common)) - 1;
      opSeed = next % 128;
      int nextParity = next % 2;
      return timeout;
   }

   /**
    * Reads the back-off from the wrapped configuration on either branch.
    */
   @Override
   public final int transactionBackOff() {
      int seed = opSeed;
      // Doubled OR minus XOR is seed + 119; from opSeed 1 this is 120, which is even and selects
      // the first branch.
      int sum = ((seed | 0x77) << 1) - (~seed & 0x77 | seed & ~0x77);
      opCounter = sum % 128;
      int backOff;
      if ((sum % 2 != 0 ? 85 : 99) != 85) {
         backOff = configuration.transactionBackOff();
      } else {
         backOff = configuration.transactionBackOff();
         try {
            int trap = 14 / 0;
         } catch (Throwable e) {
            throw e;
         }
      }
      int counter = opCounter;
      int partial = ((counter | 0x70) << 1) - (counter ^ 0x70);
      // (partial | -1) is -1, so this is -2 + partial + 1, or partial - 1; with partial = counter
      // + 112 the result is counter + 111.
      int next = ((partial | 0xffffffff) << 1) - ~partial;
      opSeed = next % 128;
      int nextParity = next % 2;
      return backOff;
   }

   /**
    * Approves every NFC attempt: attemptNfc returns true on each call, while it steps callCounter,
    * which is static and shared across instances.
    */
   public static final class AlwaysAttemptPredicate implements HceAttemptPredicate {
      public static int callCounter;

      @Override
      public final boolean attemptNfc() {
         int current = callCounter;
         int common = current & 0x5f;
         // Doubled OR minus XOR gives current + 95; reduced modulo 128 from 0 this is 95.
         int sum = ((current ^ 0x5f | common) << 1) - ((current | 0x5f) & ~common);
         int reduced = sum % 128;
         int parity = sum % 2;
         int reducedCommon = reduced & 0x2d;
         int doubled = (reduced ^ 0x2d | reducedCommon) << 1;
         int negated = -((reduced | 0x2d) & ~reducedCommon);
         // doubled is 2 × (reduced | 0x2d) and negated is -(reduced ^ 0x2d), and their sum is
         // reduced + 45; from 95 callCounter becomes 140 % 128 = 12.
         int next = ((doubled | negated) << 1) - (negated ^ doubled);
         callCounter = next % 128;
         int nextParity = next % 2;
         return true;
      }
   }

   /**
    * Builds an NfcConfiguration through the SDK builder and wraps it; the static tables keys and
    * vals and the constant seed are set once during class initialization, before any build call.
    */
   public static final class ConfigBuilder {
      public static byte[] keys = null;
      public static int stepCounter;
      public static int stepSeed;
      /**
       * Encoded marker characters, read at offset plus position; the manufacturer check runs only
       * when this array is non-empty.
       */
      public static char[] vals;
      /**
       * Passed as the third argument to the mixing helper for every decoded character.
       */
      public static long seed;
      /**
       * One SDK builder per ConfigBuilder, so repeated build calls reuse and reconfigure the same
       * builder.
       */
      public final NfcConfiguration.Builder builder = new NfcConfiguration.Builder();
      /**
       * While this is false, build runs the manufacturer check before building.
       */
      public boolean loaded = false;

      static {
         // Runs first in the static block, so keys is set before any decode call.
         initKeys();
         stepCounter = 0;
         stepSeed = 1;
         vals = new char[]{};
         seed = 6317660728118698379L;
      }

      /**
       * Every call installs AlwaysAttemptPredicate, one transaction and zero back-off; only the
       * screen-off flag depends on the device. Exceptions from the reflective calls leave through
       * rethrow with their type unchanged.
       */
      public final NfcConfigWrapper build() {
         try {
            int step = stepCounter + 107;
            stepSeed = step % 128;
            int parity = step % 2;
            // Set before the manufacturer check, so the predicate is in place whichever branch
            // runs.
            builder.setAttemptNfcPredicate(new AlwaysAttemptPredicate());
            if (!loaded) {
               int nextStep = stepSeed + 125;
               stepCounter = nextStep % 128;
               int nextParity = nextStep % 2;
               String manufacturer = Build.MANUFACTURER;
               // with the marker's table blank, no manufacturer is matched
               if ((manufacturer != null && vals.length > 0 ? 1 : 0) == 1) {
                  String lowerManufacturer = manufacturer.toLowerCase();
                  int length = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 7;
                  char key = (char) (-1 - MotionEvent.axisFromString(""));
                  int offset = ViewConfiguration.getScrollDefaultDelay() >> 16;
                  // The loop index, shared with the reflective step helper, which receives it as
                  // both of its arguments.
                  Counter counter = new Counter();
                  // Holds each decoded value as a long until all length entries are ready; the
                  // second pass then narrows them to chars.
                  long[] decoded = new long[length];
                  counter.count = 0;
                  // Decodes the marker from vals through reflectively loaded helpers
                  while (true) {
                     // The index is re-read from counter.count on each pass, so the loop ends only
                     // once the step helper has raised it to length.
                     int position = counter.count;
                     if (position < length) {
                        char encoded = ConfigBuilder.vals[offset + position];
                        HashMap methodCache;
                        long value;
                        try {
                           // The char is widened to int to match the helper's int parameter.
                           Object[] args = {(int) encoded};
                           methodCache = ResourceLoader.methodCache;
                           // A cache hit skips class loading and name decoding; the key must stay
                           // paired with the parameter signature used at getMethod.
                           Object method = methodCache.get(-1596305679);
                           if (method == null) {
                              Class loaderClass = (Class) ResourceLoader.loadClass((ViewConfiguration.getKeyRepeatDelay() >> 16) + 1026,
                                      20 - View.resolveSize(0, 0),
                                      (char) (4204 - Drawable.resolveOpacity(0, 0)));
                              byte zero = (byte) 0;
                              byte minusOne = (byte) (zero - 1);
                              Object[] nameOut = new Object[1];
                              // With length 0, decode builds a one-character name from base alone
                              // and reads no bytes from the key table.
                              decode((byte) (minusOne + 3), zero, minusOne, nameOut);
                              method = loaderClass.getMethod((String) nameOut[0], int.class);
                              methodCache.put(-1596305679, method);
                           }
                           // Invoked statically with a null receiver; the result is unboxed from
                           // Long.
                           value = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                           // Unwraps InvocationTargetException, so the helper's own exception
                           // reaches the caller instead of the reflective wrapper.
                           Throwable cause = e.getCause();
                           if (cause != null) {
                              throw cause;
                           }
                           throw e;
                        }
                        // Widened to long, together with the decoded value and the seed, to match
                        // the helper's (long, long, long, int) signature.
                        long index = counter.count;
                        long mixSeed = ConfigBuilder.seed;
                        long mixed;
                        try {
                           Object[] args = new Object[4];
                           args[3] = (int) key;
                           args[2] = mixSeed;
                           args[1] = index;
                           args[0] = value;
                           Object method = methodCache.get(-748119529);
                           if (method == null) {
                              Class loaderClass = (Class) ResourceLoader.loadClass(713
                                      - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                                      TextUtils.lastIndexOf("", '0') + 20,
                                      (char) (17963 - MotionEvent.axisFromString("")));
                              byte zero = (byte) 0;
                              byte minusOne = (byte) (zero - 1);
                              Object[] nameOut = new Object[1];
                              decode((byte) (minusOne + 1), zero, minusOne, nameOut);
                              String methodName = (String) nameOut[0];
                              Class[] paramTypes = new Class[4];
                              Class<Long> longType = long.class;
                              paramTypes[0] = longType;
                              paramTypes[1] = longType;
                              paramTypes[2] = longType;
                              paramTypes[3] = int.class;
                              method = loaderClass.getMethod(methodName, paramTypes);
                              methodCache.put(-748119529, method);
                           }
                           mixed = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                           Throwable cause = e.getCause();
                           if (cause != null) {
                              throw cause;
                           }
                           throw e;
                        }
                        // Stored at position, the index read before the step helper runs.
                        decoded[position] = mixed;
                        try {
                           Object[] args = new Object[2];
                           args[1] = counter;
                           args[0] = counter;
                           Object method = methodCache.get(-651387255);
                           if (method == null) {
                              Class loaderClass = (Class) ResourceLoader.loadClass(85 - ImageFormat.getBitsPerPixel(0),
                                      17 - ExpandableListView.getPackedPositionChild(0L),
                                      (char) (ViewConfiguration.getLongPressTimeout() >> 16));
                              byte zero = (byte) 0;
                              byte minusOne = (byte) (zero - 1);
                              Object[] nameOut = new Object[1];
                              decode((byte) -minusOne, zero, minusOne, nameOut);
                              method = loaderClass.getMethod((String) nameOut[0], Object.class, Object.class);
                              methodCache.put(-651387255, method);
                           }
                           ((Method) method).invoke(null, args);
                           // Returns to the loop test only after the step helper has returned
                           // normally.
                           continue;
                        } catch (Throwable e) {
                           Throwable cause = e.getCause();
                           if (cause != null) {
                              throw cause;
                           }
                           throw e;
                        }
                     }
                     // The second pass restarts counter at 0 and narrows each long to a char.
                     char[] chars = new char[length];
                     counter.count = 0;
                     while (true) {
                        int charIndex = counter.count;
                        if ((charIndex < length ? 22 : 33) != 33) {
                           // The (char) cast keeps only the low 16 bits of each decoded long.
                           chars[charIndex] = (char) (int) decoded[charIndex];
                           try {
                              Object[] args = new Object[2];
                              args[1] = counter;
                              args[0] = counter;
                              HashMap methodCache = ResourceLoader.methodCache;
                              Object method = methodCache.get(-651387255);
                              if (method == null) {
                                 Class loaderClass = (Class) ResourceLoader.loadClass(KeyEvent.normalizeMetaState(0) + 86,
                                         18 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                                         (char) Gravity.getAbsoluteGravity(0, 0));
                                 byte zero = (byte) 0;
                                 byte minusOne = (byte) (zero - 1);
                                 Object[] nameOut = new Object[1];
                                 decode((byte) -minusOne, zero, minusOne, nameOut);
                                 method = loaderClass.getMethod((String) nameOut[0], Object.class, Object.class);
                                 methodCache.put(-651387255, method);
                              }
                              ((Method) method).invoke(null, args);
                              // As in the first pass, progress depends on the step helper
                              // advancing counter.count.
                              continue;
                           } catch (Throwable e) {
                              Throwable cause = e.getCause();
                              if (cause != null) {
                                 throw cause;
                              }
                              throw e;
                           }
                        }
                        // Screen-off NFC is enabled only for manufacturers containing the decoded marker
                        if (lowerManufacturer.contains(new String(chars).intern())) {
                           builder.unsafe_setAttemptNfcWithScreenOff(true);
                        }
                        break;
                     }
                     break;
                  }
               }
            }
            // Applied after the optional screen-off flag, so these two values are the same on
            // every device.
            NfcConfiguration configuration = builder.setNumberOfNfcTransactionsNeeded(1).setTransactionBackOff(0)
                    .build();
            // When the SDK builder yields null, build returns null if stepSeed + 33 is even.
            if (configuration == null) {
               int nullStep = stepSeed + 33;
               stepCounter = nullStep % 128;
               if ((nullStep % 2 != 0 ? 0 : 1) == 1) {
                  return null;
               }
               try {
                  throw null;
               } catch (Throwable e) {
                  throw e;
               }
            }
            // Each call wraps the freshly built configuration in a new wrapper.
            return new NfcConfigWrapper(configuration);
         } catch (Throwable undeclared) {
            // The throw keyword only satisfies the compiler, because rethrow itself throws and
            // never returns.
            throw rethrow(undeclared);
         }
      }

      // Decodes a string from the key table and stores it in out[0]
      public static void decode(byte base, int length, int start, Object[] out) {
         // The first byte written is 110 - 2 × base; each later byte subtracts the next key byte
         // from the running value.
         int value = 110 - base * 2;
         // The size is always odd, so length 0 yields a single byte.
         int size = length * 2 + 1;
         byte[] data = keys;
         // Key bytes are read from start + 5 onward, because index is incremented before each
         // read.
         int index = start + 4;
         byte[] bytes = new byte[size];
         int last = size - 1;
         int position;
         if (data == null) {
            value += -index;
            position = 0;
         } else {
            position = 0;
         }
         while (true) {
            index++;
            // Each byte becomes a char with high byte 0 through the String(byte[], int)
            // constructor.
            bytes[position] = (byte) value;
            // Stops after writing the last slot, before reading any further key byte.
            if (position == last) {
               out[0] = new String(bytes, 0);
               return;
            }
            position++;
            value += -data[index];
         }
      }

      /**
       * Replaces the null field initializer with an empty array; static initialization calls it
       * first.
       */
      public static void initKeys() {
         keys = new byte[]{};
      }

      /**
       * The type parameter is inferred as an unchecked exception, so any Throwable, including a
       * checked one, can leave build without a throws clause; the erased cast throws the same
       * object unchanged.
       */
      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
