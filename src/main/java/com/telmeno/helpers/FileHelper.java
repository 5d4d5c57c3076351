/*
 * Static java.io.File helpers for copying, moving, renaming and deleting files and folder trees,
 * reading and writing text, and listing files by extension, name pattern or subfolder. Move and
 * rename are built as a copy followed by a recursive delete, and the tree operations recurse
 * through copyDirectory, delete, rmdir and the empty-folder cleanups. An instance serves only as a
 * FilenameFilter for one name suffix, which getFilesByExtension and getPathsByExtension create
 * with a leading dot.
 */
package com.telmeno.helpers;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileHelper implements FilenameFilter {
	/**
	 * Suffix that accept requires, compared case-sensitively with endsWith.
	 */
	public String extension;

	public FileHelper(String extension) {
		this.extension = extension;
	}

	/**
	 * Appends using the platform default charset; a missing file is created, with its parent
	 * folder, through writeStringAsFile.
	 */
	public static void addStringToFile(String content, String path)
			throws IOException {

		if (!exist(path)) {
			writeStringAsFile(content, path);
		} else {
			File file = new File(path);
			FileOutputStream fileOutputStream = new FileOutputStream(file, true);
			OutputStreamWriter streamWriter = new OutputStreamWriter(
					fileOutputStream);
			try {
				streamWriter.append(content);
				streamWriter.flush();
			} finally {
				streamWriter.close();
			}

		}
	}

	/**
	 * Appends content and the platform line separator; append-mode FileWriter creates a missing
	 * file but not its parent folders. Only a failure while closing is ignored.
	 */
	public static void append(String filePath, String content)
			throws IOException {

		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(filePath, true));
			out.write(content);
			out.newLine();
			out.flush();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore this exception
				}
			}
		}

	}

	/**
	 * Recursive copy that overwrites same-named files and merges into folders already present.
	 * mkdir creates only one level, so targetDir's parent must exist.
	 */
	public static void copyDirectory(File sourceDir, File targetDir)
			throws IOException {
		// Create the target dir if it doesn't exist
		if (!targetDir.exists()) {
			targetDir.mkdir();
		}

		for (File file : sourceDir.listFiles()) {
			String fileName = file.getName();
			File targetFile = new File(targetDir, fileName);

			if (file.isDirectory()) {
				copyDirectory(file, targetFile);
			} else {
				copyFile(file, targetFile);
			}
		}
	}

	public static void copyDirectory(String fromPath, String toPath)
			throws IOException {
		File fromFile = new File(fromPath);
		File toFile = new File(toPath);

		copyDirectory(fromFile, toFile);
	}

	/**
	 * A missing source is silently ignored; an existing dest is truncated by FileOutputStream and
	 * rewritten through a 1024-byte buffer.
	 */
	public static void copyFile(File source, File dest) throws IOException {
		if (!source.exists())
			return;

		if (!dest.exists())
			dest.createNewFile();

		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(dest);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	public static void copyFile(String fromPath, String toPath) throws Exception {

		File fromFile = new File(fromPath);
		File toFile = new File(toPath);
		copyFile(fromFile, toFile);
	}

	/**
	 * Depth-first, so a folder is emptied before its own delete runs. Only the result for file
	 * itself is returned; a child that could not be deleted shows up as false here because the
	 * folder is then not empty.
	 */
	public static boolean delete(File file) throws IOException {

		if (file.isDirectory()) {

			// delete all subfolders/files
			File[] childs = file.listFiles();
			if (childs != null) {
				for (File child : childs) {
					delete(child);
				}
			}

		}

		// delete the file or an empty directory
		return file.delete();
	}

	public static boolean delete(String path) throws Exception {
		File file = new File(path);
		return delete(file);

	}

	/** deletes the folder and all of its subfolders that are or become empty */
	public static void deleteAllEmptyFolders(File path) {
		// Post-order walk that never removes files: children are cleaned first, then the folder is
		// deleted if its listing is now empty. With an empty a/b beside a/c.txt, b is removed and
		// a stays.
		if (path.isDirectory()) {
			File[] f1 = path.listFiles();
			int length = f1.length;
			if (length != 0) {
				for (int i = 0; i < length; i++) {
					deleteAllEmptyFolders(f1[i]);
				}
				if (path.listFiles().length == 0)
					path.delete();
			} else
				path.delete();
		}

	}

	/**
	 * empty root folder will not be deleted, even if it is an empty directory
	 */	
	public static void deleteAllEmptyFoldersExceptRoot(File path) {
		// Runs deleteAllEmptyFolders on each entry, so path itself survives even when it ends up
		// empty.
		if (path.exists()) {
			if (path.isDirectory()) {
				File[] f1 = path.listFiles();
				for (File f : f1) {
					deleteAllEmptyFolders(f);
				}
			}
		}
	}

	public static boolean exist(String path) {

		File file = new File(path);
		return file.exists();
	}

	/**
	 * The extension is passed without its dot: "xml" matches "a.xml" but not "a.XML". Returns null
	 * when dirPath cannot be listed, as File.listFiles does.
	 */
	public static File[] getFilesByExtension(String extension, String dirPath) {
		FilenameFilter filter = (FilenameFilter) new FileHelper("."
				+ extension);
		File dir = new File(dirPath);
		return dir.listFiles(filter);
	}

	public static ArrayList<String> getPathsByExtension(String extension,
			String dirPath) {

		ArrayList<String> files = new ArrayList<String>();

		FilenameFilter filter = (FilenameFilter) new FileHelper("."
				+ extension);
		File dir = new File(dirPath);

		File[] temp = dir.listFiles(filter);
		if (null != temp)
			for (File f : temp) {

				files.add(f.getAbsolutePath());
			}

		return files;
	}

	/**
	 * String.matches needs regexp to match the whole name; files and folders directly inside
	 * dirPath both qualify.
	 */
	public static ArrayList<String> filterByName(String dirPath, String regexp) {

		ArrayList<String> fileNames = new ArrayList<String>();

		File dir = new File(dirPath);
		if (dir.exists()) {

			File[] children = dir.listFiles();

			for (File subdir : children) {
				if (subdir.getName().matches(regexp))
					fileNames.add(subdir.getAbsolutePath());
			}
		}
		return fileNames;
	}

	/**
	 * Reads the whole file and then deletes it. Returns null when the file does not exist or could
	 * not be read; a file that could not be read is kept.
	 */
	public static byte[] getDataFromFile(String fileName) {

		File file = new File(fileName);

		if (!file.exists())
			return null;

		// The array is sized from the length seen before reading; if the file is shorter by then,
		// readFully throws EOFException, the catch returns null and the file is kept.
		byte data[] = new byte[(int) file.length()];

		try {

			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(data);
			} finally {
				in.close();
			}

		} catch (FileNotFoundException e) {

			e.printStackTrace();
			return null;

		} catch (IOException e) {

			e.printStackTrace();
			return null;

		}
		file.delete();
		return data;
	}

	/**
	 * A dot counts only after the last / or \: "a/b.tar.gz" gives "gz", while "dir.v2/file" gives
	 * "" and so does "noext", where both indexes are -1 and -1 > -1 is false.
	 */
	public static String getFileExtension(String f) {
		String ext = "";
		int i = f.lastIndexOf('.');

		if (i > Math.max(f.lastIndexOf('/'), f.lastIndexOf('\\'))) {
			ext = f.substring(i + 1);
		}
		return ext;

	}

	/**
	 * Returns the files of the folder specified, including the files on its
	 * subfolders
	 * 
	 * @param d
	 *            the folder to extract files from
	 */
	public static List<File> getFileRecursively(File d) {
		List<File> fileRecur = new ArrayList<File>();

		// listFiles yields null for a folder that cannot be listed, which then adds nothing; only
		// regular files are collected.
		File[] contents = d.listFiles();

		if (contents != null) {
			for (File f : contents) {
				if (f.isDirectory()) {
					fileRecur.addAll(getFileRecursively(f));
				} else if (f.isFile()) {
					fileRecur.add(f);
				}
			}
		}

		return fileRecur;
	}

	/**
	 * Returns the paths of the files on the subfolders of the folder path
	 * specified (1 level in depth) whose names contain the given name
	 * without its extension
	 * 
	 * @param name
	 *            String that contains the file name
	 * @param dirPath
	 *            String that contains the absolute path of the folder to
	 *            extract files from
	 */

	public static ArrayList<String> getFilesByName(String name, String dirPath) {

		// Searches only the first-level subfolders from getSubfolderPaths, not dirPath itself. The
		// key is name up to its last dot, so "logo.png" matches "logo_small.jpg" and "mylogo.gif".
		if (name == null || name.contentEquals("")) {
			return null;
		}

		ArrayList<String> fileNames = new ArrayList<String>();
		ArrayList<String> dirs = getSubfolderPaths(dirPath);

		for (String dir : dirs) {

			File[] files = new File(dir).listFiles();
			for (File file : files) {

				if (file.getName().contains(
						name.substring(0, name.lastIndexOf(".")))) {
					fileNames.add(file.getAbsolutePath());
				}
			}
		}

		return fileNames;
	}

	/**
	 * Returns the paths of the files contained within the folder path specified
	 * (not searching on subfolders, files just on the base folder)
	 * 
	 * @param path
	 *            String that contains the absolute path of the folder to
	 *            extract files from
	 */
	public static ArrayList<String> getFilesName(String path) {
		if (path == null || path.contentEquals("")) {
			return null;
		}
		ArrayList<String> fileNames = new ArrayList<String>();
		File[] listOfFiles = (new File(path)).listFiles();
		for (File file : listOfFiles) {
			fileNames.add(file.getAbsolutePath());
		}

		return fileNames;
	}

	public static String getFolderPath(String path) {
		File f = new File(path);
		return f.getParentFile().getAbsolutePath();
	}

	/**
	 * Returns the file name of the specified file path
	 * 
	 * @param filePath
	 *            String that contains the absolute file path (can also be a
	 *            folder)
	 */

	public static String getNameFromPath(String filePath) {
		if (filePath == null || filePath.contentEquals("")) {
			return null;
		}

		File file = new File(filePath);
		return file.getName();

	}

	/**
	 * Returns the absolute paths of all the subfolders inside a specified
	 * folder (1 level in depth content)
	 * 
	 * @param dirPath
	 *            String that contains the absolute path of the folder to
	 *            extract files from
	 */
	public static ArrayList<String> getSubfolderPaths(String dirPath) {
		// A null dirPath and a missing folder both give null rather than an empty list.
		if (dirPath == null) {
			return null;
		}

		ArrayList<String> fileNames = new ArrayList<String>();
		File dir = new File(dirPath);
		if (!dir.exists()) {
			return null;
		}
		File[] children = dir.listFiles();
		if (children != null && children.length > 0) {
			// File sorts by pathname, so subfolders come back in name order; ".svn" is left out in
			// any letter case.
			Arrays.sort(children);
			for (File subdir : children) {
				if (subdir.isDirectory()
						&& !subdir.getName().equalsIgnoreCase(".svn")) {
					fileNames.add(subdir.getAbsolutePath());
				}
			}
		}
		return fileNames;
	}

	/**
	 * Collects ".xml" files inside each subfolder of path; files directly in path are not
	 * included.
	 */
	public static ArrayList<String> getXMLPathsInSubFolders(String path) {

		ArrayList<String> xmls = new ArrayList<String>();
		ArrayList<String> subfolderPaths = FileHelper.getSubfolderPaths(path);

		for (String subPath : subfolderPaths) {
			xmls.addAll(FileHelper.getPathsByExtension("xml", subPath));
		}
		return xmls;

	}

	public static final void mkdir(String dirPath) {
		if (!(new File(dirPath).exists())) {
			new File(dirPath).mkdirs();
		}
	}

	/**
	 * Copy, then recursive delete of fromPath. For a folder, toPath becomes that folder and
	 * existing contents are merged; for a file, toPath is the target file path. A missing fromPath
	 * does nothing.
	 */
	public static void move(String fromPath, String toPath) throws Exception {
		File fromFile = new File(fromPath);

		if (fromFile.exists()) {
			File toFile = new File(toPath);

			if (!toFile.exists() && fromFile.isDirectory()) {
				toFile.mkdir();
			}

			if (fromFile.isDirectory())
				copyDirectory(fromFile, toFile);
			else
				copyFile(fromFile, toFile);

			delete(fromFile);
		}

	}

	/**
	 * Every line, the last included, is followed by a newline; a line that is exactly one space
	 * gets a second space first.
	 */
	public static String readFileAsString(String filePath) throws IOException {

		StringBuffer fileData = new StringBuffer();
		BufferedReader reader = new BufferedReader(new FileReader(filePath));

		String line;

		try {
		while ((line = reader.readLine()) != null) {

			if (line.equalsIgnoreCase(" "))
				fileData.append(" ");
			else if (line.equalsIgnoreCase("\n"))
				fileData.append("\n");

			fileData.append(line).append("\n");
		}
		} finally {
		reader.close();
		}
		return fileData.toString();
	}

	/**
	 * Any line ending comes back as a newline, and bytes are decoded with the platform default
	 * charset.
	 */
	static public String readTextFileAsString(String inputFile) throws IOException {

		FileInputStream fstream = new FileInputStream(inputFile);

		BufferedReader reader = new BufferedReader(new InputStreamReader(fstream));

		String inputLine = null;
		StringBuilder data = new StringBuilder();

		try {
		while ((inputLine = reader.readLine()) != null) {
			data.append(inputLine).append("\n");
		}
		} finally {
		reader.close();
		}

		return data.toString();

	}

    /**
     * maxSize picks the mode: positive keeps at most that many leading bytes and appends postfix
     * when more followed; negative keeps the last -maxSize bytes and puts postfix in front when
     * earlier data was dropped; zero reads everything. A null postfix marks nothing.
     */
    static public String readTextFileForSize(File inputFile, int maxSize, String postfix) throws IOException {

        InputStream fileInput = new FileInputStream(inputFile);
        BufferedInputStream bufInput = new BufferedInputStream(fileInput);
        try {
        	long fsize = inputFile.length();
            String result = "";

            // problem: file could be written into while we read it
            if (maxSize <= 0 && (fsize <= 0 || maxSize != 0)) {
            	
               	// Reached for any negative maxSize, and for zero only when the file length reads
               	// as 0, as that length cannot size a buffer.
               	if (maxSize < 0) { // read the latest data

            		boolean	bufferHasLeftPart = false;
            		int		bytesRead;
            		byte[]	buffer = null;
            		byte[]	buffer2 = null;

            		// Two buffers of -maxSize bytes alternate: buffer takes the next chunk while
            		// buffer2 keeps the previous one, and a full read means more may follow. With
            		// maxSize -4 and "abcdefghij", "abcd" and "efgh" fill whole chunks, then "ij"
            		// arrives; buffer2 "efgh" is shifted to "ghgh" and "ij" copied over its end,
            		// giving postfix plus "ghij".
            		for (;;) {
            			if (buffer2 != null)
            				bufferHasLeftPart = true;

            			// swap buffer and buffer2
            			byte[] tmpBuffer = buffer;
            			buffer = buffer2;
            			buffer2 = tmpBuffer;

            			if (buffer == null)
            				buffer = new byte[- maxSize];

            			bytesRead = bufInput.read(buffer);

            			if (bytesRead == buffer.length)
            				continue;	// read another chunk

            			if (buffer2 == null && bytesRead <= 0)
            				return result; // got nothing to return

            			if (buffer2 == null) // just return present data
                            return new String(buffer, 0, bytesRead);

            			// copy the last chunk
            			if (bytesRead > 0) {
            				System.arraycopy(buffer2, bytesRead, buffer2, 0, buffer2.length - bytesRead);
            				System.arraycopy(buffer, 0, buffer2, buffer2.length - bytesRead, bytesRead);
            				bufferHasLeftPart = true;
            			}

            			// bufferHasLeftPart stays false when the file was exactly one chunk long,
            			// so the whole file is returned with no postfix.
            			if (postfix == null || !bufferHasLeftPart)
            				return new String(buffer2);

            			StringBuilder builder = new StringBuilder();

            			builder.append(postfix).append(new String(buffer2));

            			return builder.toString();
            		}
               	}

                // Zero maxSize with unknown length: reads until a read comes back short of the
                // 1024-byte buffer.
                ByteArrayOutputStream fileOutput = new ByteArrayOutputStream();

                byte[]	buffer = new byte[1024];
                int 	bytesRead;

                do {
                	bytesRead = bufInput.read(buffer);
                    if (bytesRead > 0)
                        fileOutput.write(buffer, 0, bytesRead);
                } while (bytesRead == buffer.length);

                return fileOutput.toString();
            } else {
                // A known length lowers maxSize, and zero takes the length outright. The extra
                // buffer byte shows whether data lies beyond maxSize: with maxSize 5 and 10 bytes,
                // 6 are read and the first 5 plus postfix are returned.
                if (fsize > 0 && (maxSize == 0 || fsize < maxSize))
                	maxSize = (int)fsize;

                byte[] buffer = new byte[maxSize + 1];

                // read 1 byte more to see if it's more than maxSize
                int bytesRead = bufInput.read(buffer);
                if (bytesRead <= 0)
                	return result;
                if (bytesRead <= maxSize)
                	return new String(buffer, 0, bytesRead);
                if (postfix == null)
                	return new String(buffer, 0, maxSize);

                StringBuilder builder = new StringBuilder();
                builder.append(new String(buffer, 0, maxSize)).append(postfix);
            	return builder.toString();
            }
        } finally {
            bufInput.close();
            fileInput.close();
        }
    }

	
	/**
	 * newName is a bare name placed in the same parent folder, done as copy then delete.
	 */
	public static void rename(String oldPath, String newName) throws Exception {
		File fromFile = new File(oldPath);
		if (fromFile.exists()) {
			String toPath = fromFile.getParent();

			if (fromFile.isDirectory())
				copyDirectory(oldPath, toPath + File.separator + newName);
			else
				copyFile(oldPath, toPath + File.separator + newName);

			delete(oldPath);
		}
	}

	public static void rmdir(String dirPath) {
		rmdir(dirPath, true);
	}

	/**
	 * Nested folders are always removed, since the recursive call uses the one-argument form;
	 * deleteDir only decides whether dirPath itself goes. A path that is not a folder is left
	 * alone.
	 */
	public static void rmdir(String dirPath, boolean deleteDir) {

		File f = new File(dirPath);

		if (f.isDirectory()) {
			File[] children = f.listFiles();

			for (File child : children) {
				if (child.isDirectory()) {
					rmdir(child.getAbsolutePath());
				} else {
					child.delete();
				}
			}
			if (deleteDir)
				f.delete();
		}
	}

	/**
	 * Creates missing parent folders, then overwrites the file using the platform default charset.
	 */
	public static void writeStringAsFile(final String fileContents,
			String filePath) throws IOException {

		File file = new File(filePath);
		String folder = getFolderPath(file.getAbsolutePath());

		if (!FileHelper.exist(folder))
			FileHelper.mkdir(folder);

		Writer out = new FileWriter(file);

		out.write(fileContents);
		out.close();
	}

	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(extension);
	}
}
