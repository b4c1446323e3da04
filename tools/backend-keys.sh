#!/usr/bin/env bash
# Build step run by Maven (generate-sources): makes the backend stand-in's key store (TLS key for
# localhost/127.0.0.1 and the PIN-encryption key) and a trust store holding only the TLS
# certificate, which the test JVM trusts through javax.net.ssl.trustStore.
set -euo pipefail
target="$1/target"; ks="$target/backend-tls.p12"; ts="$target/backend-trust.p12"; pw=changeit
mkdir -p "$target"
[ -f "$ks" ] && [ -f "$ts" ] && exit 0
rm -f "$ks" "$ts" "$target/backend-tls.cer"
keytool -genkeypair -noprompt -storetype PKCS12 -keystore "$ks" -storepass "$pw" -alias tls \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost" -ext "SAN=dns:localhost,ip:127.0.0.1"
keytool -genkeypair -noprompt -storetype PKCS12 -keystore "$ks" -storepass "$pw" -alias pin \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=wallet PIN encryption"
keytool -exportcert -noprompt -keystore "$ks" -storepass "$pw" -alias tls -file "$target/backend-tls.cer"
keytool -importcert -noprompt -storetype PKCS12 -keystore "$ts" -storepass "$pw" -alias backend \
  -file "$target/backend-tls.cer"
