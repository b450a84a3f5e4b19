#!/usr/bin/env bash
# Starts the project's PostgreSQL: installs it from Debian's packages where missing, makes a cluster
# under target/pgdata, runs it on 127.0.0.1:${DB_PORT:-55432} and creates the database "adap".
# Idempotent: starts a stopped cluster, leaves a running one alone. "scripts/db.sh stop" stops it.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT="${DB_PORT:-55432}"
DB="${DB_NAME:-adap}"
DATA="$PWD/target/pgdata"
LOG="$PWD/target/pgdata.log"

bindir() { ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1; }
if [ -z "$(bindir)" ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get install -y postgresql || { apt-get update && apt-get install -y postgresql; }
fi
BIN="$(bindir)"

# initdb and the server refuse root: run them as postgres then.
as_owner() {
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}

if [ "${1:-start}" = stop ]; then
  if [ -f "$DATA/postmaster.pid" ]; then as_owner "$BIN/pg_ctl" -D "$DATA" -m fast -w stop; fi
  exit 0
fi

mkdir -p target
if [ ! -f "$DATA/PG_VERSION" ]; then
  mkdir -p "$DATA"
  [ "$(id -u)" = 0 ] && chown postgres: "$DATA" && chmod 700 "$DATA"
  as_owner "$BIN/initdb" -D "$DATA" -U postgres --auth=trust -E UTF8 --locale=C.UTF-8 >/dev/null
fi
[ "$(id -u)" = 0 ] && touch "$LOG" && chown postgres: "$LOG"
if ! as_owner "$BIN/pg_ctl" -D "$DATA" status >/dev/null 2>&1; then
  as_owner "$BIN/pg_ctl" -D "$DATA" -l "$LOG" -w \
    -o "-h 127.0.0.1 -p $PORT -k /tmp -c max_connections=200" start >/dev/null
fi
if ! "$BIN/psql" -h 127.0.0.1 -p "$PORT" -U postgres -Atc "select 1 from pg_database where datname='$DB'" postgres | grep -q 1; then
  "$BIN/psql" -h 127.0.0.1 -p "$PORT" -U postgres -qc "create database $DB" postgres
fi
echo "PostgreSQL running on 127.0.0.1:$PORT, database $DB"
