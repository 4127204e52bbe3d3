package rugby.flyer.cocole.album.provider;

import androidx.core.content.FileProvider;

/**
 * The SDK's own FileProvider, a subclass so its manifest entry cannot clash with a game's
 * androidx FileProvider. Its paths are res/xml/unity_album_file_paths.xml.
 */
public class AlbumFileProvider extends FileProvider {
}
