#!/usr/bin/env bash
# bash app.sh test               installs what is missing, starts the Parse server, builds and
#                                runs all the tests, then stops the server
# bash app.sh start [MainActivity]  starts the Parse server and launches the home (or MainActivity)
#                                under Robolectric, printing what its list shows
set -euo pipefail
cd "$(dirname "$0")"
missing=()
command -v aapt >/dev/null || missing+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || missing+=(android-framework-res)
command -v unzip >/dev/null || missing+=(unzip)
command -v mvn >/dev/null || missing+=(maven)
command -v curl >/dev/null || missing+=(curl)
if [ ${#missing[@]} -gt 0 ]; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
fi
case "${1:-test}" in
    test)
        # The tests get a database of their own, made anew each run; the app's data stays as it is.
        bash server/stop.sh
        export CROWDPARK_PGDATA=/tmp/crowdpark-pg-test
        bash server/stop.sh
        rm -rf "$CROWDPARK_PGDATA"
        trap 'bash server/stop.sh' EXIT
        bash server/start.sh
        mvn -B test
        ;;
    start)
        bash server/start.sh
        mvn -B -q test -Dtest=StartExample -Dexample.activity="${2:-HomeActivity}" 2>&1 \
            | grep -v '^\[Robolectric\] WARN'
        ;;
esac
