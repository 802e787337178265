/*
 * Reads a raw resource as UTF-8 text for a shader's source, line by line, and turns any read
 * failure into an unchecked exception.
 */
package com.zaltatro.fanxing.core.glgift.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a shader's source from a raw resource.
 */
public class ShaderLoader {

    public static String readRawText(Context context, int resId) {
        StringBuilder body = new StringBuilder();
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(resId);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line ends, so each line gets '\n' back; the last line gains one
                // even if the resource had none.
                body.append(line).append('\n');
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not open resource: " + resId, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return body.toString();
    }
}
