package com.zaltatro.fanxing.core.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.FxApplication;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogFileWriter {

	/**
	 * 向指定文件追加写入内容
	 */
	public static void writeFile(String content, String fileName) {
		// Null or empty content writes nothing, not even the separator.
		if (TextUtils.isEmpty(content)) return;
		FileOutputStream fout = null;
		try {
			fout = FxApplication.appContext.openFileOutput(fileName,
					Context.MODE_APPEND);
			// Each record is preceded by CRLF, so the file begins with a blank line and has no
			// trailing newline. Bytes use the platform default charset.
			byte[] bytes = ("\r\n" + content).getBytes();
			fout.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fout);
		}
	}

	/**
	 * Closes the given <code>Closeable</code>. A <code>Closeable</code>
	 * which is <code>null</code> is ignored. Exceptions during close are
	 * swallowed and printed.
	 * 
	 * @param closeable
	 *            an object that can be closed or <code>null</code>
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
