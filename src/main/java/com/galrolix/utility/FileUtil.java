/*
 * Copies the bytes of an app asset or a file on disk into a destination file through buffered
 * streams in 1 KB chunks, replacing any earlier content of the destination. Both methods share the
 * same loop and closing steps.
 */
package com.galrolix.utility;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	public static void copyAssetFile(Context ctx, String fromAssetFile, String toFile) throws IOException {
       // The input opens before the try, so if it cannot be opened there is nothing to close; if
       // creating the output fails afterwards, the finally block still closes the input.
       BufferedInputStream dbInputStream = new BufferedInputStream(ctx.getAssets().open(fromAssetFile));
       BufferedOutputStream dbOutputStream = null;
       try {
           dbOutputStream = new BufferedOutputStream(new FileOutputStream(toFile));

           byte[] buffer = new byte[1024];
           int readLength;
           // read returns -1 at the end of the stream, which ends the loop; only readLength bytes
           // are written, so a short last chunk, e.g. 300 of 1024, copies no stale bytes.
           while ((readLength = dbInputStream.read(buffer)) > 0) {
               dbOutputStream.write(buffer, 0, readLength);
           }
           dbOutputStream.flush();
       } finally {
           //Close the streams, after a failure too
           if (dbOutputStream != null) {
               dbOutputStream.close();
           }
           dbInputStream.close();
       }
   }
	
	public static void copyFile(Context ctx, String fromFile, File toFile) throws IOException {
		BufferedInputStream dbInputStream = new BufferedInputStream(new FileInputStream(fromFile));
		BufferedOutputStream dbOutputStream = null;
		try {
			dbOutputStream = new BufferedOutputStream(new FileOutputStream(toFile));

			byte[] buffer = new byte[1024];
			int readLength;
			while ((readLength = dbInputStream.read(buffer)) > 0) {
				dbOutputStream.write(buffer, 0, readLength);
			}
			dbOutputStream.flush();
		} finally {
			//Close the streams, after a failure too
			if (dbOutputStream != null) {
				dbOutputStream.close();
			}
			dbInputStream.close();
		}
	}
}
