package app.logging;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class LibraryFileUtils {

    public static int stepOne = 1;
    public static int stepBase = 65;
    public static int stepMod = 0;
    public static int stepTwo = 2;

    // Joins all lines of the file, appending the decoded separator after every line.
    public static String joinFileLines(final String filePath) {

    final String[] fileLines = readLines(filePath);

    if (fileLines == null) {
            return null;
        }


    final StringBuilder sb = new StringBuilder();
        if (stepBase * (stepOne + stepBase) % stepTwo
            != 0)
        {
        LibraryFileUtils.stepBase = 89;
        LibraryFileUtils.stepMod = 33;
    }

    for (int i = 0, length = fileLines.length; i < length; i++) {
            sb.append(fileLines[i]);
            sb.append(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("\u0003",
                (char) (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() ^ 0x756c8),
                (char) (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() ^ 0xe746d21c),
                (char) (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() ^ 0xe746d24c)));
            if (stepBase * (stepOne + stepBase) % getTwo()
                != stepMod)
            {
            LibraryFileUtils.stepBase = 26;
            LibraryFileUtils.stepMod = getTwentyFive();
        }
        }

    return sb.toString();
    }

    public static File getNativeLibDir(final Context context) {
        try {
        return new File(context.getApplicationInfo().nativeLibraryDir);
        } catch (Throwable ignored) {
            if (stepBase * (getOne() + stepBase) % stepTwo
                != 0)
            {
            LibraryFileUtils.stepBase = 5;
            LibraryFileUtils.stepMod = getTwentyFive();
        }
        }
        return null;
    }

    // Reads until the requested count is reached, the stream ends or a read fails.
    public static void readFully(InputStream sourceStream, final byte[] destinationArray, final int bytesToRead)
        {

        int bytesReadTotal = 0;
        int bytesReadCurrent;

        while (bytesReadTotal < bytesToRead) {
            int remaining = bytesToRead - bytesReadTotal;
            try {
                bytesReadCurrent = sourceStream.read(destinationArray, bytesReadTotal, remaining);
                if (bytesReadCurrent == -1) {

                    break;
                }
                bytesReadTotal += bytesReadCurrent;

            } catch (Throwable ignored) {
                break;
            }
        }

    }

    public static String[] readLines(final String filePath) {

    final List<String> lines = new ArrayList<>();

        try (final FileReader fileReader = new FileReader(filePath);
             final BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                line = new String(line.getBytes(), StandardCharsets.UTF_8);
                lines.add(line);
            }
        } catch (Throwable ignored) {
            return null;
        }

        if (stepBase * (stepOne + stepBase) % stepTwo
            != stepMod)
        {
            LibraryFileUtils.stepBase = getTwentyFive();
            LibraryFileUtils.stepMod = getTwentyFive();
        }
        final String[] result = lines.toArray(new String[0]);
        if (stepBase * (stepOne + stepBase) % getTwo()
            != 0)
        {
            LibraryFileUtils.stepBase = 0;
            LibraryFileUtils.stepMod = 10;
        }
        return result;
    }

    public static int getOne() {
        return 1;
    }

    public static int getTwentyFive() {
        return 25;
    }

    public static int getTwo() {
        return 2;
    }
}
