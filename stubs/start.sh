#!/usr/bin/env bash
# Starts the local stand-in server (stubs/src/stubs/StubServer.java) that replaces the app's web service, sign-in,
# profile and URL-shortener servers and media host, on https://127.0.0.1:443 for every name in stubs/hosts.
# Makes the server certificate (SAN = those names) and the app JVM's trust store with keytool when missing or older
# than stubs/hosts, waits until the server answers, then prints the trust store path.
#   stubs/start.sh         start (STUB_PORT, STUB_BIND override 443 and 127.0.0.1; STUB_TOKEN_SECONDS, the data file's
#                          access token lifetime)
#   stubs/start.sh stop    stop the server started here (pid in stubs/build/server.pid)
#   stubs/start.sh keys    only make the certificate and trust store (the build does this for the tests)
# App JVM: -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=<printed path> -Djavax.net.ssl.trustStorePassword=changeit
set -euo pipefail
dir="$(cd "$(dirname "$0")" && pwd)"
build="$dir/build"
pidfile="$build/server.pid"
port="${STUB_PORT:-443}"
bind="${STUB_BIND:-127.0.0.1}"
pass=changeit

if [ "${1:-}" = stop ]; then
  if [ -f "$pidfile" ]; then kill "$(cat "$pidfile")" 2>/dev/null || true; rm -f "$pidfile"; fi
  exit 0
fi

mkdir -p "$build"
if [ ! -f "$build/server.p12" ] || [ ! -f "$build/truststore.jks" ] || [ "$dir/hosts" -nt "$build/server.p12" ]; then
  rm -f "$build/server.p12" "$build/truststore.jks" "$build/server.crt"
  san="$(grep -v '^#' "$dir/hosts" | awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i}')ip:127.0.0.1"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.events-portal.example" \
    -ext "SAN=$san" -keystore "$build/server.p12" -storetype PKCS12 -storepass "$pass" -keypass "$pass" >/dev/null 2>&1
  keytool -exportcert -rfc -alias stub -keystore "$build/server.p12" -storepass "$pass" -file "$build/server.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file "$build/server.crt" -keystore "$build/truststore.jks" -storetype JKS \
    -storepass "$pass" >/dev/null 2>&1
fi
[ "${1:-}" = keys ] && exit 0

if [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; then
  echo "$build/truststore.jks"
  exit 0
fi
cd "$dir/.."
nohup java "$dir/src/stubs/StubServer.java" --data "$dir/data.json" --bind "$bind" --port "$port" \
  --keystore "$build/server.p12" --storepass "$pass" ${STUB_TOKEN_SECONDS:+--token-seconds "$STUB_TOKEN_SECONDS"} >"$build/server.log" 2>&1 &
echo $! >"$pidfile"
answers() {
  if command -v curl >/dev/null; then
    curl -s -o /dev/null --cacert "$build/server.crt" --resolve "www.events-portal.example:$port:$bind" \
      "https://www.events-portal.example:$port/files/AC/none"
  else
    grep -q "listening" "$build/server.log" 2>/dev/null
  fi
}
for _ in $(seq 1 100); do
  if answers; then
    echo "$build/truststore.jks"
    exit 0
  fi
  if ! kill -0 "$(cat "$pidfile")" 2>/dev/null; then break; fi
  sleep 0.2
done
echo "StubServer did not start:" >&2
cat "$build/server.log" >&2
exit 1
