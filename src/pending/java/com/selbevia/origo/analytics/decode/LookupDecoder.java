package com.selbevia.origo.analytics.decode;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.d.cipher.CharPermuter;
import com.d.cipher.RoundState;

import app.reflect.ResourceLoader;

import java.lang.reflect.Method;
import java.util.HashMap;

import kotlin.Lazy;

public final class LookupDecoder {
    public static byte[] keyBytes = null;
    public static int indexA;
    public static int indexB;
    public static int indexC;
    public static int indexD;
    public static char xorCharA;
    public static char xorCharB;
    public static char xorCharC;
    public static char xorCharD;
    public static long cipherKey;

    static {
        initKeyBytes();
        indexA = 0;
        indexB = 1;
        indexC = 0;
        indexD = 1;
        xorCharA = '\u949e';
        xorCharB = '\ub80e';
        xorCharC = '\ue37c';
        xorCharD = '\ucd5f';
        cipherKey = -5350696731709432827L;
    }

    public static final Object unwrapLazy(Lazy<Object> lazy) {
        int step = indexD + 83;
        indexC = step % 128;
        Object value = lazy.getValue();
        int nextStep = indexC + 57;
        indexD = nextStep % 128;
        if ((nextStep % 2 == 0 ? 1 : 0) != 1) {
            return value;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public static final Object unwrapLazyChecked(Lazy<Object> lazy) {
        int step = indexD + 81;
        indexC = step % 128;
        int odd = step % 2 != 0 ? 1 : 0;
        Object value = lazy.getValue();
        if (odd == 1) {
            try {
                int trap = 77 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return value;
    }

    public static void initKeyBytes() {
        keyBytes = new byte[]{};
    }

    // Decodes the input two characters at a time, sixteen rounds per pair
    public static void decodeCharPairs(String s, int length, Object[] out) {
        try {
            int step = indexA + 89;
            indexB = step % 128;
            if (step % 2 != 0) {
                char[] encoded = s.toCharArray();
                RoundState state = new RoundState();
                char[] decoded = new char[encoded.length];
                state.round = 0;
                char[] pair = new char[2];
                while (state.round < encoded.length) {
                    int round = state.round;
                    int pairStep = indexA + 23;
                    indexB = pairStep % 128;
                    pair[0] = encoded[round];
                    round++;
                    pair[1] = encoded[round];
                    int sum = 58224;
                    for (int cycle = 0; cycle < 16; cycle++) {
                        int cycleStep = indexA + 45;
                        indexB = cycleStep % 128;
                        char right = pair[1];
                        char left = pair[0];
                        int mixedLeft = (left + sum) ^ ((left << 4) + (char) (int) (xorCharA ^ 0x2c78b07c27c0edfaL));
                        int shiftedLeft = left >>> 5;
                        char keyD = xorCharD;
                        HashMap cache;
                        char charValue;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) keyD;
                            args[2] = shiftedLeft;
                            args[1] = mixedLeft;
                            args[0] = (int) right;
                            cache = ResourceLoader.methodCache;
                            Object method = cache.get(759755869);
                            if (method == null) {
                                Class target = (Class) ResourceLoader.loadClass((ViewConfiguration.getJumpTapTimeout() >> 16) + 873,
                                        KeyEvent.getDeadChar(0, 0) + 19, (char) (android.os.Process.myTid() >> 22));
                                byte zero = (byte) 0;
                                Object[] name = new Object[1];
                                decodeString(zero, (byte) (zero - 1), zero, name);
                                method = target.getMethod((String) name[0], int.class, int.class, int.class, int.class);
                                cache.put(759755869, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        pair[1] = charValue;
                        char currentLeft = pair[0];
                        int mixedRight = (charValue + sum) ^ ((charValue << 4) + (char) (int) (xorCharC ^ 0x2c78b07c27c0edfaL));
                        int shiftedRight = charValue >>> 5;
                        char keyB = xorCharB;
                        char nextLeft;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) keyB;
                            args[2] = shiftedRight;
                            args[1] = mixedRight;
                            args[0] = (int) currentLeft;
                            Object method = cache.get(759755869);
                            if (method == null) {
                                int classId = 872 - android.os.Process.getGidForName("");
                                float maxVolume = AudioTrack.getMaxVolume();
                                Class target = (Class) ResourceLoader.loadClass(classId,
                                        20 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                                        (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16));
                                byte zero = (byte) 0;
                                Object[] name = new Object[1];
                                decodeString(zero, (byte) (zero - 1), zero, name);
                                method = target.getMethod((String) name[0], int.class, int.class, int.class, int.class);
                                cache.put(759755869, method);
                            }
                            nextLeft = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        pair[0] = nextLeft;
                        sum -= 40503;
                    }
                    int position = state.round;
                    decoded[position] = pair[0];
                    decoded[position + 1] = pair[1];
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        HashMap cache = ResourceLoader.methodCache;
                        Object method = cache.get(-470179232);
                        if (method == null) {
                            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                            Class target = (Class) ResourceLoader.loadClass(1167
                                    - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1),
                                    MotionEvent.axisFromString("") + 19,
                                    (char) (ViewConfiguration.getJumpTapTimeout() >> 16));
                            byte zero = (byte) 0;
                            Object[] name = new Object[1];
                            decodeString((byte) 55, (byte) (zero - 1), zero, name);
                            method = target.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(-470179232, method);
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
                out[0] = new String(decoded, 0, length);
                return;
            }
            s.toCharArray();
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Decodes the input with the long key, skipping a four-char header
    public static void decodeLongKeyed(String s, int offset, Object[] out) {
        try {
            int step = indexB + 29;
            int reduced = step % 128;
            indexA = reduced;
            if ((step % 2 != 0 ? 0 : 1) != 0) {
                reduced += 113;
                indexB = reduced % 128;
                if (reduced % 2 != 0) {
                    char[] encoded = s.toCharArray();
                    CharPermuter permuter = new CharPermuter();
                    char[] chars = CharPermuter.permuteChars(cipherKey ^ 0x38869b755d6c1ba6L, encoded, offset);
                    permuter.index = 4;
                    int loopStep = indexB + 123;
                    indexA = loopStep % 128;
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
                                Class target = (Class) ResourceLoader.loadClass(View.combineMeasuredStates(0, 0) + 1166,
                                        (ViewConfiguration.getPressedStateDuration() >> 16) + 18,
                                        (char) View.resolveSize(0, 0));
                                byte zero = (byte) 0;
                                Object[] name = new Object[1];
                                decodeString((byte) 40, (byte) (zero - 1), zero, name);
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
                                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                Class target = (Class) ResourceLoader.loadClass((packedPositionForGroup < 0L ? -1
                                        : packedPositionForGroup == 0L ? 0 : 1) + 835,
                                        (convertQuartSecToDecDegrees > 0.0 ? 1
                                        : convertQuartSecToDecDegrees == 0.0 ? 0 : -1) + 19,
                                        (char) (44773 - TextUtils.getCapsMode("", 0, 0)));
                                byte zero = (byte) 0;
                                Object[] name = new Object[1];
                                decodeString((byte) 44, (byte) (zero - 1), zero, name);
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
                    out[0] = new String(chars, 4, chars.length - 4);
                    return;
                }
                s.toCharArray();
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public static char lookupChar(int i) {
        try {
            try {
                Object[] args = {i};
                HashMap cache = ResourceLoader.methodCache;
                Object method = cache.get(888871159);
                if (method == null) {
                    Class target = (Class) ResourceLoader.loadClass(View.combineMeasuredStates(0, 0) + 1086, 20 - View.resolveSize(0, 0),
                            (char) Color.red(0));
                    byte three = (byte) 3;
                    byte zero = (byte) (three - 3);
                    Object[] name = new Object[1];
                    decodeString(three, (byte) (zero - 1), zero, name);
                    method = target.getMethod((String) name[0], int.class);
                    cache.put(888871159, method);
                }
                return (Character) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Builds a short name from the key bytes, used for reflective method lookups
    public static void decodeString(byte valueSeed, byte offsetSeed, short lengthSeed, Object[] out) {
        int keyIndex = offsetSeed + 4;
        byte[] key = keyBytes;
        int value = valueSeed + 67;
        int length = lengthSeed * 4 + 1;
        byte[] result = new byte[length];
        int last = length - 1;
        int position;
        if (key == null) {
            value = keyIndex + last;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            keyIndex++;
            result[position] = (byte) value;
            int nextPosition = position + 1;
            if (position == last) {
                out[0] = new String(result, 0);
                return;
            }
            byte delta = key[keyIndex];
            position = nextPosition;
            value += delta;
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
