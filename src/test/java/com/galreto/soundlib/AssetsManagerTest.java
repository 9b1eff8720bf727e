/*
 * Checks AssetsManager under Robolectric: reading named files from the app's assets and from a
 * main expansion zip, and marking an obb mounted. AssetsManager is driven only through static
 * calls, so each test runs Init or mountObb itself first. Each test writes its zip under its own
 * version number (2, 3 and, in FbnAudioManagerTest, 4), so the tests never read each other's
 * files.
 */
package com.galreto.soundlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AssetsManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Writes a main expansion zip of the given version holding one stored entry. */
	static File WriteObb(Context context, int version, String name, byte[] data) throws IOException {
		String pkg = context.getPackageName();
		// Version 2 gives Android/obb/<package>/main.2.<package>.obb, the path the expansion
		// reader looks for.
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main." + version + "." + pkg + ".obb");
		obb.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
			ZipEntry entry = new ZipEntry(name);
			CRC32 crc = new CRC32();
			crc.update(data);
			// The entry is stored, not deflated, because the zip reader gives descriptors only for
			// stored entries; ZipOutputStream needs size and CRC up front for such entries.
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(data.length);
			entry.setCrc(crc.getValue());
			zip.putNextEntry(entry);
			zip.write(data);
		}
		return obb;
	}

	private static byte[] Read(AssetFileDescriptor asfd) throws IOException {
		// The stream stops at the descriptor's length, so only the entry's bytes come back, not
		// the zip headers around them.
		return asfd.createInputStream().readAllBytes();
	}

	@Test
	public void apkAssetsAreReadByName() throws IOException {
		AssetsManager.Init(context, StoreType.APK, 1);
		// Relies on a test asset holding the text SHORT; a missing name gives null rather than an
		// exception.
		assertArrayEquals("SHORT".getBytes(), Read(AssetsManager.getAsfdByName("fbndata/short.ogg")));
		assertNull(AssetsManager.getAsfdByName("fbndata/missing.ogg"));
	}

	@Test
	public void expansionZipEntriesAreReadByName() throws IOException {
		WriteObb(context, 2, "sounds/a.ogg", "IN THE ZIP".getBytes());
		AssetsManager.Init(context, StoreType.OBB_ZIP, 2);
		assertArrayEquals("IN THE ZIP".getBytes(), Read(AssetsManager.getAsfdByName("sounds/a.ogg")));
		assertNull(AssetsManager.getAsfdByName("sounds/missing.ogg"));
	}

	@Test
	public void mountObbMarksTheObbMountedWhenTheSystemReportsIt() throws IOException {
		File obb = WriteObb(context, 3, "a.ogg", new byte[1]);
		AssetsManager.mountObb(context, 3);
		// The system's answer to the mount, handed to StorageManager's own listener.
		Object obbListener = ReflectionHelpers.getField(context.getSystemService(StorageManager.class), "mObbActionListener");
		SparseArray<?> pending = ReflectionHelpers.getField(obbListener, "mListeners");
		// The first pending key is the one mountObb registered; answering it with MOUNTED reaches
		// the listener mountObb supplied.
		ReflectionHelpers.callInstanceMethod(obbListener, "onObbResult",
				ClassParameter.from(String.class, obb.getPath()),
				ClassParameter.from(int.class, pending.keyAt(0)),
				ClassParameter.from(int.class, OnObbStateChangeListener.MOUNTED));
		// The reply arrives as a message on the main looper, which must run before mountedObb
		// changes.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AssetsManager.mountedObb);
	}
}
