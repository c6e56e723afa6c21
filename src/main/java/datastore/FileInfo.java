package datastore;

import java.io.Serializable;
import java.net.URL;

/**
 * Where a column's data came from.
 */
public class FileInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public URL url;
	
	public FileInfo(URL url) {
		this.url = url;
	}
}
