package util;

import java.net.URL;

public class FileUtils {
	/**
	 * The URL of a class-path resource, or null when there is none.
	 */
	public static URL getURL(String path) {
		return FileUtils.class.getClassLoader().getResource(path);
	}
}
