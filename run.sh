#!/usr/bin/env bash
# Starts the project's private MariaDB and what runs against it; see README.md.
#   bash run.sh test   build and run the tests against the private database
#   bash run.sh db     start the private database only (bash run.sh stop stops it)
#   bash run.sh web    the web app in Jetty on port 8080, with the database and the mail web service
#                      stand-in (stubs/MailService.java, outbox in outbox/)
#   bash run.sh currency  CurrencyExchange's main with the database and the exchange-rate site
#                      stand-in (stubs/ExchangeRateSite.java), then the stored rates
#   bash run.sh sendmail  an SMTP server (GreenMail) on 127.0.0.1:3001 and SendMail's main, which mails
#                      the addresses in the file rcpt; then each recipient's inbox
set -eu
cd "$(dirname "$0")"
export PATH=$PATH:/usr/sbin
DB=$PWD/.db
PORT=33061
GREENMAIL=2.1.8

sql() { mariadb --socket="$DB/sock" -uroot "$@"; }

start_db() {
  stop_db
  command -v mariadbd >/dev/null ||
    { apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null; }
  mkdir -p "$DB"
  [ -d "$DB/data" ] || mysql_install_db --no-defaults --datadir="$DB/data" >"$DB/install.log"
  mariadbd --no-defaults --datadir="$DB/data" --socket="$DB/sock" --port=$PORT \
    --bind-address=127.0.0.1 --user=root --skip-grant-tables >"$DB/server.log" 2>&1 &
  echo $! >"$DB/pid"
  for _ in $(seq 60); do sql -e 'SELECT 1' >/dev/null 2>&1 && break; sleep 1; done
  cat src/main/resources/icp.sql src/main/resources/exchange_rates.sql | sql
  echo "private database up on 127.0.0.1:$PORT"
}

stop_db() {
  [ -f "$DB/pid" ] || return 0
  kill "$(cat "$DB/pid")" 2>/dev/null || true
  while kill -0 "$(cat "$DB/pid")" 2>/dev/null; do sleep 1; done
  rm -f "$DB/pid"
}

case "${1:-}" in
  test) trap stop_db EXIT; start_db; mvn -B verify ;;
  db) start_db ;;
  web)
    start_db
    java stubs/MailService.java 8025 outbox & stub=$!
    trap 'kill $stub; stop_db' EXIT
    mvn -B jetty:run -Dicp.mail.url=http://127.0.0.1:8025/sendmail/ ;;
  currency)
    start_db
    java stubs/ExchangeRateSite.java 8026 & stub=$!
    trap 'kill $stub; stop_db' EXIT
    mvn -B -q compile exec:exec -Dexec.executable=java -Dexec.args="-Dicp.db.url=jdbc:mysql://127.0.0.1:$PORT/icp \
      -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8026 -cp %classpath com.taldaro.util.CurrencyExchange"
    sql -e 'SELECT * FROM icp.exchange_rates' ;;
  sendmail)
    mvn -B -q compile dependency:copy -Dartifact=com.icegreen:greenmail-standalone:$GREENMAIL -DoutputDirectory=target
    java -Dgreenmail.smtp.hostname=127.0.0.1 -Dgreenmail.smtp.port=3001 -Dgreenmail.auth.disabled \
      -Dgreenmail.api.hostname=127.0.0.1 -Dgreenmail.api.port=8027 -Dgreenmail.verbose \
      -jar target/greenmail-standalone-$GREENMAIL.jar >target/smtp.log 2>&1 & smtp=$!
    trap 'kill $smtp' EXIT
    for _ in $(seq 60); do curl -sf http://127.0.0.1:8027/api/configuration >/dev/null && break; sleep 1; done
    java -Dicp.smtp.host=127.0.0.1 -cp target/classes com.taldaro.util.SendMail
    for to in $(tr -d '<>' < rcpt); do
      echo "== inbox of $to"; curl -s "http://127.0.0.1:8027/api/user/$to/messages/INBOX/"; echo
    done ;;
  stop) stop_db ;;
  *) sed -n '2,11p' "$0"; exit 2 ;;
esac
