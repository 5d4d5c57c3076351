/*
 * Collects static helpers used across the SDK. They include a log gate that drops messages below
 * the shared logLevel, a runtime-permission plus AppOps check, a security-category name lookup,
 * little-endian int packing, binary searches that return insertion points, and clamps. It also
 * serves as a Glide transcoder that turns a GifDrawable's buffer into a byte array. Lowering
 * logLevel also changes isLoggable, which JsonHelper consults when deciding whether to return full
 * responses.
 */
package com.cyvirio.android.acetm.common.internal;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.ContextCompat;
import buffer.BufferUtil;
import android.text.TextUtils;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import util.NameUtils;

public final class SdkCore implements ResourceTranscoder<GifDrawable, byte[]> {

    /**
     * Minimum priority that log and isLoggable let through. It is INFO by default, so DEBUG and
     * VERBOSE messages are dropped until it is lowered.
     */
    public static int logLevel = Log.INFO;

    public static final int[] ATTR_NAME_ID_TAG = {android.R.attr.name, android.R.attr.id, android.R.attr.tag};
    public static final int[] ATTR_NAME_TAG = {android.R.attr.name, android.R.attr.tag};
    public static final int[] EMPTY_INT_ARRAY = new int[0];
    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

    public static void log(int priority, String tag, String msg) {
        if (!isLoggable(priority)) {
            return;
        }
        // At INFO or above the tag is always [ACE] and the given tag is ignored; lower priorities
        // keep the caller's tag. A null message still prints the bare prefix.
        Log.println(priority, priority >= Log.INFO ? "[ACE]" : tag, msg != null ? NameUtils.concat("[SDK] ", msg) : "[SDK] ");
    }

    // 0: 허용, -1: 권한 없음, -2: AppOps 에서 거부
    public static int checkAppPermission(Context context, String permission) {
        int myPid = android.os.Process.myPid();
        int myUid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        int checkPermission = context.checkPermission(permission, myPid, myUid);
        int result = -1;
        // Any result but PERMISSION_DENIED goes on to the AppOps check.
        if (checkPermission != PackageManager.PERMISSION_DENIED) {
            // A permission with no AppOps operation skips the AppOps check and is reported as
            // allowed.
            String op = AppOpsManagerCompat.permissionToOp(permission);
            if (op != null) {
                // Without a package name from the context, the first package sharing this uid is
                // used; if there is none, the method returns -1.
                if (packageName == null) {
                    String[] packagesForUid = context.getPackageManager().getPackagesForUid(myUid);
                    if (packagesForUid == null || packagesForUid.length <= 0) {
                        return result;
                    }
                    packageName = packagesForUid[0];
                }
                int currentUid = android.os.Process.myUid();
                String currentPackageName = context.getPackageName();
                int mode;
                // currentUid and myUid both come from Process.myUid, so this branch turns on
                // whether the package name matches the context's own.
                if (currentUid == myUid && TextUtils.equals(currentPackageName, packageName)) {
                    // On API 29 and later, the op is checked for the calling uid first and, only
                    // if that allows it, again for this process under its op package name.
                    if (Build.VERSION.SDK_INT >= 29) {
                        AppOpsManager manager = context.getSystemService(AppOpsManager.class);
                        mode = manager.unsafeCheckOpNoThrow(op, Binder.getCallingUid(), packageName);
                        if (mode == 0) {
                            mode = manager.unsafeCheckOpNoThrow(op, myUid, context.getOpPackageName());
                        }
                    } else {
                        mode = ContextCompat.getSystemService(context, AppOpsManager.class).noteProxyOpNoThrow(op, packageName);
                    }
                } else {
                    mode = ContextCompat.getSystemService(context, AppOpsManager.class).noteProxyOpNoThrow(op, packageName);
                }
                // Any non-zero AppOps mode is reported as -2, whichever path produced it.
                if (mode != 0) {
                    return -2;
                }
            }
            result = 0;
        }
        return result;
    }

    /**
     * Maps category 5 to the p-I name and 6 to the p-III name. Any other value throws
     * IllegalArgumentException.
     */
    public static String getSecurityAlgorithm(int category) {
        if (category != 5) {
            if (category != 6) {
                throw new IllegalArgumentException("unknown security category: " + category);
            }
            return "qTESLA-p-III";
        }
        return "qTESLA-p-I";
    }

