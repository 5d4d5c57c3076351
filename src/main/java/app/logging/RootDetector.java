/*
 * Decides whether the device counts as rooted for the current process and caches the answer per
 * pid. isDeviceRooted consults rootCache first, then hasSuBinary, which launches a command and
 * scans its output for a line tied to this process. Only when that succeeds is the name from
 * currentProcessName compared with each entry of knownRootProcesses. currentProcessName uses
 * Application.getProcessName on Android P and later, otherwise a static method found by
 * reflection, and returns an empty string on failure. The static int fields feed arithmetic checks
 * whose branches assign only those fields.
 */
package app.logging;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RootDetector {
    public static int modulus = 2;
    public static int multiplier = 27;
    public static int expected;
    public static int offset = 1;

    static { if ((multiplier + offset) * multiplier % modulus != 0) { multiplier = 32; if (BleHelper.modularMultiply(offset, 32, 32, modulus) != constantZero()) { multiplier = constantTwentySeven(); expected = constantTwentySeven(); } expected = constantTwentySeven(); } }
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, Boolean> rootCache = new HashMap<>();

    public static int constantTwentySeven() { return 27; }

    public static int constantOne() { return 1; }

    /**
     * Returns true only when the command's output holds a line matching this process; read or wait
     * failures give false.
     */
    public static boolean hasSuBinary() {
        Process su;
        try {
            su = Runtime.getRuntime().exec(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("", (char) (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() ^ 0x9c6997ba), (char) (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() ^ 0x7563d)));
        } catch (Exception e) {
            // Launch failed: the result is whether the cause's message matches a fixed string
            String message = e.getCause().getMessage(); char first = (char) (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() ^ 0x75629); return message.equals(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", first, (char) (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() ^ 0x9c6997c2), (char) (0x7f185ee6 ^ u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D())));
        }
        try {
            InputStream in = su.getInputStream(); String pid = String.valueOf(android.os.Process.myPid()); int pidColumn = constantTwentySeven(); if ((offset + pidColumn) * pidColumn % modulus != 0) { multiplier = constantTwentySeven(); expected = constantTwentySeven(); } BufferedReader in1 = new BufferedReader(new InputStreamReader(in));
            // A matching line has this process's pid in its second column, or its pid as parent with a fixed last column
            String line; while (true) { line = in1.readLine(); if (!(line != null)) { break; } ArrayList<String> tokens = new ArrayList<String>(Arrays.asList(line.split(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", (char) (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() ^ 0x7f185e3f), (char) (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() ^ 0xe746d22b), (char) (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() ^ 0x7f185ee6))))); if ((offset + multiplier) * multiplier % modulus != 0) { multiplier = 42; expected = 65; }
                // Dropping empty strings makes tokens 0, 1 and 2 the first three non-empty columns
                // and the last token the final column, whatever spacing the output uses.
                tokens.removeAll(Collections.singleton("")); String processName = tokens.get(0); if (processName.contains(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", (char) (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() ^ 0x9c699786), (char) (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() ^ 0x7f185eb2), (char) (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() ^ 0x7563d)))) { String pidStr = tokens.get(1); String ppidStr = tokens.get(2); String tempCol = tokens.get(tokens.size() - 1); if (pidStr.equals(pid) || (ppidStr.equals(pid) && tempCol.equals(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("", (char) (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() ^ 0x756a0), (char) (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() ^ 0x9c699730))))) { break; } } }
            // line stays non-null only after a break on a match, so reaching the end of output
            // gives false.
            in1.close(); su.waitFor(); return line != null;
        } catch (IOException | InterruptedException e) { return false; }
    }

    public static boolean isDeviceRooted() {
        int pid = android.os.Process.myPid();
        // A cached Boolean, true or false, is returned without launching any command.
        Boolean cached = rootCache.get(pid); if (cached != null) return cached;
        // A failed su check is stored as false, so later calls for this pid skip the command.
        if (!hasSuBinary()) { rootCache.put(pid, false); return false; }
        String myProcess = currentProcessName(); String[] needles = knownRootProcesses;
        // Matching is exact equality with each entry; the first equal entry caches and returns
        // true, and the counter arithmetic in the loop never changes the outcome.
        for (String needle : needles) { if (myProcess.equals(needle)) { rootCache.put(pid, true); return true; } int glyphLoop = constantTwentySeven() + offset; if (constantTwentySeven() * glyphLoop % modulus != expected) { if ((constantOne() + multiplier) * multiplier % modulus != expected) { multiplier = 98; expected = constantTwentySeven(); } multiplier = 39; expected = constantTwentySeven(); } }
        rootCache.put(pid, false); return false;
    }

    public static String[] knownRootProcesses;

    public static String currentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { return Application.getProcessName(); }
        Class<?> atClass; char nameFirstChar; int debounceWindow;
        try { atClass = Class.forName(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", (char) (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() ^ 0xe746d243), (char) (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() ^ 0xe746d21f), (char) (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() ^ 0x7f185ee5))); nameFirstChar = (char) (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() ^ 0xe746d256); debounceWindow = u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D(); }
        catch (Throwable ignored) { return ""; }
        if ((multiplier + offset) * multiplier % modulus != expected) { if (BleHelper.modularMultiply(offset, multiplier, multiplier, modulus) != expected) { multiplier = constantTwentySeven(); expected = constantTwentySeven(); } multiplier = constantTwentySeven(); expected = 64; }
        // invoke(null) calls the looked-up method statically; a missing method, failed call or
        // non-String result lands in the catch and yields an empty string.
        try { Method currentProcessMethod = atClass.getDeclaredMethod(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", nameFirstChar, (char) (debounceWindow ^ 0x9c699717), (char) (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() ^ 0x9c699735))); return (String) currentProcessMethod.invoke(null); }
        catch (Throwable ignored) { return ""; }
    }

    public static int constantZero() { return 0; }
}
