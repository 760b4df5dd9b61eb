-- Rates the code starts from, in Danish kroner per unit; dated long ago, so the first use refreshes them.
INSERT INTO icp.exchange_rates (id, value, OandaName, timestamp) VALUES
  (1, 1, 'Danish Krone', '2000-01-01'),
  (6, 6.10, 'US Dollar', '2000-01-01'),
  (146, 0.045, 'Kenyan Shilling', '2000-01-01');
