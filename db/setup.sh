#!/bin/bash
# Makes the PostgreSQL 15 clusters, roles and databases of AssistWeb, then loads db/<dbname>/*.sql in name order.
# Run as root. Safe to re-run (the SQL files drop and refill their tables).
set -euo pipefail
cd "$(dirname "$0")"
export LC_ALL=C
PW="${DB_PASSWORD:-<db-password>}"   # postgres on ports 5432 and 25432 (AppContext.password)
SA_PW='<db-password>'                # sa on port 16888 (ServerConnector, ElinConnector)

cluster() { # name port
  pg_lsclusters -h | awk '{print $2}' | grep -qx "$1" || pg_createcluster --locale C.UTF-8 -p "$2" 15 "$1" >/dev/null
  pg_ctlcluster 15 "$1" status >/dev/null 2>&1 || pg_ctlcluster 15 "$1" start
}
sql() { # port [psql args...], SQL on stdin
  local port=$1; shift
  runuser -u postgres -- env PGOPTIONS='--client-min-messages=warning' psql -X -q -p "$port" -v ON_ERROR_STOP=1 "$@"
}
role() { # port name password
  sql "$1" -v name="$2" -v pw="$3" <<'SQL'
SELECT format('CREATE ROLE %I', :'name') WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = :'name')\gexec
ALTER ROLE :"name" WITH LOGIN SUPERUSER PASSWORD :'pw';
SQL
}
database() { # port name owner
  sql "$1" -v db="$2" -v owner="$3" <<'SQL'
SELECT format('CREATE DATABASE %I OWNER %I ENCODING %L TEMPLATE template0', :'db', :'owner', 'UTF8')
  WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = :'db')\gexec
SQL
}

cluster main 5432
cluster pos 16888
cluster rfid 25432
role 5432 postgres "$PW"
role 25432 postgres "$PW"
role 16888 sa "$SA_PW"

for entry in pos_data:16888:sa elin_data:16888:sa inv_data:5432:postgres igas_data:5432:postgres rfid_data:25432:postgres; do
  IFS=: read -r db port owner <<<"$entry"
  database "$port" "$db" "$owner"
  for f in "$db"/*.sql; do
    [ -e "$f" ] || continue
    echo "loading $f"
    sql "$port" -d "$db" < "$f"
  done
done
echo "databases ready: pos_data, elin_data (16888, sa); inv_data, igas_data (5432, postgres); rfid_data (25432, postgres)"
