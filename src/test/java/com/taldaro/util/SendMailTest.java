package com.taldaro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

public class SendMailTest {

	GreenMail smtp = new GreenMail(new ServerSetup(3001, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
			.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
	/**
	 * The expected bytes are written to this fixed file, while the mail names the attachment
	 * sales.xls.
	 */
	File attachment = new File("temp_excel_document.xls");
	File rcpt;

	@Before
	public void start() throws Exception {
		smtp.start();
		System.setProperty("icp.smtp.host", "127.0.0.1");
		rcpt = File.createTempFile("rcpt", "");
		Files.write(rcpt.toPath(), "<ann@example.com>\n<bob@example.com>\n".getBytes("US-ASCII"));
	}

	@After
	public void stop() {
		smtp.stop();
		attachment.delete();
		rcpt.delete();
	}

	@Test
	public void sendDeliversTheAttachmentToEachRecipient() throws Exception {
		byte[] sheet = new byte[500];
		// A fixed seed gives the same 500 binary bytes on each run.
		new Random(7).nextBytes(sheet);
		Files.write(attachment.toPath(), sheet);

		new SendMail().send("Sales report", "sales.xls", "Numbers attached", new FileInputStream(rcpt));

		// There is one message per recipient line, so two arrive, one in each inbox.
		assertTrue(smtp.waitForIncomingEmail(5000, 2));
		MimeMessage[] got = smtp.getReceivedMessages();
		assertEquals(2, got.length);
		for (String to : new String[] { "ann@example.com", "bob@example.com" })
			assertEquals(1, smtp.getManagers().getImapHostManager()
					.getInbox(smtp.getUserManager().getUserByEmail(to)).getMessageCount());
		for (MimeMessage m : got) {
			assertEquals("Sales report", m.getSubject());
			MimeMultipart parts = (MimeMultipart) m.getContent();
			assertEquals("Numbers attached", parts.getBodyPart(0).getContent().toString().trim());
			assertEquals("sales.xls", parts.getBodyPart(1).getFileName());
			String raw = GreenMailUtil.getWholeMessage(m);
			String part = "\r\n--DataSeparatorString\r\nContent-Disposition: attachment;filename=\"sales.xls\"\r\n"
					+ "Content-transfer-encoding: base64\r\n\r\n";
			// The Base64 text sits between the attachment headers and the closing boundary. Its
			// first line of 76 characters shows MIME line wrapping, as MIMEBase64 writes it.
			String encoded = raw.substring(raw.indexOf(part) + part.length(), raw.lastIndexOf("\r\n--DataSeparatorString"));
			assertEquals(76, encoded.split("\r\n")[0].length());
			assertArrayEquals(sheet, Base64.getMimeDecoder().decode(encoded));
		}
	}

	@Test
	public void withoutFilenameNoAttachmentIsSent() throws Exception {
		new SendMail().send("Hello", null, "No file", new FileInputStream(rcpt));

		assertTrue(smtp.waitForIncomingEmail(5000, 2));
		String raw = GreenMailUtil.getWholeMessage(smtp.getReceivedMessages()[0]);
		// A null filename leaves out the attachment part, so neither its headers nor any Base64
		// appear.
		assertFalse(raw.contains("Content-Disposition"));
		assertFalse(raw.contains("base64"));
	}
}
