package com.selbevia.origo.analytics.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.d.cipher.CharPermuter;

import java.lang.reflect.Method;
import java.util.HashMap;

import okhttp3.MediaType;

import org.jetbrains.annotations.Nullable;

import app.reflect.ResourceLoader;

public final class StringCipher {
    public static long cipherKey;
    public static byte[] keyBytes = null;
    public static int indexA;
    public static int indexB;
    public static int indexC;
    public static int indexD;
    @Nullable
    public static final MediaType analyticsKey;

    static {
        try {
            initKeyBytes();
            indexA = 0;
            indexB = 1;
            indexC = 0;
            indexD = 1;
            initCipherKey();
            ViewConfiguration.getMaximumDrawingCacheSize();
            ViewConfiguration.getMinimumFlingVelocity();
            android.os.Process.getElapsedCpuTime();
            KeyEvent.getMaxKeyCode();
            View.getDefaultSize(0, 0);
            TextUtils.getOffsetAfter("", 0);
            TextUtils.indexOf("", "");
            Color.green(0);
            KeyEvent.getDeadChar(0, 0);
            TextUtils.getOffsetBefore("", 0);
            ViewConfiguration.getJumpTapTimeout();
            MotionEvent.axisFromString("");
            ViewConfiguration.getMaximumFlingVelocity();
            ExpandableListView.getPackedPositionChild(0L);
            TextUtils.indexOf("", "");
            KeyEvent.keyCodeFromString("");
            Color.red(0);
            TextUtils.indexOf("", '0', 0);
            ViewConfiguration.getMaximumDrawingCacheSize();
            ViewConfiguration.getMinimumFlingVelocity();
            KeyEvent.getMaxKeyCode();
            KeyEvent.getMaxKeyCode();
            ViewConfiguration.getDoubleTapTimeout();
            TextUtils.indexOf("", '0', 0);
            android.os.Process.myTid();
            TextUtils.indexOf("", '0', 0);
            AudioTrack.getMaxVolume();
            android.os.Process.myTid();
            ExpandableListView.getPackedPositionChild(0L);
            TextUtils.lastIndexOf("", '0');
            TypedValue.complexToFloat(0);
            ViewConfiguration.getGlobalActionKeyTimeout();
            ViewConfiguration.getScrollBarFadeDuration();
            TextUtils.getCapsMode("", 0, 0);
            ExpandableListView.getPackedPositionForGroup(0);
            android.os.Process.getElapsedCpuTime();
            ViewConfiguration.getScrollBarSize();
            AudioTrack.getMinVolume();
            View.resolveSizeAndState(0, 0, 0);
            MotionEvent.axisFromString("");
            TextUtils.indexOf("", '0', 0, 0);
            long elapsedRealtime = SystemClock.elapsedRealtime();
            int offset = 1 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
            int counter = indexA;
            int firstStep = counter + 63;
            indexB = firstStep % 128;
            int secondStep = counter + 93;
            indexB = secondStep % 128;
            char[] encoded = ""
                    .toCharArray();
            int thirdStep = indexB + 87;
            indexA = thirdStep % 128;
            CharPermuter permuter = new CharPermuter();
            char[] chars = CharPermuter.permuteChars(cipherKey ^ 0x38869b755d6c1ba6L, encoded, offset);
            permuter.index = 4;
            // Each character past the four-char header is decoded by reflectively resolved helpers
            while (permuter.index < chars.length) {
                int index = permuter.index;
                int position = permuter.offset = index - 4;
                long mixed = chars[index] ^ chars[index % 4];
                long positionValue = position;
                long key = cipherKey;
                HashMap cache;
                char charValue;
                try {
                    Object[] args = new Object[3];
                    args[2] = key;
                    args[1] = positionValue;
                    args[0] = mixed;
                    cache = ResourceLoader.methodCache;
                    Object method = cache.get(-1895170189);
                    if (method == null) {
                        Class target = (Class) ResourceLoader.loadClass(1166 - (ViewConfiguration.getScrollDefaultDelay() >> 16),
                                17 - TextUtils.lastIndexOf("", '0'),
                                (char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0)));
                        byte zero = (byte) 0;
                        Object[] name = new Object[1];
                        decodeString(zero, zero, zero, name);
                        method = target.getMethod((String) name[0], long.class, long.class, long.class);
                        cache.put(-1895170189, method);
                    }
                    charValue = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                chars[index] = charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = permuter;
                    args[0] = permuter;
                    Object method = cache.get(1149586404);
                    if (method == null) {
                        int classId = (ViewConfiguration.getWindowTouchSlop() >> 8) + 835;
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        Class target = (Class) ResourceLoader.loadClass(classId,
                                20 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                                (char) (TextUtils.lastIndexOf("", '0') + 44774));
                        byte zero = (byte) 0;
                        byte one = (byte) (zero + 1);
                        Object[] name = new Object[1];
                        decodeString(zero, one, (byte) (one - 1), name);
                        method = target.getMethod((String) name[0], Object.class, Object.class);
                        cache.put(1149586404, method);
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
            String decoded = new String(chars, 4, chars.length - 4);
            int fourthStep = indexB + 101;
            indexA = fourthStep % 128;
            analyticsKey = MediaType.parse(decoded.intern());
            int fifthStep = indexD + 23;
            indexC = fifthStep % 128;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public static void initCipherKey() {
        cipherKey = -737942243356295476L;
    }

    public static void initKeyBytes() {
        keyBytes = new byte[]{};
    }

    // Builds a short name from the key bytes, used for reflective method lookups
    public static void decodeString(byte offsetSeed, byte valueSeed, short lengthSeed, Object[] out) {
        int keyIndex = 4 - offsetSeed * 2;
        int length = 1 - lengthSeed * 2;
        int value = valueSeed * 4 + 107;
        byte[] key = keyBytes;
        byte[] result = new byte[length];
        int position = -1;
        int last = length - 1;
        if (key == null) {
            value = -value + last;
            keyIndex++;
            position = -1;
        }
        while (true) {
            position++;
            result[position] = (byte) value;
            if (position == last) {
                out[0] = new String(result, 0);
                return;
            }
            value = -key[keyIndex] + value;
            keyIndex++;
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
