#!/bin/bash
# Stand-in for a DNIe card and its PKCS#11 middleware: a SoftHSM2 token (Debian's softhsm2, with
# openssl and the JDK's keytool) labelled DNIe, holding an RSA key and its signing certificate
# (nonRepudiation), and /usr/lib/softhsm/libsofthsm2.so exposed under the name that
# DnieLinuxCertificateStore looks for. Run as root; a token of the same label is replaced.
#   bash stubs/dnie-token.sh [PIN] [SUBJECT]
set -euo pipefail
PIN=${1:-1234}
SUBJECT=${2:-/CN=PEREZ GOMEZ CARLOS - 11111111H/serialNumber=11111111H/C=ES}
MODULE=/usr/lib/softhsm/libsofthsm2.so
WORK=$(mktemp -d)
trap 'rm -rf "$WORK"' EXIT

softhsm2-util --delete-token --token DNIe >/dev/null 2>&1 || true
softhsm2-util --init-token --free --label DNIe --pin "$PIN" --so-pin "$PIN" >/dev/null

printf '[v3]\nkeyUsage=critical,digitalSignature,nonRepudiation\n' > "$WORK/ext.cnf"
openssl req -x509 -newkey rsa:2048 -nodes -keyout "$WORK/key.pem" -subj "$SUBJECT" -days 365 \
        -extensions v3 -config <(cat /etc/ssl/openssl.cnf "$WORK/ext.cnf") -out "$WORK/cert.pem" 2>/dev/null
openssl pkcs12 -export -inkey "$WORK/key.pem" -in "$WORK/cert.pem" -name DNIe -passout pass:"$PIN" \
        -out "$WORK/card.p12"
printf 'name=DNIe\nlibrary=%s\n' "$MODULE" > "$WORK/pkcs11.cfg"
keytool -importkeystore -noprompt -srckeystore "$WORK/card.p12" -srcstoretype PKCS12 -srcstorepass "$PIN" \
        -destkeystore NONE -deststoretype PKCS11 -addprovider SunPKCS11 -providerArg "$WORK/pkcs11.cfg" \
        -deststorepass "$PIN" >/dev/null

ln -sf "$MODULE" /usr/local/lib/libpkcs11-dnie.so
