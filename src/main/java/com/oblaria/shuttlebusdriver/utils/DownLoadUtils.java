/*
 * URL-encodes a file name as UTF-8, choosing the form by the agent string.
 */
package com.oblaria.shuttlebusdriver.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DownLoadUtils {

    public static String getFileName(String agent, String filename) throws UnsupportedEncodingException {
        // For MSIE agents, the + that encoding puts for each space is turned back into a space.
        if (agent.contains("MSIE")) {
            filename = URLEncoder.encode(filename, "utf-8");
            filename = filename.replace("+", " ");
        } else {
            filename = URLEncoder.encode(filename, "utf-8");
        }
        return filename;
    }

}
