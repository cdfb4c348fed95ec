/*
 * Serves a form page and accepts its posted text. The text gets a trailing newline and is written
 * to a file whose folder, base name, timestamp pattern and extension all come from the
 * configurations section of the general properties. Every outcome of the POST redirects back to
 * the GET mapping with a flash message, so the form page is shown again with either a success or
 * an error text.
 */
package com.vallator.eir.ntra.controllers;

import com.vallator.eir.core.cache.PropertiesCache;
import com.vallator.eir.core.logger.EIRLogger;
import com.vallator.eir.core.utils.FileUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
public class TextUploadController {

	@Autowired
	PropertiesCache propertiesCache;

	@Autowired
	FileUtil fileUtil;

	@GetMapping("/getTextFile")
	public String getTextFile() {
		// This is a plain Controller, so the string is resolved as a view name, not written as the
		// response body.
		return "textUpload";
	}

	@PostMapping("/getTextFile")
	public String uploadTextFile(@RequestParam("textFile") String textFile, RedirectAttributes redirAttrs) {
		// Null and empty text both take the else branch, but text made only of spaces is not empty
		// and is saved.
		if (textFile != null && !textFile.isEmpty()) {

			String filePath = (String) ((Map) propertiesCache.getGeneral().get("configurations")).get("filePath");
			String dateFormat = (String) ((Map) propertiesCache.getGeneral().get("configurations")).get("dateFormat");
			// The base name gets an underscore and the current local time formatted with the
			// configured pattern. Uploads therefore get separate names only when the pattern is
			// finer than the time between them.
			String fileName = (String) ((Map) propertiesCache.getGeneral().get("configurations")).get("fileName") + "_"
					+ LocalDateTime.now().format(DateTimeFormatter.ofPattern(dateFormat));
			String fileExtension = (String) ((Map) propertiesCache.getGeneral().get("configurations"))
					.get("fileExtension");
			EIRLogger.info("recieved text file request" + textFile);
			try {
				fileUtil.saveStringInFile(filePath, fileName, fileExtension, textFile + "\n");

				// Flash attributes survive the redirect and are exposed only to the next request,
				// which is the GET handler above.
				redirAttrs.addFlashAttribute("sucessMessage", "File uploaded successfully");
				return "redirect:/getTextFile";

			} catch (Exception e) {
				EIRLogger.info("error while saving text file request" + textFile);
				EIRLogger.error("error while saving text file request" + textFile, e);

				redirAttrs.addFlashAttribute("errorMessage", "Could not upload the file: " + fileName + "!");
				return "redirect:/getTextFile";
			}
		} else {
			EIRLogger.info("Could not upload empty file, error while saving text file request" + textFile);
			redirAttrs.addFlashAttribute("errorMessage", "Could not upload empty file !");
			return "redirect:/getTextFile";
		}

	}

}
