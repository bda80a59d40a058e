/*
 * Unpacks a zip archive into a destination folder in two passes over its entries. The first pass
 * adds up the sizes the archive declares. The second pass copies each entry and updates the shared
 * Info counters after every buffer. Info's fields are volatile, so another thread can poll the
 * percentages while unZipStart is running.
 */
package com.bravitra.agplove53.y2014.nyjbus.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts every entry of a zip file into a folder (created if missing; existing files are
 * overwritten). unZipStart() works synchronously: when it returns, isUnzipWork() is true; on
 * failure it throws and isUnzipWork() stays false. Info holds the progress (0-100).
 */
public class UnZipHelper {

	private static final String TAG = "UnZipHelper";

	public final UnZipInfo Info = new UnZipInfo();

	private final String zipPath;
	private final String destDir;
	private volatile boolean unzipWork = false;

	public UnZipHelper(String zipPath, String destDir) {
		this.zipPath = zipPath;
		this.destDir = destDir;
	}

	public void unZipStart() throws IOException {
		AppLog.i(TAG, "unZipStart " + zipPath + " -> " + destDir);
		File dir = new File(destDir);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + destDir);
		}

		ZipFile zipFile = new ZipFile(zipPath);
		try {
			// Entries of unknown size report -1 and are skipped, so the total can undercount;
			// percent then caps the result at 100.
			long totalSize = 0;
			Enumeration<? extends ZipEntry> sizes = zipFile.entries();
			while (sizes.hasMoreElements()) {
				long size = sizes.nextElement().getSize();
				if (size > 0) {
					totalSize += size;
				}
			}

			long totalDone = 0;
			byte[] buffer = new byte[8192];
			// The trailing separator makes the prefix test match whole folder names: /a/out/ is
			// not a prefix of /a/outer/x/.
			String destPath = dir.getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dir, entry.getName());
				// An entry name such as ../x resolves outside destPath and throws here; files
				// already written stay in place and unzipWork remains false.
				if (!(target.getCanonicalPath() + File.separator).startsWith(destPath)) {
					throw new IOException("entry outside destination: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				File parent = target.getParentFile();
				if (parent != null && !parent.isDirectory()) {
					parent.mkdirs();
				}

				long fileSize = entry.getSize();
				long fileDone = 0;
				Info.fileSizePersent = 0;
				InputStream in = new BufferedInputStream(zipFile.getInputStream(entry));
				// Passing false truncates any existing file of that name before writing.
				OutputStream out = new BufferedOutputStream(new FileOutputStream(target, false));
				try {
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
						fileDone += read;
						totalDone += read;
						Info.fileSizePersent = percent(fileDone, fileSize);
						Info.totalsizePersent = percent(totalDone, totalSize);
					}
				} finally {
					in.close();
					// Closing out flushes the remaining buffered bytes into target.
					out.close();
				}
				Info.fileSizePersent = 100;
			}
		} finally {
			zipFile.close();
		}

		Info.totalsizePersent = 100;
		Info.fileSizePersent = 100;
		unzipWork = true;
		AppLog.i(TAG, "unZipStart done");
	}

	public boolean isUnzipWork() {
		return unzipWork;
	}

	/**
	 * Example: 4096 of 8192 bytes gives 50. An empty entry or an unknown size gives a total of 0
	 * or -1, which returns 0, and the min keeps undercounted totals at 100.
	 */
	private static int percent(long done, long total) {
		if (total <= 0) {
			return 0;
		}
		return (int) Math.min(100, done * 100 / total);
	}

	public static class UnZipInfo {
		volatile int totalsizePersent = 0;
		volatile int fileSizePersent = 0;

		public int getTotalsizePersent() {
			return totalsizePersent;
		}

		public int getFileSizePersent() {
			return fileSizePersent;
		}
	}
}
