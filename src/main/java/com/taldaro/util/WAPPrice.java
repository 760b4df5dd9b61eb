/*
 * Totals, for one site and time window, the price of successful sales, counting subscription rows
 * as 0, and converts the total into newCurrency. The query sums prices per postpaid group. For
 * each group the loop picks the site's exchange_rates id, refreshes rates when they are outdated,
 * divides by 100 when the site's divide flag is set, and adds calculate's result. Each call opens
 * its own CurrencyExchange and closes it before returning.
 */
package com.taldaro.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class WAPPrice {

    public WAPPrice() {
    }

    /**
     * Once true, later calls on the same object skip the refresh, even though each call builds a
     * fresh CurrencyExchange.
     */
    boolean currencyUpdated = false;

    public static void main(String[] args) {

    }

    public double getWAPPrice(Connection con, String from, String to, int siteId, String table, int newCurrency)
                              throws Exception {
        CurrencyExchange myEx = new CurrencyExchange();
        StringBuffer sb = new StringBuffer("SELECT SUM(if (subscription = 1,0,price)) sum," +
                                           "postpaid, s.divide divide  FROM " +
                                           table + " w, site s ");
        // from and to are bound as strings; the lower bound is inclusive and the upper exclusive.
        sb.append(
                "WHERE w.timestamp >= ? AND w.timestamp < ? AND w.contentname != '' AND w.success = 1 AND w.site_id = s.id AND (oma_status = '' or oma_status is null or oma_status like '%900%') AND w.site_id = ? ");
        sb.append(
                "GROUP BY postpaid");
        PreparedStatement pstmt = con.prepareStatement(sb.
                toString());
        pstmt.setString(1, from);
        pstmt.setString(2, to);
        pstmt.setInt(3, siteId);
        ResultSet brs = pstmt.executeQuery();
        double usValue = 0;
        while (brs.next()) {
            PreparedStatement USpstmt = con.prepareStatement("SELECT * FROM " +
                    "site_uses_currency " +
                    "WHERE site_id = ?");
            USpstmt.setInt(1, siteId);
            ResultSet exrs = USpstmt.executeQuery();
            // Same choice as getExchangeRateId: the first row is the fallback and a row whose
            // postpaid matches the group's replaces it. A group left with 0 is skipped.
            int exchange_rates_id = 0;
            while (exrs.next()) {
                if (exrs.isFirst()) {
                    exchange_rates_id = exrs.getInt("exchange_rates_id");
                }
                if (brs.getInt("postpaid") == exrs.getInt("postpaid")) {
                    exchange_rates_id = exrs.getInt("exchange_rates_id");
                }
            }
            if (exchange_rates_id != 0) {
                // Id 6 is checked together with the site's own rate.
                if ((myEx.isRateOutdated(exchange_rates_id) ||
                     myEx.isRateOutdated(6)) && !currencyUpdated) {
                    myEx.update();
                    currencyUpdated = true;
                }
                double sum = brs.getDouble("sum");
                if (brs.getBoolean("divide")) {
                    sum = sum / 100;
                }
                // calculate returns -1 when a rate is missing, and that -1 is added to the total
                // as is.
                usValue += myEx.calculate(exchange_rates_id, newCurrency, sum);
            }
            USpstmt.close();
        }
        pstmt.close();
        myEx.close();
        return usValue;
    }

}
