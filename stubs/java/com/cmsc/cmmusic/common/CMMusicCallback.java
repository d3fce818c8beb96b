// Stand-in for the China Mobile music SDK: the callback an asynchronous SDK call answers through.
package com.cmsc.cmmusic.common;

import com.cmsc.cmmusic.common.data.Result;

public interface CMMusicCallback {
	/** Runs on the main thread; null means the user cancelled. */
	void operationResult(Result result);
}
