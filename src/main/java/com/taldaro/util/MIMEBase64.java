package com.taldaro.util;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

public class MIMEBase64 {

	/**
	 * Writes the bytes of the file to out as Base64 in MIME lines of at most 76 characters,
	 * separated by CRLF.
	 */
	public static void encode(String fileName, BufferedWriter out) throws IOException {
		out.write(Base64.getMimeEncoder().encodeToString(Files.readAllBytes(Paths.get(fileName))));
		out.flush();
	}

}
