/*
 * Converts amounts between currencies using rates stored in an exchange_rates table, all read
 * through one JDBC connection that the constructor opens and that stays open until close is
 * called. The constructor loads every id/value pair into the rates map, and calculate divides one
 * looked-up rate by the other. Before converting, calculate calls update when either rate is more
 * than a day old and no scrape has yet succeeded in this object. update scrapes two rate tables
 * from a web page through updateOanda, upserts each rate by its OandaName, and then reloads the
 * map.
 */
package com.taldaro.util;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.xml.sax.helpers.DefaultHandler;

public class CurrencyExchange extends DefaultHandler implements Serializable {

  static final long serialVersionUID = 1;

  BufferedReader br;

  String text;
  String csymbol;
  double rate;

  String xmlCsymbol;
  double xmlCrate;

  /**
   * Set to true only by updateOanda, after it has seen a complete table and written its rows; from
   * then on calculate never calls update again for this object.
   */
  boolean currencyUpdated = false;

  /**
   * Keyed by the exchange_rates id as a string, with the stored value as text; updateHashMap swaps
   * in a new map each time it runs.
   */
  HashMap rates = new HashMap();

  /**
   * Stays null if the constructor cannot connect, and each later method then fails on its first
   * statement.
   */
  Connection con = null;

  public CurrencyExchange() {
	  // Connection settings come from the system properties icp.db.url, icp.db.user and
	  // icp.db.password, with built-in defaults; failures are printed, not thrown, so construction
	  // always completes.
	  try {
		  Class.forName("com.mysql.jdbc.Driver");
		  String sqlurl = System.getProperty("icp.db.url", "jdbc:mysql://172.30.61.7:3306/icp");
		  con = DriverManager.getConnection(sqlurl, System.getProperty("icp.db.user", "root"),
				  System.getProperty("icp.db.password", ""));	      
	  } catch (Exception e) {
	      e.printStackTrace();
	  }
	  text = "";
	  csymbol = "";
	  rate = -1;

	  xmlCsymbol = "";
	  xmlCrate = -1;

	  // Filling the map here lets calculate work without an update call first.
	  updateHashMap();
  }

  public void close() {
    try {
      con.close();
    } catch (Exception e) {
    }
  }
  
  public void update() throws Exception {
	  
	  Statement stmt = con.createStatement();
      // Used only to test whether any named row is more than one day old; when none is, no web
      // request is made, but the map is still reloaded.
      ResultSet rs = stmt.executeQuery("SELECT * FROM icp.exchange_rates WHERE OandaName IS NOT NULL AND OandaName != '' AND timestamp < date_sub(now(),INTERVAL 1 DAY)");

      if (rs.next()) {
      	  // Updating main currencies
          updateOanda("http://www.oanda.com/currency/cross-rate/result?quotes=DKK&quotes=EUR&quotes=JPY&quotes=USD&quotes=ARS&quotes=BOB&quotes=BRL&quotes=GBP&quotes=XOF&quotes=XAF&quotes=CAD&quotes=CLP&quotes=CNY&quotes=COP&quotes=CDF&quotes=CRC&quotes=SVC&quotes=GHS&quotes=GTQ&quotes=HNL&go=Get+my+Table+++");
          
          // Updating other currencies
          updateOanda("http://www.oanda.com/currency/cross-rate/result?quotes=DKK&quotes=KES&quotes=MWK&quotes=MXN&quotes=NIO&quotes=NGN&quotes=NOK&quotes=PAB&quotes=PYG&quotes=SLL&quotes=ZAR&quotes=SEK&quotes=CHF&quotes=TZS&quotes=UGX&quotes=UYU&quotes=VEB&quotes=ZMK&quotes=MGA&go=Get+my+Table+++");
          
      }

      stmt.close();

      updateHashMap();
  }
  
