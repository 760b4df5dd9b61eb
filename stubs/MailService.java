// Stand-in for the mail web service that RunSQL posts to, which cannot be reached here.
// A small HTTP server on 127.0.0.1 that takes the multipart POST (to, subject, body and a file part)
// and delivers it into an outbox folder: one file per mail with its recipient, subject, body and
// attachment. Standard library only.
//
//   java stubs/MailService.java [port] [outbox]      (defaults: 8025 outbox)

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailService {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8025;
		Path outbox = Paths.get(args.length > 1 ? args[1] : "outbox");
		Files.createDirectories(outbox);
		AtomicInteger count = new AtomicInteger();

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)")
					.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
			if (!"POST".equals(exchange.getRequestMethod()) || !b.find()) {
				exchange.sendResponseHeaders(400, -1);
				exchange.close();
				return;
			}
			// ISO-8859-1 keeps every byte of the file part as one char
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			Map<String, String> fields = new HashMap<>();
			String fileName = null, file = "";
			for (String part : request.split("\r\n--" + Pattern.quote(b.group(1)))) {
				int end = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
				if (end < 0 || !name.find())
					continue;
				String value = part.substring(end + 4);
				Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, end));
				if (fn.find()) {
					fileName = fn.group(1);
					file = value;
				} else {
					fields.put(name.group(1), value);
				}
			}
			String mail = "To: " + fields.get("to") + "\r\nSubject: " + fields.get("subject")
					+ "\r\nAttachment: " + fileName + "\r\n\r\n" + fields.get("body")
					+ "\r\n\r\n--- " + fileName + " ---\r\n" + file;
			Path out = outbox.resolve("mail-" + count.incrementAndGet() + ".txt");
			Files.write(out, mail.getBytes(StandardCharsets.ISO_8859_1));
			System.out.println("delivered mail to " + fields.get("to") + ": " + out);

			byte[] ok = "OK".getBytes(StandardCharsets.US_ASCII);
			exchange.sendResponseHeaders(200, ok.length);
			exchange.getResponseBody().write(ok);
			exchange.close();
		});
		server.start();
		System.out.println("mail web service stand-in on http://127.0.0.1:" + port + "/, outbox " + outbox);
	}
}
