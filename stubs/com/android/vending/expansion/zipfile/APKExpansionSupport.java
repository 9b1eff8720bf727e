// Stand-in for Google's APK Expansion Zip Library, which no registry serves: only what soundlib
// calls. The library's jar leaves it out; an app that uses soundlib brings the real library.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

	/** The main expansion file of version mainVersion, or null when it is missing. No patch files. */
	public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion) throws IOException {
		String pkg = context.getPackageName();
		// The library first checks that external storage is mounted; this stub skips that.
		File main = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main." + mainVersion + "." + pkg + ".obb");
		return main.exists() ? new ZipResourceFile(main) : null;
	}
}
