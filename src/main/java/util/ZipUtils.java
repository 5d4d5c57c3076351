package util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Adds files and directories to a zip stream.
 */
public final class ZipUtils {
    private ZipUtils() {
    }

    /**
     * Adds the file under the entry path + its name; a directory is added with all it holds.
     */
    public static void addToZip(String path, String srcFile, ZipOutputStream zip) throws IOException {
        File file = new File(srcFile);
        String entry = path.isEmpty() ? file.getName() : path + "/" + file.getName();
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; children != null && i < children.length; i++) {
                addToZip(entry, srcFile + "/" + children[i], zip);
            }
            return;
        }
        zip.putNextEntry(new ZipEntry(entry));
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                zip.write(buffer, 0, n);
            }
        }
        zip.closeEntry();
    }
}
