#!/bin/bash
# Makes what the stand-in server and the app's JVM need, in target/stand-in: the server's
# self-signed certificate (server.p12), a trust store holding it (truststore.p12) and the APK files
# that /apk/ serves; empties the log of what the statistics servers got. Run by Maven before the
# server starts.
set -euo pipefail
cd "$(dirname "$0")/../.."
out=target/stand-in
mkdir -p $out/apk
: > $out/received.log
if [ ! -f $out/truststore.p12 ]; then
    rm -f $out/server.p12
    keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
        -ext SAN=dns:localhost,dns:global.skins-api.example,dns:global.example,dns:stats.example,dns:shorten.example \
        -keystore $out/server.p12 -storetype PKCS12 -storepass changeit
    keytool -exportcert -alias stand-in -keystore $out/server.p12 -storepass changeit -file $out/server.cer
    keytool -importcert -noprompt -alias stand-in -file $out/server.cer -keystore $out/truststore.p12 \
        -storetype PKCS12 -storepass changeit
fi
for apk in $(grep -ho '/apk/[a-z_]*\.apk' stubs/server/data/*.jsonl | sort -u); do
    [ -f $out$apk ] || head -c 40000 /dev/urandom > $out$apk
done