  public void updateOanda(String urlLine) {	  
	  // Currencies and rates are paired by position. Each array holds 20 entries, and a 21st
	  // throws, which the catch below prints before any row is written.
	  String currency[] = new String[20];
	  String rate[] = new String[20];

	  int currencyCount = 0;
	  int rateCount = 0;

	  // status explanations
	  // 0 = waiting for currency list start
	  // 1 = reading in currency list
	  // 2 = reading in rates
	  // 3 = done
	  int status = 0;

	  try {
	      URL url = new URL(urlLine);
	      URLConnection connURL = url.openConnection();
	      connURL.setReadTimeout(30 * 1000);
	      connURL.setConnectTimeout(30 * 1000);	
	      connURL.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322; .NET CLR 2.0.50727)");
	      DataInputStream in = new DataInputStream(connURL.getInputStream());

	      byte ch = 0;

	      StringBuffer line = new StringBuffer();
	      String trimedLine;
		      
	      while(true) {
	          // Bytes are read one at a time and joined into lines. At the end of the stream
	          // readByte throws, so if the closing "</tr>" line never arrives, status stays below
	          // 3 and nothing is written.
	          ch = in.readByte();
	          if(ch == '\n') {
	        	  trimedLine = line.toString().trim();
		  
	              // The line that opens the list also stands for the first currency, so "Danish
	              // Krone" takes slot 0 and lines up with the first rate.
	              if(status == 0 && trimedLine.indexOf("Danish Krone") > -1) {
	            	  currency[currencyCount] = "Danish Krone";
	            	  currencyCount++;
	            	  status = 1;
	              } else if(status == 1) {
	                  if(trimedLine.indexOf("document.writeln(\"<div align=left>DKK</div>\")") > -1) {
	                      // end of currency list
	                      status = 2;
	                  } else if(trimedLine.length() > 0 && trimedLine.charAt(0) != '<'){
	                      // Takes the text between document.writeln(" and the next quote, e.g.
	                      // document.writeln("Euro") gives Euro. The search for the closing quote
	                      // starts at the prefix's length from the line start, so this relies on
	                      // the line beginning with the call.
	                      currency[currencyCount] = trimedLine.substring(
	                              trimedLine.indexOf("document.writeln(\"") +
	                              "document.writeln(\"".length(),
	                              trimedLine.indexOf("\"",
	                                                 "document.writeln(\"".
	                                                 length()));
	                      currencyCount++;
	                  }
	              } else if(status == 2) {
	                  if(trimedLine.equals("</tr>")) {
	                      status = 3;
	                      break;
	                  } else if(trimedLine.length() > 0 && trimedLine.charAt(0) != '<'){
	                      // Same extraction without quotes: document.writeln(1.2345) gives
	                      // "1.2345", kept as text and bound as a string.
	                      rate[rateCount] = trimedLine.substring(
	                              trimedLine.indexOf("document.writeln(") +
	                              "document.writeln(".length(),
	                              trimedLine.indexOf(")",
	                                                 "document.writeln(".
	                                                 length()));
	                      rateCount++;
	                  }
	              }

	              // A trailing carriage return stays in the buffer, but trim removes it before any
	              // test.
	              line = new StringBuffer();
	          } else {
	              line.append((char) ch);
	          }
	      }
	      in.close();

	      // Update db
	      if(status == 3) {
	          // Rate i goes with currency i. An existing row is updated and stamped with now();
	          // otherwise a new row is inserted with just value and OandaName.
	          for(int i=0; i<rateCount; i++) {
	              PreparedStatement stmt = con.prepareStatement(
	                      "SELECT * FROM exchange_rates " +
	                      "WHERE OandaName = ?");
	              stmt.setString(1, currency[i]);
	              ResultSet rs = stmt.executeQuery();
	              if(rs.next()) {
	                  PreparedStatement ustmt = con.prepareStatement(
	                          "UPDATE exchange_rates SET " +
	                          "timestamp = now(), " +
	                          "value = ? " +
	                          "WHERE OandaName = ?");
	                  ustmt.setString(1, rate[i]);
	                  ustmt.setString(2, currency[i]);
	                  ustmt.executeUpdate();
	                  ustmt.close();
	              } else {
	                  PreparedStatement istmt = con.prepareStatement(
	                          "INSERT INTO exchange_rates " +
	                          "(value,OandaName) " +
	                          "values(?,?)");
	                  istmt.setString(1, rate[i]);
	                  istmt.setString(2, currency[i]);
	                  istmt.executeUpdate();
	                  istmt.close();
	              }
	              stmt.close();
	          }
	          // Set even when the table held no rates, which still stops further updates through
	          // calculate.
	          this.currencyUpdated = true;
	      }
	  } catch(Exception e) {
	      e.printStackTrace();
	  }
  }

  // return true if outdated
  public boolean isRateOutdated(int id) {
    // Id 0 means no currency, so it is never outdated. A rate is current when it is less than one
    // day old (t is its age in days) or when update_from is "manual". Any error, including no row
    // for the id, falls through to true.
    try {
      if (id == 0) return false;
          Statement stmt = con.createStatement();
          ResultSet rs = stmt.executeQuery("SELECT (UNIX_TIMESTAMP(now())-UNIX_TIMESTAMP(TimeStamp))/86400 t, update_from FROM exchange_rates " +
                                           "WHERE id = '" + id + "'");
          rs.next();
          String update_from = (rs.getString("update_from") == null ? "" : rs.getString("update_from"));
          if (rs.getDouble("t") < 1 || update_from.equalsIgnoreCase("manual")) {
            stmt.close();
            return false;
          }
          stmt.close();
      } catch(Exception e) {
          e.printStackTrace();
    }

    return true;
  }

  private void updateHashMap() {
    try {
      // The new map is created before the query, so on a failure it holds only the rows read so
      // far.
      rates = new HashMap();
      Statement stmt = con.createStatement();
      ResultSet rs = stmt.executeQuery("SELECT id,value FROM exchange_rates");
      while (rs.next()) {
        rates.put(
            rs.getString("id"),
            rs.getString("value")
            );
      }
      rs.close();
      stmt.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void main(String[] args){
     try {
        CurrencyExchange exc = new CurrencyExchange();
        exc.update();
        System.out.println(exc.calculate(146, 6, 4220000));
     } catch (Exception e) {
        e.printStackTrace();
     }
  }

  /**
   * Result is from_rate / to_rate * sum, rounded to two decimals, or -1 if either id is missing
   * from the map. Errors during update are printed, and the conversion goes on with the rates
   * already loaded.
   */
  public double calculate(int from, int to, double sum) {
    try {
      if ((isRateOutdated(from) || isRateOutdated(to)) && !currencyUpdated) {
        update();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // currency 143 is not converted, only divided by 100
    if (from == 143){
    	return sum/100;
    }
    
    double result = -1;
    boolean error = false;
    double from_rate = 1;
    // The default of 1 is never returned on its own, because the error flag turns the result into
    // -1.
    if ((rates.get(Integer.toString(from))) != null) {
      from_rate = Double.parseDouble(rates.get(Integer.toString(from)).toString());
    } else {
      error = true;
    }
    double to_rate = 1;
    if ((rates.get(Integer.toString(to))) != null) {
      to_rate = Double.parseDouble(rates.get(Integer.toString(to)).toString());
    } else {
      error = true;
    }
    // Example: from_rate 7.5, to_rate 1.5, sum 10 gives 5 * 10 * 100 = 5000, which rounds to 5000
    // and then becomes 50.0.
    result = Math.round((from_rate/to_rate)*sum*100)/100.0;
    if (error)
      return -1;
    else
      return result;
  }

  /**
   * The first row is the fallback; any later row whose postpaid flag matches replaces it, and the
   * last match wins. It returns 0 when the site has no rows or the query fails.
   */
  public int getExchangeRateId(int siteId, boolean postpaid) {
    int exchange_rates_id = 0;
    try {
      PreparedStatement pstmt = con.prepareStatement("SELECT * FROM site_uses_currency " +
          "WHERE site_id = ?");
      pstmt.setInt(1, siteId);
      ResultSet exrs = pstmt.executeQuery();
      while (exrs.next()) {
        if (exrs.isFirst()) {
          exchange_rates_id = exrs.getInt("exchange_rates_id");
        }
        if (postpaid == exrs.getBoolean("postpaid")) {
          exchange_rates_id = exrs.getInt("exchange_rates_id");
        }
      }
      exrs.close();
      pstmt.close();

      return exchange_rates_id;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return exchange_rates_id;
  }

  /**
   * Returns -1 when no row has this id or the query fails.
   */
  public double getRate(int rateid) {
    boolean error = false;
    double result = 1;
    try {
      Statement stmt = con.createStatement();
      ResultSet rs = stmt.executeQuery("SELECT value FROM exchange_rates WHERE id = " + rateid);
      if (rs.next()) {
        result = rs.getDouble("value");
      } else {
        error = true;
      }
      stmt.close();
    } catch (Exception e) {
      e.printStackTrace();
      error = true;
    }
    if (error)
      return -1;
    else
      return result;
  }
}
