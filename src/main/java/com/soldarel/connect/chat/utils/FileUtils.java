package com.soldarel.connect.chat.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Checks on picked files.
 */
public class FileUtils {
    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** Whether the file's extension is a video type (for example .mp4, .3gp, .mkv). */
    public static boolean isPickedVideo(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return mimeType != null && mimeType.startsWith("video");
    }
}
