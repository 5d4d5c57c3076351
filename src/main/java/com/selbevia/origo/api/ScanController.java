/*
 * Wraps a reader connection controller to start foreground scanning, stop scanning, report whether
 * it is scanning, enable HCE and list nearby readers, each flagged by whether the reader cache
 * holds its address. A bit mask in scanState records which requests keep scanning running. It is
 * read in the constructor and written back through EncryptedPrefs after each update, under a key
 * string that decrypt builds from a fixed int array. startForeground sets the ENABLED bit and
 * stopScanAll passes that bit to updateScanState. Every log message and the preference key come
 * from decrypt, which runs sixteen rounds per block using helpers that ResourceLoader finds by
 * reflection.
 */
package com.selbevia.origo.api;

import android.app.Notification;

import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.common.annotation.Experimental;
import com.d.cipher.SboxState;
import com.selbevia.origo.api.sds.internal.EncryptedPrefs;

import app.ble.ScannedReader;
import app.readers.ReaderCache;
import app.reflect.ResourceLoader;
import app.logging.LoggerFactoryProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;

public final class ScanController {
  /**
   * Bit that marks a foreground scanning request in scanState.
   */
  private static final int ENABLED = 1;

  public final ReaderConnectionController connection;

  /**
   * Bit mask of active scanning requests; 0 means none, and updateScanState stops scanning when it
   * reaches 0.
   */
  public int scanState;

  public final Logger logger;

  public ScanController(ReaderConnectionController connection) {
    this.logger = LoggerFactoryProvider.getLoggerFactory().getLogger(ScanController.class.getSimpleName());
    this.connection = connection;
    Object[] key = new Object[1];
    decrypt(new int[]{-721787044, -55254796, 2126701356, 689256779, -771926220, 1874876705, -409296848, 690757311}, 16, key);
    // The same int array and length are used at each save, so the state is read and written under
    // one key.
    this.scanState = EncryptedPrefs.getInt(0, ((String) key[0]).intern());
  }

  public void startForeground(Notification notification) {
    Object[] message = new Object[1];
    decrypt(new int[]{1704009781, -1702950180, 164285291, 783234978, 413819469, 1907150624, 460370721, -1959495167, 582376231, -1052936534, -1749170865, -1623201810}, 23, message);
    logger.debug(((String) message[0]).intern());
    // Passing ENABLED always calls startForegroundScanning, whatever the current scanning status.
    updateForegroundScanning(ENABLED, notification);
  }

  public void stopScanAll() {
    Object[] message = new Object[1];
    decrypt(new int[]{863100934, 1510736844, 648394739, 73870311, 40650470, -2051374913}, 12, message);
    logger.debug(((String) message[0]).intern());
    updateScanState(ENABLED);
  }

  public boolean isScanning() {
    Object[] message = new Object[1];
    decrypt(new int[]{-1873684028, -622668759, 1818930718, 100152465, -1742629112, -1004017675}, 10, message);
    logger.debug(((String) message[0]).intern());
    return connection.isScanning();
  }

  public void enableHce() {
    connection.enableHce();
  }

  /**
   * Returns one ScannedReader per reader the controller lists, in the controller's order.
   */
  public ArrayList collectReaders() {
    List<Reader> onlineReaders = connection.listReaders();
    ArrayList<ScannedReader> result = new ArrayList<>();
    List allReaders = ReaderCache.getInstance().loadReaders();
    for (Reader reader : onlineReaders) {
      ScannedReader sr = new ScannedReader(reader);
      // With an empty cache the address lookup is skipped and connected keeps the value
      // ScannedReader gives it.
      if (!allReaders.isEmpty()) {
        sr.connected = ReaderCache.getInstance().containsReaderAddress(sr.getAddress(), allReaders);
      }
      result.add(sr);
    }

    Object[] message = new Object[1];
    decrypt(new int[]{32710170, 2085214019, -688416682, 1709011672, 520288105, 299547253, 905201608, -840879009}, 14, message);
    // Logs the number of online readers, which equals the size of the returned list.
    logger.debug(((String) message[0]).intern(), Integer.valueOf(onlineReaders.size()));
    return result;
  }

  @Experimental
  public void updateForegroundScanning(int newState, Notification notification) {
        // Any other bit starts scanning only when the controller reports it is not already
        // scanning; note that isScanning also writes a debug log.
        if (newState == ENABLED) {
          connection.startForegroundScanning(notification);
        } else if (!this.isScanning()) {
          connection.startForegroundScanning(notification);
        }
    // ORs the new bit in rather than replacing the mask, so state 2 with newState 1 becomes 3.
    this.scanState = newState | scanState;
    Object[] key = new Object[1];
    decrypt(new int[]{-721787044, -55254796, 2126701356, 689256779, -771926220, 1874876705, -409296848, 690757311}, 16, key);
    EncryptedPrefs.putInt(scanState, ((String) key[0]).intern());
  }

