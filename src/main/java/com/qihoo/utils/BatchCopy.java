package com.qihoo.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class BatchCopy {
	/**
	 * Copies a classpath resource such as "/xml/FindBugsFilter.xml" to targetPath, creating its
	 * folders. A missing resource throws.
	 */
	public static void copyJarResource(String resource, String targetPath) throws IOException {
		InputStream in = BatchCopy.class.getResourceAsStream(resource);
		if (in == null) {
			throw new FileNotFoundException(resource);
		}
		try {
			File target = new File(targetPath);
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
	}
}
