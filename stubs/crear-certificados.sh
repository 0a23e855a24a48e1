#!/bin/sh
# SUSTITUTO PARA PRUEBAS: crea una PKI de prueba (CA, usuario válido, usuario revocado y TSA) que
# sustituye a los certificados reales de un prestador de servicios de certificación y a los de su
# respondedor OCSP y su autoridad de sellado de tiempo. Solo para pruebas locales.
# Uso: stubs/crear-certificados.sh DIR   (recrea en DIR: ca.p12 usuario.p12 revocado.p12 tsa.p12
# ca.cer usuario.cer revocado.cer revocados.txt; contraseña de almacenes y claves: 12345678)
set -e
D=${1:?Uso: $0 DIR}
P=12345678
mkdir -p "$D"
cd "$D"
rm -f ca.p12 usuario.p12 revocado.p12 tsa.p12 ca.cer usuario.cer revocado.cer revocados.txt
T=$(mktemp -d)
trap 'rm -rf "$T"' EXIT
kt() { keytool -J-Duser.language=en -storetype PKCS12 -storepass $P -keypass $P "$@"; }

kt -genkeypair -keystore ca.p12 -alias ca -dname "CN=CA Prueba" -keyalg RSA -keysize 2048 \
	-validity 3650 -ext bc:c -ext ku:c=keyCertSign,cRLSign
kt -exportcert -keystore ca.p12 -alias ca -file ca.cer
kt -exportcert -keystore ca.p12 -alias ca -rfc -file "$T/ca.pem"

# emitir ALIAS CN EXTENSIONES...: clave en ALIAS.p12 firmada por la CA, con la CA en la cadena
emitir() {
	A=$1 CN=$2; shift 2
	kt -genkeypair -keystore $A.p12 -alias $A -dname "CN=$CN" -keyalg RSA -keysize 2048 -validity 730
	kt -certreq -keystore $A.p12 -alias $A -file "$T/$A.csr"
	kt -gencert -keystore ca.p12 -alias ca -infile "$T/$A.csr" -outfile "$T/$A.pem" -rfc -validity 730 "$@"
	cat "$T/ca.pem" >> "$T/$A.pem"
	kt -importcert -noprompt -keystore $A.p12 -alias $A -file "$T/$A.pem"
}
emitir usuario "Usuario Prueba" -ext ku:c=digitalSignature,nonRepudiation
emitir revocado "Usuario Revocado" -ext ku:c=digitalSignature,nonRepudiation
emitir tsa "TSA Prueba" -ext ku:c=digitalSignature -ext eku:c=timeStamping
kt -exportcert -keystore usuario.p12 -alias usuario -file usuario.cer
kt -exportcert -keystore revocado.p12 -alias revocado -file revocado.cer
keytool -J-Duser.language=en -printcert -file revocado.cer | sed -n 's/^Serial number: *//p' > revocados.txt
echo "PKI de prueba creada en $D"
