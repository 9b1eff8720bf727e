// Stand-in for Google's APK Expansion Zip Library, which no registry serves: only what soundlib
// calls, reading the zip with commons-compress. The library's jar leaves it out.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ZipResourceFile {

	private final File file;
	private final ZipFile zip;

	/**
	 * The library's constructor is public and takes a path string; this one takes a File.
	 */
	ZipResourceFile(File file) throws IOException {
		this.file = file;
		zip = ZipFile.builder().setFile(file).get();
	}

	/** A descriptor over the stored (uncompressed) bytes of the entry, or null without one. */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
		ZipArchiveEntry entry = zip.getEntry(assetPath);
		if(entry == null || entry.getMethod() != ZipArchiveEntry.STORED)
			return null;
		try {
			return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), entry.getDataOffset(), entry.getSize());
		} catch (FileNotFoundException e) {
			return null;
		}
	}
}
