#!/usr/bin/env bash
# Starts the app's Parse server on loopback: PostgreSQL (a private cluster on port 54329) and
# parse-server (port 1337, see config.json). Installs what is missing first, then waits until a
# query works. Stop both with server/stop.sh.
set -euo pipefail
cd "$(dirname "$0")"
PGDATA=${CROWDPARK_PGDATA:-/tmp/crowdpark-pg}
if ! command -v pg_ctlcluster >/dev/null || ! ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
PGBIN=$(dirname "$(ls /usr/lib/postgresql/*/bin/initdb | sort -V | tail -n 1)")
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund

if [ ! -f "$PGDATA/PG_VERSION" ]; then
    mkdir -p "$PGDATA" && chown postgres "$PGDATA"
    runuser -u postgres -- "$PGBIN/initdb" -A trust -U postgres -D "$PGDATA" >/dev/null
fi
if ! runuser -u postgres -- "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
    runuser -u postgres -- "$PGBIN/pg_ctl" -D "$PGDATA" -l "$PGDATA/log" -w \
        -o "-p 54329 -c listen_addresses=127.0.0.1 -k /tmp" start >/dev/null
fi
runuser -u postgres -- "$PGBIN/psql" -h 127.0.0.1 -p 54329 -tAc \
    "SELECT 1 FROM pg_database WHERE datname = 'crowdpark'" | grep -q 1 \
    || runuser -u postgres -- "$PGBIN/createdb" -h 127.0.0.1 -p 54329 crowdpark

if [ ! -f parse-server.pid ] || ! kill -0 "$(cat parse-server.pid)" 2>/dev/null; then
    nohup node_modules/.bin/parse-server config.json \
        </dev/null >parse-server.log 2>&1 & echo $! > parse-server.pid
fi
for _ in $(seq 1 120); do
    kill -0 "$(cat parse-server.pid)" 2>/dev/null || break
    if curl -sf -H "X-Parse-Application-Id: crowdpark" -H "X-Parse-Master-Key: crowdpark-master-key" \
        "http://127.0.0.1:1337/parse/classes/School?limit=1" >/dev/null; then
        echo "Parse server ready at http://127.0.0.1:1337/parse"
        exit 0
    fi
    sleep 1
done
echo "Parse server did not start or answer; see server/parse-server.log" >&2
rm -f parse-server.pid
exit 1
