/*
 * Static helpers for multi-precision steps on little-endian arrays of 30-bit limbs: carry
 * addition, conversion to and from 32-bit words, and updating two numbers by a 2x2 matrix followed
 * by exact division by 2^30. Other helpers compare X.500 names made of RDNs, round a scaled
 * BigInteger product, copy a Hashtable, route an elliptic-curve point through the curve's
 * precomputation store, and map error codes to exception objects. The helpers keep no state of
 * their own; subclasses supply describe.
 */
package app.beacon;

import app.connector.ConnectorException;
import app.connector.SpecialFieldElement;
import app.ec.BigConstants;
import app.ec.ECPointValue;
import app.encoding.Encoder;
import app.endo.EndoCallback;
import app.endo.EndoParams;
import app.endo.EndoResult;
import app.typeadapters.TypedAdapter;
import app.x500.AttributeValue;
import app.x500.Certificate2;
import app.x500.Rdn;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class MathHelper implements TypedAdapter {
    // Adds two arrays of 30-bit limbs in place and returns the carry out of the top limb.
    public static int addInPlace(int[] target, int[] addend, int len) {
        // Each limb below the top one is masked to 30 bits, and the arithmetic shift also carries
        // negative values; the top limb keeps its full signed value. For example, 0x3FFFFFFF + 1
        // in limb 0 leaves 0 and carries 1.
        int last = len - 1;
        int carry = 0;
        for (int index = 0; index < last; index++) {
            int sum = target[index] + (addend[index] + carry);
            target[index] = 1073741823 & sum;
            carry = sum >> 30;
        }
        int top = target[last] + addend[last] + carry;
        target[last] = top;
        return top >> 30;
    }

    // Multiplies and shifts right by the given number of bits, rounding to the nearest value.
    public static BigInteger multiplyShifted(int bits, BigInteger value, BigInteger factor) {
        boolean negative = false;
        if (factor.signum() < 0) {
            negative = true;
        }
        // Rounding works on the magnitude and the sign is applied afterwards, so halves round away
        // from zero. For example, 5 * 3 = 15 with bits 2 is 3.75; bit 1 is set, so the result is
        // 4, and a factor of -3 gives -4. bits must be at least 1, because testBit rejects a
        // negative index.
        BigInteger multiply = value.multiply(factor.abs());
        boolean testBit = multiply.testBit(bits - 1);
        BigInteger shiftRight = multiply.shiftRight(bits);
        if (testBit) {
            shiftRight = shiftRight.add(BigConstants.one);
        }
        return negative ? shiftRight.negate() : shiftRight;
    }

    public static Hashtable copyTable(Hashtable hashtable) {
        // The copy is shallow: its keys and values are the same objects as in the source table.
        Hashtable copy = new Hashtable();
        Enumeration keys = hashtable.keys();
        while (keys.hasMoreElements()) {
            Object nextElement = keys.nextElement();
            copy.put(nextElement, hashtable.get(nextElement));
        }
        return copy;
    }

    // Converts 30-bit limbs into 32-bit words.
    public static void repack32(int len, int[] source, int[] target) {
        // len counts bits, not limbs. Each round ORs 30-bit limbs into a 64-bit buffer until it
        // holds at least min(32, len) bits, then emits the low 32. For len 64 it reads three limbs
        // and writes two words. Limbs must lie in 0..2^30-1, because each int is sign-extended
        // before it is shifted in.
        long bits = 0l;
        int nBits = 0;

        int readPos = 0;
        int writePos = 0;
        while (len > 0) {
            while (nBits < Math.min(32, len)) {
                bits = bits | ((long) source[readPos++] << nBits);
                nBits += 30;
            }
            target[writePos++] = (int) bits;
            bits >>>= 32;
            nBits -= 32;
            len -= 32;
        }
    }

    // Converts 32-bit words into 30-bit limbs.
    public static void repack30(int len, int[] source, int[] target) {
        long bits = 0l;
        int nBits = 0;
        int readPos = 0;
        int writePos = 0;
        while (len > 0) {
            long next = bits;
            // One 32-bit word always covers a 30-bit limb, so an if is enough where repack32 needs
            // a loop. For len 64 it reads two words and writes three limbs, the last holding the
            // remaining 4 bits.
            if (nBits < Math.min(30, len)) {
                next = bits | ((((long) source[readPos]) & 0xffffffffL) << nBits);
                nBits += 32;
                readPos++;
            }
            int following = writePos + 1;
            target[writePos] = ((int) next) & 1073741823;
            bits = next >>> 30;
            nBits -= 30;
            len -= 30;
            writePos = following;
        }
    }

    // Matches every RDN of the first name against a not yet matched RDN of the second one,
    // searching from the end when the first attribute types differ.
    public static boolean sameRecordSet(Certificate2 certificate, Certificate2 certificate2) {
        // The arrays are cloned because matched entries are nulled out to stop a second match; the
        // callers' arrays stay untouched.
        Rdn[] rdnArr = (Rdn[]) certificate.rdns.clone();
        Rdn[] otherRdns = (Rdn[]) certificate2.rdns.clone();
        if (rdnArr.length != otherRdns.length) {
            return false;
        }
        // If either first RDN has no attribute, the search runs forward.
        boolean reverse = (rdnArr[0].getFirstAttribute() == null || otherRdns[0].getFirstAttribute() == null) ? false : !rdnArr[0].getFirstAttribute().type.equals(otherRdns[0].getFirstAttribute().type);
        for (int index = 0; index != rdnArr.length; index++) {
            Rdn rdn = rdnArr[index];
            boolean found = false;
            if (!reverse) {
                for (int pos = 0; pos != otherRdns.length; pos++) {
                    if (otherRdns[pos] != null && sameRecord(rdn, otherRdns[pos])) {
                        otherRdns[pos] = null;
                        found = true;
                        break;
                    }
                }
            } else {
                for (int pos = otherRdns.length - 1; pos >= 0; pos--) {
                    if (otherRdns[pos] != null && sameRecord(rdn, otherRdns[pos])) {
                        otherRdns[pos] = null;
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    // Applies the 2x2 transition matrix to d and e, adds the multiple of the modulus that clears
    // the low 30 bits and shifts both results right by one limb.
    public static void montgomeryMulWide(int len, int[] d, int[] e, int[] matrix, int mInv30, int[] modulus) {
        int u = matrix[0];
        int v = matrix[1];
        int q = matrix[2];
        int r = matrix[3];
        int last = len - 1;
        int signD = d[last] >> 31;
        int signE = e[last] >> 31;
        // These are sign corrections read from the sign bit of each top limb: md gains u when d is
        // negative and v when e is negative, and me does the same with q and r.
        int md = (u & signD) + (v & signE);
        int me = (signD & q) + (signE & r);
        int m0 = modulus[0];
        int d0 = d[0];
        int e0 = e[0];
        long cd = (long) v * e0 + (long) u * d0;
        long ce = (long) e0 * r + (long) d0 * q;
        // adjustD makes the low 30 bits of m0 * adjustD + cd zero, given that mInv30 * modulus[0]
        // ≡ 1 mod 2^30, so the shift by 30 is exact; adjustE does the same for e.
        long adjustD = md - (((int) cd * mInv30 + md) & 1073741823);
        long adjustE = me - (((int) ce * mInv30 + me) & 1073741823);
        long carryD = ((long) m0 * adjustD + cd) >> 30;
        long carryE = ((long) m0 * adjustE + ce) >> 30;
        // Writing each limb one position lower divides by 2^30; the final carries, still signed,
        // become the top limbs.
        for (int index = 1; index < len; index++) {
            long mi = modulus[index];
            long di = d[index];
            long ei = e[index];
            long nextD = mi * adjustD + ((long) v * ei + (long) u * di) + carryD;
            long nextE = mi * adjustE + (ei * r + di * q) + carryE;
            int previous = index - 1;
            d[previous] = ((int) nextD) & 1073741823;
            carryD = nextD >> 30;
            e[previous] = ((int) nextE) & 1073741823;
            carryE = nextE >> 30;
        }
        d[last] = (int) carryD;
        e[last] = (int) carryE;
    }

    // Applies the 2x2 transition matrix to d and e and shifts both results right by one limb.
    public static void montgomeryMulNarrow(int len, int[] d, int[] e, int[] matrix) {
        long u = matrix[0];
        long v = matrix[1];
        long q = matrix[2];
        long r = matrix[3];
        long d0 = d[0];
        long e0 = e[0];
        // The low 30 bits of the first products are discarded, so the result equals (u*d + v*e) /
        // 2^30 only when those bits are zero; the same holds for e with q and r.
        long carryD = (v * e0 + u * d0) >> 30;
        long carryE = (e0 * r + d0 * q) >> 30;
        int index = 1;
        while (index < len) {
            long di = d[index];
            long ei = e[index];
            long nextD = v * ei + u * di + carryD;
            long nextE = ei * r + di * q + carryE;
            int previous = index - 1;
            d[previous] = ((int) nextD) & 1073741823;
            carryD = nextD >> 30;
            e[previous] = 1073741823 & ((int) nextE);
            index++;
            carryE = nextE >> 30;
        }
        int last = len - 1;
        d[last] = (int) carryD;
        e[last] = (int) carryE;
    }

    public static ECPointValue applyEndo(EndoParams endoParams, ECPointValue point) {
        EndoCallback endoCallback = new EndoCallback(endoParams, point);
        // The cast assumes that precompute returns an EndoResult for the "bc_endo" key.
        return ((EndoResult) point.curve.precompute(point, "bc_endo", endoCallback)).point;
    }

    public static boolean sameRecord(Rdn object1, Rdn object2) {
        int i;

        // Attributes are compared pairwise by position, so the same attributes in a different
        // order do not match, while two RDNs with no attributes do. A pair matches when it is the
        // same object, or when the types are equal and the encoded values are equal.
        if (object1.set.items.length != object2.set.items.length) {
            return false;
        }
        AttributeValue[] obj = object1.getAttributes();
        boolean match = true;
        AttributeValue[] objtwo = object2.getAttributes();
        if (obj.length != objtwo.length) {
            return false;
        }
        i = 0;
        while (true) {
            if (i == obj.length) {
                return match;
            }

            AttributeValue temp3 = obj[i];
            AttributeValue temp4 = objtwo[i];
            match = temp3 == temp4 || (temp3 != null
                    && temp4 != null
                    && temp3.type.equals(temp4.type)
                    && Encoder.encode(temp3.value).equals(Encoder.encode(temp4.value)));
            if (match == false) {
                break;
            }
            i++;
        }
        return false;
    }

    public static ConnectorException createBuffer(int paramInt) {
        // Codes 4 and 5 get the SpecialFieldElement subtype; the exception is returned, not
        // thrown.
        if (paramInt == 4 || paramInt == 5) {
            return new SpecialFieldElement(paramInt);
        }
        return new ConnectorException(paramInt);
    }

    public abstract String describe(Certificate2 certificate);
}