    /**
     * Produces a byte array holding the GIF buffer's contents from index 0 up to its limit,
     * wrapped as a BytesResource.
     */
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<GifDrawable> toTranscode, @NonNull Options options) {
        GifDrawable gifDrawable = toTranscode.get();
        ByteBuffer data =
                gifDrawable.getBuffer().asReadOnlyBuffer();
        int bufferSize = BufferUtil.BUFFER_SIZE;

        BufferUtil.ArraySlice arraySlice;
        if (!data.isReadOnly() && data.hasArray()) {
            byte[] array = data.array();
            int offset = data.arrayOffset();
            int limit = data.limit();
            arraySlice = new BufferUtil.ArraySlice(array, offset, limit);
        } else {
            arraySlice = null;
        }

        byte[] result;
        // The backing array is handed over directly only when it spans exactly offset 0 to its
        // full length; otherwise a copy is made.
        if (arraySlice != null && arraySlice.offset == 0 && arraySlice.limit == arraySlice.array.length) {
            result = data.array();
        } else {
            // The copy reads from position 0 to the limit of a new read-only view, so the source
            // buffer's position is left untouched.
            ByteBuffer readOnly = data.asReadOnlyBuffer();
            result = new byte[readOnly.limit()];
            ((Buffer) readOnly).position(0);
            readOnly.get(result);
        }

        return new BytesResource(result);
    }

    // little-endian 으로 int 를 기록한다
    public static void writeInt(byte[] bytes, int value, int offset) {
        // Writes bytes offset to offset+3, lowest byte first; for example, 0x01020304 becomes 04
        // 03 02 01. The array must have four bytes of room, or ArrayIndexOutOfBoundsException is
        // thrown.
        int index = offset + 1;
        bytes[offset] = (byte) value;
        int next = index + 1;
        bytes[index] = (byte) (value >>> 8);
        bytes[next] = (byte) (value >>> 16);
        bytes[next + 1] = (byte) (value >>> 24);
    }

    // little-endian 으로 int 를 읽는다
    public static int readInt(int offset, byte[] bytes) {
        // Takes offset before the array, the reverse of writeInt. Each byte is masked with 0xff so
        // that sign extension does not corrupt higher bits; bytes 04 03 02 01 read back as
        // 0x01020304.
        int index = offset + 1;
        int first = bytes[offset] & 0xff;
        int next = index + 1;
        return first | (bytes[index] & 0xff) << 8 | (bytes[next] & 0xff) << 16 | (bytes[next + 1] & 0xff) << 24;
    }

    public static void logDebug(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static boolean isLoggable(int priority) {
        return priority >= logLevel;
    }

    public static int binarySearchInt(int size, int key, int[] array) {
        // Searches the first size elements, which must be sorted in ascending order, and returns
        // the key's index or ~insertionPoint. For example, searching for 5 in [1,3,7] ends with
        // lo=2 and returns ~2, which is -3.
        int hi = size - 1;
        int lo = 0;
        while (lo <= hi) {
            // Precedence makes this (lo + hi) >>> 1, and the unsigned shift keeps the midpoint
            // correct even if the sum overflows int.
            int mid = lo + hi >>> 1;
            int midVal = array[mid];
            if (midVal < key) {
                lo = mid + 1;
                continue;
            }
            if (midVal <= key) {
                return mid;
            }
            hi = mid - 1;
        }
        return ~lo;
    }

    public static int binarySearchLong(int size, long key, long[] array) {
        // Same search over a sorted long array. When the key is duplicated, whichever matching
        // index is reached first is returned.
        int hi = size - 1;
        int lo = 0;
        while (lo <= hi) {
            int mid = lo + hi >>> 1;
            long midVal = array[mid];
            if (midVal < key) {
                lo = mid + 1;
                continue;
            }
            if (midVal <= key) {
                return mid;
            }
            hi = mid - 1;
        }
        return ~lo;
    }

    public static void logInfo(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    /**
     * Returns min below the range and max above it. A NaN value passes through unchanged, because
     * both comparisons are false.
     */
    public static float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Integer counterpart; for example, clamp(12, 0, 10) returns 10 and clamp(-3, 0, 10) returns
     * 0.
     */
    public static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }
}