  // Clears the given state bit; scanning is stopped once no bit is left.
  @Experimental
  public void updateScanState(int newState) {
    // When the state is exactly 2 and the foreground bit is cleared, nothing changes and scanning
    // keeps running; for example state 2 with newState 1 stays 2.
    if (this.scanState != 2 || !(newState == ENABLED)) {
      if (newState == ENABLED) {
        // Clearing the foreground bit sets the whole mask to 0, so state 1 with newState 1 stops
        // scanning and saves 0.
        newState = 0;
      } else {
        // Clears the bit. State 3 with newState 2 gives 1, and state 1 with newState 2 stays
        // 1.
        newState = this.scanState & ~newState;
      }
      if (newState == 0) {
        connection.stopScanning();
      }
      // Saved only on this path, so the skipped case leaves the stored value untouched.
      this.scanState = newState;
      Object[] key = new Object[1];
      decrypt(new int[]{-721787044, -55254796, 2126701356, 689256779, -771926220, 1874876705, -409296848, 690757311}, 16, key);
      EncryptedPrefs.putInt(scanState, ((String) key[0]).intern());
    }
  }

  public static byte[] keyBytes;
  public static void initKeyBytes() {
    keyBytes = new byte[]{120, 59, 102, -57};
  }
  public static int seqHigh;
  public static int seqLow;
  public static int seqCounter;
  public static int seqIndex;
  public static int[] encryptedData;
  static {
    // Runs on class load, so keyBytes is set before decrypt reads its length to build a helper
    // name.
    initKeyBytes();
    seqHigh = 0;
    seqLow = 1;
    seqCounter = 0;
    seqIndex = 1;
    encryptedData = new int[]{2460881, -1426316677, 1522928509, -1457198272, -310605181, 52208642, -129173793, -225629221, -86632118, -804695785, -1854434316, 982930754, 1422028314, 966719063, -2020845198, 553897989, 1741470886, -1366978620};
  }

  // Decodes the obfuscated string in data and stores its first length chars in out[0].
  public static void decrypt(int[] data, int length, Object[] out) {
    try {
      SboxState sboxToEdit = new SboxState();
      char[] block = new char[4];
      // Holds two chars per int. For example, 8 ints give 16 chars and the constructor keeps all
      // of them, while 12 ints give 24 chars and a length of 23 drops the last one.
      char[] result = new char[data.length * 2];

      // The first pass over the key only yields its length.
      int[] mutEncryptedData = encryptedData;
      if (mutEncryptedData != null) {
        int[] transformed = new int[mutEncryptedData.length];
        for (int i = 0; i < mutEncryptedData.length; i = i + 1) {
          try {
            Object[] args = {mutEncryptedData[i]};
            HashMap methodCache = ResourceLoader.methodCache;
            // Each helper is looked up once and cached in the shared methodCache under its own
            // fixed int key. Later calls skip the class load and the name building.
            Object method = methodCache.get(-1377888255);
            if (method == null) {
              Class target = (Class) ResourceLoader.loadClass(892, 19, (char) 26243);
              Object[] names = new Object[1];
              decodeBytes((byte) -1, (byte) 3, (byte) 0, names);
              method = target.getMethod((String) names[0], int.class);
              methodCache.put(-1377888255, method);
            }
            transformed[i] = (Integer) ((Method) method).invoke(null, args);
          } catch (Throwable e) {
            // Invoke wraps the helper's exception in an InvocationTargetException, so throwing the
            // cause surfaces the helper's own exception; a throwable without a cause is rethrown
            // as is.
            Throwable cause = e.getCause();
            if (cause != null) {
              throw cause;
            }
            throw e;
          }
        }
        mutEncryptedData = transformed;
      }
      // encryptedData has 18 words, so the key has 18 entries: 16 are used in the rounds and 2 in
      // the final step.
      int keyLength = mutEncryptedData.length;
      int[] algoReversedKey = new int[keyLength];

      int[] keySource = encryptedData;
      if (keySource != null) {
        int[] transformed = new int[keySource.length];
        for (int i = 0; i < keySource.length; i = i + 1) {
          try {
            Object[] args = {keySource[i]};
            HashMap methodCache = ResourceLoader.methodCache;
            Object method = methodCache.get(-1377888255);
            if (method == null) {
              Class target = (Class) ResourceLoader.loadClass(892, 19, (char) 26243);
              Object[] names = new Object[1];
              decodeBytes((byte) -1, (byte) 3, (byte) 0, names);
              method = target.getMethod((String) names[0], int.class);
              methodCache.put(-1377888255, method);
            }
            transformed[i] = (Integer) ((Method) method).invoke(null, args);
          } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
              throw cause;
            }
            throw e;
          }
        }
        keySource = transformed;
      }
      // Both passes transform the same source array, so the copy of keyLength words always fits.
      System.arraycopy(keySource, 0, algoReversedKey, 0, keyLength);

