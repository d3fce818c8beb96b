package com.pelrorel.push.model;

import android.os.Environment;

public final class StoragePaths {
	public static final String downloadDir = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/push/download";
}
