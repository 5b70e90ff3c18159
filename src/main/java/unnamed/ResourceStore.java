package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads whole resources from the jar. The path is used verbatim, so it is case-sensitive.
 */
public final class ResourceStore {

	/**
	 * @return all bytes of the resource, or null when it is missing or cannot be read
	 */
	public final byte[] read(String path) {
		InputStream in = getClass().getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		try {
			// Read to the end: available() need not report the whole resource.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException ex) {
			}
		}
	}
}
