package SelviLia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Opens files for the operations that write them.
 */
public class FileService {

	/**
	 * Opens path for writing. The mode "wf" writes the file anew; "a" appends. With createDirs the
	 * missing parent folders are made first.
	 */
	public OutputStream openOutputStream(String path, String mode, boolean createDirs) throws RowException {
		try {
			File file = new File(path);
			// The path is made absolute first, so a bare "a.txt" still has a parent folder to
			// create.
			if (createDirs && file.getAbsoluteFile().getParentFile() != null)
				file.getAbsoluteFile().getParentFile().mkdirs();
			// Any mode starting with "a" appends; every other mode, "wf" included, truncates the
			// file.
			return new FileOutputStream(file, mode.startsWith("a"));
		} catch (IOException e) {
			throw new RowException("file.service", "Cannot open " + path + " for writing: " + e.getMessage(), e);
		}
	}
}
