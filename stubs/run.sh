#!/usr/bin/env bash
# Starts the app under Robolectric as a device would (stubs/src/stubs/Device.java), against the local stand-in
# server (stubs/start.sh), and reads user actions from standard input, one a line (tap, hold, type, key, back, drawer,
# menu, scroll, pick, home, launch, shortcut, locale, wait, push, open-notification, shot, quit; see Device.java).
# Its arguments go to Device (--user NAME --password SECRET for the sign-in page). Stops the server at exit if it
# started it here.
#   mvn -B test-compile && stubs/run.sh             (compiles first itself when target/test-classes is missing)
#   printf 'tap Accept\nshot events.png\n' | stubs/run.sh
set -euo pipefail
dir="$(cd "$(dirname "$0")" && pwd)"
base="$(cd "$dir/.." && pwd)"
target="$base/target"

# Maven must not read the actions meant for the app, nor print to standard output.
[ -d "$target/test-classes/stubs" ] || (cd "$base" && mvn -B -q -o test-compile </dev/null >&2)
[ -s "$target/cp.txt" ] || (cd "$base" && mvn -B -q -o dependency:build-classpath -Dmdep.includeScope=test \
  -Dmdep.outputFile="$target/cp.txt" </dev/null >&2)

running=no
if [ -f "$dir/build/server.pid" ] && kill -0 "$(cat "$dir/build/server.pid")" 2>/dev/null; then running=yes; fi
truststore="$("$dir/start.sh" </dev/null)"
if [ "$running" = no ]; then trap '"$dir/start.sh" stop' EXIT; fi

java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file="$dir/hosts" \
  -Djavax.net.ssl.trustStore="$truststore" -Djavax.net.ssl.trustStorePassword=changeit \
  -cp "$target/test-classes:$target/classes:$(cat "$target/cp.txt")" stubs.Device "$@"
