package com.vallator.eir.core.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.springframework.stereotype.Component;

@Component
public class FileUtil {

	/**
	 * Appends the content to filePath/fileName.fileExtension, making the folder and the file where
	 * they are missing.
	 */
	public void saveStringInFile(String filePath, String fileName, String fileExtension, String content) throws IOException {
		Path folder = Files.createDirectories(Paths.get(filePath));
		Files.writeString(folder.resolve(fileName + "." + fileExtension), content, StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
	}
}
