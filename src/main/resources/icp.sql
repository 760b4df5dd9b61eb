-- The database the code reads and writes; loaded fresh on each start of the private server.
DROP DATABASE IF EXISTS icp;
CREATE DATABASE icp;
USE icp;

CREATE TABLE users_type (
  id INT PRIMARY KEY,
  name VARCHAR(50) NOT NULL
);

CREATE TABLE users (
  id INT PRIMARY KEY,
  loginid VARCHAR(50) NOT NULL,
  users_type_id INT NOT NULL,
  name VARCHAR(100) NOT NULL DEFAULT '',
  company VARCHAR(100) NOT NULL DEFAULT '',
  access_stats BOOLEAN NOT NULL DEFAULT 0,
  access_uploader BOOLEAN NOT NULL DEFAULT 0,
  access_admin BOOLEAN NOT NULL DEFAULT 0,
  access_wapsitebuilder BOOLEAN NOT NULL DEFAULT 0,
  wapsite_master BOOLEAN NOT NULL DEFAULT 0,
  access_iidaa BOOLEAN NOT NULL DEFAULT 0,
  iidaa_master BOOLEAN NOT NULL DEFAULT 0,
  access_ringtoneswitcher BOOLEAN NOT NULL DEFAULT 0,
  access_dynamiccontent BOOLEAN NOT NULL DEFAULT 0,
  access_midlet_uploader BOOLEAN NOT NULL DEFAULT 0,
  upload_master BOOLEAN NOT NULL DEFAULT 0,
  access_handsets BOOLEAN NOT NULL DEFAULT 0,
  access_taskforce BOOLEAN NOT NULL DEFAULT 0,
  access_support BOOLEAN NOT NULL DEFAULT 0,
  access_bulkmessage BOOLEAN NOT NULL DEFAULT 0
);

CREATE TABLE user_has_site (
  user_id INT NOT NULL,
  site_id INT NOT NULL
);

CREATE TABLE user_can_use_from_contentprovider (
  user_id INT NOT NULL
);

CREATE TABLE user_can_upload_for_contentprovider (
  user_id INT NOT NULL,
  cp_id INT NOT NULL
);

CREATE TABLE user_can_edit_wapsite (
  user_id INT NOT NULL,
  site_id INT NOT NULL
);

CREATE TABLE site_folder (
  id INT PRIMARY KEY,
  site_id INT NOT NULL
);

CREATE TABLE content_item (
  id INT PRIMARY KEY,
  content_provider_id INT NOT NULL
);

CREATE TABLE user_can_edit_content_from_contentprovider (
  user_id INT NOT NULL,
  cp_id INT NOT NULL
);

CREATE TABLE logICP (
  module VARCHAR(100),
  userid VARCHAR(50),
  action VARCHAR(255),
  ip VARCHAR(50)
);

CREATE TABLE logo_binary (
  id INT PRIMARY KEY,
  logo_id INT NOT NULL
);

CREATE TABLE logo_information (
  logo_binary_id INT NOT NULL,
  width INT NOT NULL,
  height INT NOT NULL
);

CREATE TABLE exchange_rates (
  id INT AUTO_INCREMENT PRIMARY KEY,
  value DOUBLE,
  OandaName VARCHAR(100),
  timestamp TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  update_from VARCHAR(50)
);

CREATE TABLE site_uses_currency (
  site_id INT NOT NULL,
  exchange_rates_id INT NOT NULL,
  postpaid BOOLEAN NOT NULL DEFAULT 0
);

CREATE TABLE site (
  id INT PRIMARY KEY,
  divide BOOLEAN NOT NULL DEFAULT 0
);

-- WAP sales, the table a caller of WAPPrice.getWAPPrice names
CREATE TABLE wap_sales (
  site_id INT NOT NULL,
  timestamp DATETIME NOT NULL,
  contentname VARCHAR(255) NOT NULL DEFAULT '',
  price DOUBLE NOT NULL DEFAULT 0,
  subscription BOOLEAN NOT NULL DEFAULT 0,
  postpaid BOOLEAN NOT NULL DEFAULT 0,
  success BOOLEAN NOT NULL DEFAULT 0,
  oma_status VARCHAR(50)
);
