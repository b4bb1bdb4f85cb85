#!/bin/bash
# The start: runs the program under Robolectric as a user starts it (cn.com.britevel.oa.StartProgram, from
# WelcomeActivity to MainActivity and its five tabs), printing each screen it reaches and what it shows. Starts the
# XMPP stand-in (stubs/xmpp/start.sh) unless one answers and stops it again; the program starts the EMAP stand-in
# in its own JVM. Usage: bash stubs/start.sh [user [password]] (a person of stubs/servers/emap-seed.json, default
# zhangsan). Settings (environment): STUB_RUN_DIR (default /tmp/stub-run), BUILD_DIR (maven's build dir).
set -u -o pipefail
cd "$(dirname "$0")/.."
export STUB_RUN_DIR=${STUB_RUN_DIR:-/tmp/stub-run}
if ! bash stubs/xmpp/start.sh status >/dev/null 2>&1; then
    bash stubs/xmpp/start.sh start || exit 1
    trap 'bash stubs/xmpp/start.sh stop' EXIT
fi
mvn -B -q -Dstyle.color=never test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false -Dstub.run.dir="$STUB_RUN_DIR" \
    -Dstart.user="${1:-zhangsan}" -Dstart.password="${2:-Passw0rd}" ${BUILD_DIR:+-DbuildDir=$BUILD_DIR} 2>&1 |
    sed 's/\x1b\[[0-9;]*m//g' | grep -v '^$\| aapt package \|libpng warning\|WARN: Android SDK 3[67]'
