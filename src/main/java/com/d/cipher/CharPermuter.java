package com.d.cipher;

public final class CharPermuter {
    public int index;
    public int position;
    public int    count;
    public int    shift;

    public static char[] permuteChars(long mask, char[] chars, int flag) {
        char[] res = new char[chars.length];
        int start = 0;
        int end = 4;
        for (int i = 0; i < chars.length; i++) {
            if (((mask >>> i) & 1) != flag || start >= 4) {
                if (end < res.length) {
                    res[end] = chars[i];
                    end++;
                    continue;
                }
                else {
                    res[start] = chars[i];
                }

            } else {
                res[start] = chars[i];
            }
            start++;
        }
        return res;
    }
}
