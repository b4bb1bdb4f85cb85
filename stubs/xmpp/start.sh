#!/bin/bash
# Starts/stops the stand-in XMPP server (Debian's prosody with the modules of this folder) on 127.0.0.1.
# Usage: stubs/xmpp/start.sh [start|stop|status]. Settings (environment): STUB_RUN_DIR (default /tmp/stub-run;
# the EMAP stand-in writes emap-tokens.properties there), XMPP_DOMAIN (localhost), XMPP_PORT (5222),
# XMPP_HTTP_PORT (15280, organization download), XMPP_SOCKS5_PORT (15777, offline files), XMPP_SEED.
# "start" returns at once when an instance already answers on the port.
set -u
DIR=$(cd "$(dirname "$0")" && pwd)
BASE=${STUB_RUN_DIR:-/tmp/stub-run}
RUN=$BASE/xmpp
PORT=${XMPP_PORT:-5222}
up() { (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; }
case "${1:-start}" in
start)
    up && exit 0
    mkdir -p "$RUN/data"
    sed -e "s|@RUN@|$RUN|g" -e "s|@XMPP@|$DIR|g" -e "s|@PORT@|$PORT|g" \
        -e "s|@DOMAIN@|${XMPP_DOMAIN:-localhost}|g" -e "s|@HTTP_PORT@|${XMPP_HTTP_PORT:-15280}|g" \
        -e "s|@SOCKS_PORT@|${XMPP_SOCKS5_PORT:-15777}|g" -e "s|@TOKENS@|$BASE/emap-tokens.properties|g" \
        -e "s|@SEED@|${XMPP_SEED:-$DIR/../servers/emap-seed.json}|g" -e "s|@LOGLEVEL@|${XMPP_LOG:-info}|g" \
        "$DIR/prosody.cfg.lua" > "$RUN/prosody.cfg.lua"
    nohup setsid prosody -F --config "$RUN/prosody.cfg.lua" > "$RUN/prosody.out" 2>&1 < /dev/null &
    for _ in $(seq 100); do up && { echo "XMPP stand-in on 127.0.0.1:$PORT (log $RUN/prosody.log)"; exit 0; }; sleep 0.1; done
    echo "prosody did not start, see $RUN/prosody.out and $RUN/prosody.log" >&2; exit 1 ;;
stop)
    PID=$(cat "$RUN/prosody.pid" 2>/dev/null) && kill "$PID" 2>/dev/null
    for _ in $(seq 50); do up || kill -0 "${PID:-none}" 2>/dev/null || exit 0; sleep 0.1; done; exit 1 ;;
status)
    up && echo running || { echo stopped; exit 1; } ;;
esac