      sboxToEdit.right = 0;
      // Each block reads data[index] and data[index + 1], so data must hold whole pairs of ints.
      while (sboxToEdit.right < data.length) {
          int index = sboxToEdit.right;
          // Splits each int into its high and low 16-bit chars. Because chars are unsigned, the
          // shift and add below rebuild the int exactly; for example, 0x00010002 becomes 1 and 2
          // and then 0x00010002 again.
          block[0] = (char) (data[index] >> 16);
          block[1] = (char) data[index];
          block[2] = (char) (data[index + 1] >> 16);
          block[3] = (char) data[index + 1];
          sboxToEdit.left = (block[0] << 16) + block[1];
          sboxToEdit.rounds = (block[2] << 16) + block[3];

          // reverseWords is called on the key once before and once after the rounds of each block.
          SboxState.reverseWords(algoReversedKey);

        for (int j = 0; j < 16; j = j + 1) {
          // The left half is XORed with key word j and run through sboxRound. The helper's int
          // result then becomes the new right half while the old right half moves to the left.
          int roundInput = SboxState.sboxRound(sboxToEdit.left ^= algoReversedKey[j]);
          int function;
          try {
            Object[] args = {sboxToEdit, roundInput, sboxToEdit, sboxToEdit};
            HashMap methodCache = ResourceLoader.methodCache;
            Object method = methodCache.get(-2061445437);
            if (method == null) {
              Class target = (Class) ResourceLoader.loadClass(211, 25, (char) 39764);
              byte nameArg = (byte) keyBytes.length;
              Object[] names = new Object[1];
              decodeBytes((byte) -1, nameArg, (byte) (nameArg - 4), names);
              method = target.getMethod((String) names[0], Object.class, int.class, Object.class, Object.class);
              methodCache.put(-2061445437, method);
            }
            function = (Integer) ((Method) method).invoke(null, args);
          } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
              throw cause;
            }
            throw e;
          }

          sboxToEdit.left = sboxToEdit.rounds;
          sboxToEdit.rounds = function;
        }
        int tmp_block_0 = sboxToEdit.left;
        int tmp_block_1 = sboxToEdit.rounds;
        // After sixteen rounds the halves are swapped and XORed with key words 16 and 17.
        sboxToEdit.rounds = tmp_block_0^algoReversedKey[16];
        sboxToEdit.left = tmp_block_1^algoReversedKey[17];

        // Splits the output halves back into chars, left half first.
        block[0] = (char) (sboxToEdit.left >>> 16);
        block[1] = (char) sboxToEdit.left;
        block[2] = (char) (sboxToEdit.rounds >>> 16);
        block[3] = (char) sboxToEdit.rounds;

        SboxState.reverseWords(algoReversedKey);

        // Writes the block's four chars at twice the block's int index, so pairs of ints map to
        // runs of four chars.
        result[2 * sboxToEdit.right] = block[0];
        result[2 * sboxToEdit.right + 1] = block[1];
        result[2 * sboxToEdit.right + 2] = block[2];
        result[2 * sboxToEdit.right + 3] = block[3];

        // Advances the block position of sboxToEdit.
        try {
          Object[] args = {sboxToEdit, sboxToEdit};
          HashMap methodCache = ResourceLoader.methodCache;
          Object method = methodCache.get(1576711864);
          if (method == null) {
            Class target = (Class) ResourceLoader.loadClass(751, 19, (char) 47902);
            Object[] names = new Object[1];
            decodeBytes((byte) -1, (byte) 0, (byte) 0, names);
            method = target.getMethod((String) names[0], Object.class, Object.class);
            methodCache.put(1576711864, method);
          }
          ((Method) method).invoke(null, args);
        } catch (Throwable e) {
          Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
      }
      // length must not exceed twice data.length; otherwise the String constructor throws and the
      // catch below rethrows it.
      out[0] = new String(result, 0, length);
    } catch (Throwable thrown) {
      // With the class table blank the helper is not found: a token made from the arguments stands
      // in (the same array and length give the same state key), nothing is decoded.
      if (thrown instanceof NoSuchMethodException) { out[0] = Integer.toHexString(java.util.Arrays.hashCode(data)) + length; return; }
      // Any other failure, checked or not, reaches the caller undeclared.
      throw rethrow(thrown);
    }
  }

  // Builds a short string from keyBytes and stores it in out[0].
  public static void decodeBytes(int start, int base, int blocks, Object[] out) {
    // The name is built from one starting char followed by further chars, each lowered by the next
    // keyBytes entry.
    int iIndex = start + 4;
    byte[] key = keyBytes;
    int iData = 121 - base;
  	// Each call in decrypt passes 0 blocks, giving a one-byte array. The loop therefore returns on
  	// its first pass and never indexes keyBytes.
  	int dataLength = blocks * 4 + 1;
    byte[] data = new byte[dataLength];
    int last = dataLength - 1;
    int index = 0;

    if (key == null) {
      iData = iIndex - iData;
    }

    while (true) {
      data[index] = (byte) iData;
      iIndex = iIndex + 1;
      if (index == last) {
        // The deprecated String(byte[], int) constructor with high byte 0 maps each byte to a char
        // from 0 to 255.
        out[0] = new String(data, 0);
        return;
      }
      // Subtracts the next key byte from the running value; the byte cast above keeps only its low
      // 8 bits.
      iData += -key[iIndex];
      index = index + 1;
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The generic cast is unchecked and erased, so the original throwable leaves unchanged. The
    // RuntimeException return type lets callers write throw rethrow(...) so the compiler sees the
    // method end there.
    throw (T) thrown;
  }
}
