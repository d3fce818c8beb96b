// Stand-in for the China Mobile music SDK: the listener of a membership order.
package com.cmsc.cmmusic.common;

import java.util.HashMap;

public interface OrderResultListener {
	void OnResult(String resultCode, HashMap resultMap);
}
