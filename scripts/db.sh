#!/usr/bin/env bash
# Starts the project's PostgreSQL: installs it from Debian's packages where missing, makes a cluster
# under target/pgdata, runs it on 127.0.0.1:${DB_PORT:-55432} and creates the database "adap".
# Idempotent: starts a stopped cluster, leaves a running one alone. "scripts/db.sh stop" stops it.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT="${DB_PORT:-55432}"
DB="${DB_NAME:-adap}"

bindir() { ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1; }
if [ -z "$(bindir)" ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get install -y postgresql || { apt-get update && apt-get install -y postgresql; }
fi
BIN="$(bindir)"

# A cluster on another port (a tool's destination server) gets a folder of its own.
SUFFIX="$([ "$PORT" = 55432 ] || echo "-$PORT")"
DATA="$PWD/target/pgdata$SUFFIX"
LOG="$PWD/target/pgdata$SUFFIX.log"
# initdb and the server refuse root: they run as postgres then, which must reach the folder; where it
# can't (a checkout under a private home), the cluster goes to a folder of /var/tmp named after the checkout.
as_owner() {
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}
if [ "$(id -u)" = 0 ] && ! runuser -u postgres -- test -x "$PWD"; then
  DATA="/var/tmp/pgdata-$(echo "$PWD" | md5sum | cut -c1-12)$SUFFIX"
  LOG="$DATA.log"
fi

if [ "${1:-start}" = stop ]; then
  if [ -f "$DATA/postmaster.pid" ]; then as_owner "$BIN/pg_ctl" -D "$DATA" -m fast -w stop; fi
  exit 0
fi

mkdir -p target
if [ ! -f "$DATA/PG_VERSION" ]; then
  mkdir -p "$DATA"
  if [ "$(id -u)" = 0 ]; then chown postgres: "$DATA"; fi
  chmod 700 "$DATA"
  as_owner "$BIN/initdb" -D "$DATA" -U postgres --auth=trust -E UTF8 --locale=C.UTF-8 >/dev/null
  # Only the postgres user, and only from this machine, without a password (database_params.conf holds none).
  printf 'local all postgres trust\nhost all postgres 127.0.0.1/32 trust\n' | as_owner tee "$DATA/pg_hba.conf" >/dev/null
fi
if [ "$(id -u)" = 0 ]; then touch "$LOG" && chown postgres: "$LOG"; fi
# A server already answering on the port (this cluster, or another checkout's) is used as it is.
if ! "$BIN/pg_isready" -q -h 127.0.0.1 -p "$PORT" && ! as_owner "$BIN/pg_ctl" -D "$DATA" status >/dev/null 2>&1; then
  as_owner "$BIN/pg_ctl" -D "$DATA" -l "$LOG" -w \
    -o "-h 127.0.0.1 -p $PORT -k /tmp -c max_connections=200" start >/dev/null
fi
if ! "$BIN/psql" -h 127.0.0.1 -p "$PORT" -U postgres -Atc "select 1 from pg_database where datname='$DB'" postgres | grep -q 1; then
  "$BIN/psql" -h 127.0.0.1 -p "$PORT" -U postgres -qc "create database $DB" postgres
fi
echo "PostgreSQL running on 127.0.0.1:$PORT, database $DB"
