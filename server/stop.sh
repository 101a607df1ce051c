#!/usr/bin/env bash
# Stops the Parse server and the PostgreSQL cluster that server/start.sh started.
cd "$(dirname "$0")"
PGDATA=${CROWDPARK_PGDATA:-/tmp/crowdpark-pg}
[ -f parse-server.pid ] && kill "$(cat parse-server.pid)" 2>/dev/null
rm -f parse-server.pid
PGBIN=$(dirname "$(ls /usr/lib/postgresql/*/bin/pg_ctl 2>/dev/null | sort -V | tail -n 1)")
[ -f "$PGDATA/PG_VERSION" ] && runuser -u postgres -- "$PGBIN/pg_ctl" -D "$PGDATA" -m fast stop >/dev/null
exit 0
