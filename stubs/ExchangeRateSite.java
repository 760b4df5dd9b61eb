// Stand-in for the exchange-rate site that CurrencyExchange.update() reads, which cannot be reached
// here. A small HTTP server on 127.0.0.1 that the program reaches as its HTTP proxy (Java's
// http.proxyHost / http.proxyPort), so the URLs in update() stay as they are. For the quotes= codes
// of a request it builds the cross-rate table that updateOanda reads from its own rate table below:
// the currency names (Danish Krone first), the DKK header line, each currency's value in Danish
// kroner per unit in the same order, then the closing </tr>. Codes it does not know are left out.
// Standard library only.
//
//   java stubs/ExchangeRateSite.java [port]      (default: 8026)

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExchangeRateSite {

	// code -> name and value of one unit in Danish kroner
	static final Map<String, Object[]> RATES = new LinkedHashMap<>();
	static {
		RATES.put("DKK", new Object[] { "Danish Krone", 1.0 });
		RATES.put("EUR", new Object[] { "Euro", 7.46 });
		RATES.put("USD", new Object[] { "US Dollar", 6.45 });
		RATES.put("GBP", new Object[] { "British Pound", 8.6 });
		RATES.put("JPY", new Object[] { "Japanese Yen", 0.043 });
		RATES.put("KES", new Object[] { "Kenyan Shilling", 0.05 });
		RATES.put("NOK", new Object[] { "Norwegian Krone", 0.64 });
		RATES.put("SEK", new Object[] { "Swedish Krona", 0.68 });
		RATES.put("ZAR", new Object[] { "South African Rand", 0.36 });
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8026;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			StringBuilder names = new StringBuilder("<tr>\ndocument.writeln(\"Danish Krone\")\n");
			StringBuilder values = new StringBuilder("document.writeln(1.0)\n");
			String query = exchange.getRequestURI().getRawQuery();
			for (String param : (query == null ? "" : query).split("&")) {
				Object[] rate = RATES.get(param.replace("quotes=", ""));
				if (param.startsWith("quotes=") && rate != null && !"Danish Krone".equals(rate[0])) {
					names.append("document.writeln(\"").append(rate[0]).append("\")\n");
					values.append("document.writeln(").append(rate[1]).append(")\n");
				}
			}
			String page = "<html><body><table>\n" + names + "<td>\n"
					+ "document.writeln(\"<div align=left>DKK</div>\")\n" + values + "</tr>\n</table></body></html>\n";
			byte[] body = page.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			System.out.println("served rates for " + exchange.getRequestURI());
		});
		server.start();
		System.out.println("exchange-rate site stand-in on 127.0.0.1:" + port + " (use it as http.proxyHost/http.proxyPort)");
	}
}
