package path;

/**
 * Maps a dotted resource key, such as "icons.events", to its class-path resource.
 */
public class ResPath {
	public static String getPath(String key) {
		return key.replace('.', '/') + ".png";
	}
}
