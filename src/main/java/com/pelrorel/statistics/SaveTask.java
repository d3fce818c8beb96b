/*
 * Rewrites the cache file with the agent's current state: the file is truncated to zero length,
 * then MineAgent.instance serializes into it, with errors only printed.
 */
package com.pelrorel.statistics;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

final class SaveTask implements Runnable {
	@Override
	public final void run() {
		MineAgent.loadIfNeeded();
		FileOutputStream fos = null;
		RandomAccessFile cachaFileWriter;
		try {
			cachaFileWriter = new RandomAccessFile(MineAgent.cacheFile, "rw");
			cachaFileWriter.setLength(0);
			cachaFileWriter.close();
			fos = new FileOutputStream(MineAgent.cacheFile);
			MineAgent.instance.writeTo(fos, false, false);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
