/*
 * Unzips in two passes over the entries: the first sums their uncompressed sizes, and the second
 * writes each file and raises unZipProgress by bytes written against that sum.
 */
package com.brimemex.updatemanager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unzips a downloaded update package. unZipProgress is the share of the package's bytes written so
 * far, 0-100; Unity reads it through getProgress while an update is being unzipped.
 */
public class ZipUtils {
	public static volatile int unZipProgress = 0;

	/**
	 * Writes every entry of zipFile under targetDir, making folders as needed and replacing files
	 * that are already there.
	 */
	public static void unZip(File zipFile, File targetDir) throws IOException {
		unZipProgress = 0;
		ZipFile zip = new ZipFile(zipFile);
		try {
			long total = 0;
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();)
				total += Math.max(0, e.nextElement().getSize());
			long done = 0;
			byte[] buffer = new byte[8192];
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				File out = new File(targetDir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Creates the folders of entries that have no folder entry of their own.
				out.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try {
					int n;
					while ((n = in.read(buffer)) > 0) {
						os.write(buffer, 0, n);
						done += n;
						// E.g. with entries of 300 and 700 bytes, progress reads 30 after the
						// first file.
						if (total > 0)
							unZipProgress = (int) Math.min(100, done * 100 / total);
					}
				} finally {
					os.close();
					in.close();
				}
			}
		} finally {
			zip.close();
		}
		unZipProgress = 100;
	}
}
