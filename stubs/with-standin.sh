#!/usr/bin/env bash
# Runs a command with the stand-in (stubs/standin.py) serving: makes its certificate and the trust
# store that the JVM settings in pom.xml name (target/stubs/), starts it, runs the command, stops it.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/stubs
mkdir -p $out
if [ ! -f $out/truststore.p12 ]; then
  names=$(sed 's/^[^ ]* //; s/ /,DNS:/g; s/^/DNS:/' stubs/hosts)
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=Veltabex stand-in" \
    -addext "subjectAltName=$names" -keyout $out/key.pem -out $out/cert.pem 2>/dev/null
  keytool -importcert -noprompt -alias standin -file $out/cert.pem -keystore $out/truststore.p12 \
    -storetype PKCS12 -storepass changeit >/dev/null
fi
python3 stubs/standin.py $out/cert.pem $out/key.pem > $out/standin.log 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null || true' EXIT
for _ in $(seq 50); do grep -q serving $out/standin.log 2>/dev/null && break; kill -0 $pid; sleep 0.2; done
"$@"
