/*
 * Maps a file to a MIME type by its extension. Android's MimeTypeMap is asked first, and a fixed
 * table of common image, video, text, package and PDF endings is used when it knows nothing. Any
 * other ending, or no ending, gives the wildcard type.
 */
package rugby.flyer.cocole.lief.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/** File helpers. */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * The MIME type of a file from its extension ("image/jpeg" for a.jpg); a file without a known
     * extension gives the generic "*&#47;*" so any app may open it.
     */
    public static String getMIMEType(File file) {
        // A null file is treated as an empty name, which has no dot and so gives the wildcard.
        String name = file == null ? "" : file.getName();
        int dot = name.lastIndexOf('.');
        // No dot, or a dot as the last character (as in "notes."), means there is no extension.
        // Only the text after the last dot counts, so "a.tar.gz" is looked up as "gz".
        if (dot < 0 || dot == name.length() - 1) {
            return "*/*";
        }
        // Lower-cased with the root locale, so "IMG.JPG" matches "jpg" whatever the device
        // language.
        String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null) {
            switch (ext) {
                case "jpg":
                case "jpeg":
                    return "image/jpeg";
                case "png":
                    return "image/png";
                case "gif":
                    return "image/gif";
                case "webp":
                    return "image/webp";
                case "mp4":
                    return "video/mp4";
                case "3gp":
                    return "video/3gpp";
                case "txt":
                case "log":
                    return "text/plain";
                case "apk":
                    return "application/vnd.android.package-archive";
                case "pdf":
                    return "application/pdf";
                default:
                    return "*/*";
            }
        }
        return type;
    }
}
