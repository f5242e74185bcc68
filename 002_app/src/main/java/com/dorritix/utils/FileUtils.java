package com.dorritix.utils;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.ProgressMonitorInputStream;

/**
 * File helpers: copying, downloading, unzipping, unique names, temporary directories.
 */
public class FileUtils {

	/** Told the bytes transferred so far while a download runs. */
	public interface FileTransferFeedback {
		public void onTransferProgress(long count);

		public void close();
	}

	/**
	 * Shared by the download and unzip copy loops; each read moves at most this many bytes.
	 */
	private static final int BUFFER_SIZE = 8192;

	/** Returns the directory for temporary files. */
	public static String getTempDir() {
		return System.getProperty("java.io.tmpdir");
	}

	public static String getTempDirPath() {
		return getTempDir();
	}

	public static String getTempDirectory() {
		return getTempDir();
	}

	/** Returns the directory that dropped files are copied to, a subdirectory of the temporary one. */
	public static String getDropDirectory() {
		File dir = new File(getTempDir(), "UVCDrop");
		// The result of mkdirs is not checked, so the path comes back even when the directory
		// could not be made, and copies into it then fail.
		dir.mkdirs();
		return dir.getPath();
	}

	/**
	 * Copies a file over the target.
	 * @return false when the copy failed.
	 */
	public static boolean copyFile(final File source, final File target) {
		try {
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch(IOException e) {
			UVCLogger.logException(e, "copyFile " + source + " to " + target + ": " + e, false);
			return false;
		}
	}

	/**
	 * Returns a file of the given name in dir that does not exist yet: the name itself, else the
	 * name with " (n)" before its extension.
	 * @param makeDirs whether dir is created when missing.
	 */
	public static File createUniqueFile(final File dir, final String name, final boolean makeDirs) {
		if(makeDirs)
			dir.mkdirs();
		File file = new File(dir, name);
		// dot > 0 keeps a leading-dot name such as ".profile" whole as the base. Only the last dot
		// counts: "plan.txt" gives "plan (1).txt", then "plan (2).txt", and "a.tar.gz" gives
		// "a.tar (1).gz".
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		String extension = dot > 0 ? name.substring(dot) : "";
		// Nothing is created here: the name is free only at the moment of the check.
		for(int n = 1; file.exists(); n++)
			file = new File(dir, base + " (" + n + ")" + extension);
		return file;
	}

	public static File createUniqueFile(final String dir, final String name, final boolean makeDirs) {
		return createUniqueFile(new File(dir), name, makeDirs);
	}

	public static File getTargetFile(final String dir, final String name, final boolean makeDirs) {
		return createUniqueFile(dir, name, makeDirs);
	}

	/** Returns dir/fileName, or a new temporary file in dir (or the temporary directory) when fileName is null. */
	public static File createTempOrNamedFile(final String fileName, final File dir) throws IOException {
		if(fileName == null)
			return File.createTempFile("uvc", null, dir);
		return new File(dir == null ? new File(getTempDir()) : dir, fileName);
	}

	/**
	 * Writes the stream to the file and closes it, telling feedback the bytes written so far.
	 * @param size the expected byte count, or -1 when unknown.
	 */
	public static void writeStreamToFile(final InputStream in, final File file, final long size, final FileTransferFeedback feedback) throws IOException {
		// Both the caller's stream and the file are closed on every path. An existing file is
		// overwritten.
		try(InputStream is = in; OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[BUFFER_SIZE];
			long count = 0;
			int read;
			// read returns -1 at the end of the stream, which ends the loop.
			while((read = is.read(buffer)) > 0) {
				out.write(buffer, 0, read);
				count += read;
				// feedback gets the running total, not the chunk: after two full buffers it is
				// told 16384.
				if(feedback != null)
					feedback.onTransferProgress(count);
			}
		}
	}

	/**
	 * Downloads the URL into dir/fileName (a temporary file when fileName is null; the temporary
	 * directory when dir is null).
	 * @return the downloaded file.
	 */
	public static File downloadFile(final URL url, final String fileName, final File dir, final FileTransferFeedback feedback) throws IOException {
		File file = createTempOrNamedFile(fileName, dir);
		URLConnection connection = url.openConnection();
		// getContentLengthLong is -1 when the server sends no length.
		writeStreamToFile(connection.getInputStream(), file, connection.getContentLengthLong(), feedback);
		return file;
	}

	/**
	 * Downloads like downloadFile while a progress monitor over parent shows the progress and
	 * lets the user cancel.
	 * @return the downloaded file, or null when the user cancelled.
	 */
	public static File downloadFileWithProgress(final Component parent, final URL url, final String fileName, final File dir, final FileTransferFeedback feedback) throws IOException {
		File file = createTempOrNamedFile(fileName, dir);
		URLConnection connection = url.openConnection();
		ProgressMonitorInputStream in = new ProgressMonitorInputStream(parent,
			LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Downloading") + ' ' + url.getFile(), connection.getInputStream());
		// A length of -1 (unknown) or 0 becomes 1, so the monitor's range is never empty.
		in.getProgressMonitor().setMaximum((int)Math.max(connection.getContentLengthLong(), 1));
		try {
			writeStreamToFile(in, file, connection.getContentLengthLong(), feedback);
		} catch(InterruptedIOException e) {
			file.delete();
			return null;
		}
		return file;
	}

	/**
	 * Extracts a zip stream into dir and closes it; entries that would land outside dir are
	 * skipped.
	 * @param names gets the names of the extracted files, when not null.
	 * @return false when the stream could not be read or a file not written.
	 */
	public static boolean unzip(final InputStream in, final File dir, final List names) {
		try(ZipInputStream zip = new ZipInputStream(in)) {
			// The trailing separator stops a sibling such as "/tmp/out2" from passing the prefix
			// test for "/tmp/out".
			String root = dir.getCanonicalPath() + File.separator;
			ZipEntry entry;
			byte[] buffer = new byte[BUFFER_SIZE];
			while((entry = zip.getNextEntry()) != null) {
				File file = new File(dir, entry.getName());
				// Canonical paths resolve "..", so an entry like "../x" falls outside root and is
				// skipped. An entry naming dir itself ("./") also fails the test, because its path
				// lacks the trailing separator.
				if(!file.getCanonicalPath().startsWith(root))
					continue;
				if(entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Entries can arrive without their directory entries, so the parent is made here.
				file.getParentFile().mkdirs();
				try(OutputStream out = new FileOutputStream(file)) {
					int read;
					while((read = zip.read(buffer)) > 0)
						out.write(buffer, 0, read);
				}
				// The name is the entry's relative name, added only after its file was fully
				// written.
				if(names != null)
					names.add(entry.getName());
			}
			return true;
		} catch(IOException e) {
			// Files extracted before the failure stay on disk.
			UVCLogger.logException(e, "unzip to " + dir + ": " + e, false);
			return false;
		}
	}

	public static boolean unzip(final InputStream in, final String dir, final List names) {
		return unzip(in, new File(dir), names);
	}

	public static boolean extractZip(final InputStream in, final File dir, final List names) {
		return unzip(in, dir, names);
	}

	public static boolean extractZip(final InputStream in, final String dir, final List names) {
		return unzip(in, new File(dir), names);
	}

	/**
	 * Deletes what dir holds, with the subdirectories' contents when recursive is set.
	 * @return whether everything was deleted.
	 */
	public static boolean deleteContents(final File dir, final boolean recursive) {
		// listFiles gives null when dir is not a directory or cannot be read.
		File[] files = dir.listFiles();
		if(files == null)
			return false;
		boolean all = true;
		for(File file : files) {
			// Without recursive, a non-empty subdirectory fails its delete below and makes the
			// result false.
			if(file.isDirectory() && recursive)
				all &= deleteContents(file, true);
			// &= rather than && so the remaining files are still deleted after a failure.
			all &= file.delete();
		}
		return all;
	}

	public static boolean deleteDirectoryContents(final File dir, final boolean recursive) {
		return deleteContents(dir, recursive);
	}

	/** Deletes dir with its contents. */
	public static boolean deleteDirectory(final File dir, final boolean recursive) {
		// dir itself is deleted only when all its contents went.
		return deleteContents(dir, recursive) && dir.delete();
	}

	/** Returns whether the file is a link to another file (a shortcut). */
	public static boolean isShortcut(final File file) {
		// Only symbolic links count; a Windows .lnk file is an ordinary file here.
		return Files.isSymbolicLink(file.toPath());
	}

	/** Returns the file a shortcut leads to, or the file itself when that cannot be read. */
	public static File resolveShellLink(final File file) {
		try {
			// toRealPath follows links and fails on a missing file, which then comes back
			// unchanged.
			return file.toPath().toRealPath().toFile();
		} catch(IOException e) {
			return file;
		}
	}

	public static File resolveShortcut(final File file) {
		return resolveShellLink(file);
	}

	public static File resolveShortcutTarget(final File file) {
		return resolveShellLink(file);
	}

	/**
	 * Returns whether a file can be written there: for a directory, whether a file can be
	 * created in it; for a file, whether it (or, when missing, its directory) is writable.
	 */
	public static boolean isWritable(final File file) {
		if(file.isDirectory()) {
			try {
				// A probe file is really created and deleted, so the directory is touched.
				File.createTempFile("uvc", ".tmp", file).delete();
				return true;
			} catch(IOException e) {
				return false;
			}
		}
		if(file.exists())
			return file.canWrite();
		// Made absolute first so a bare name like "out.txt" has a parent. A missing parent
		// recurses upward to the first existing ancestor; past the root the parent is null and the
		// answer is false.
		File parent = file.getAbsoluteFile().getParentFile();
		return parent != null && isWritable(parent);
	}

	public static boolean isDirectoryWritable(final File dir) {
		return isWritable(dir);
	}
}
