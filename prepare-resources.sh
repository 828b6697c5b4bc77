#!/usr/bin/env bash
# Build step (exec-maven-plugin, generate-sources): aapt makes R and target/resources.ap_ from
# src/main/res, Robolectric's test_config.properties points at them, and keytool makes the TLS
# keystore that the stand-in servers serve with and that the tests and the example trust.
set -euo pipefail
framework_res="$1"
root=$(pwd)
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res -A src/main/assets -I "$framework_res" -F target/resources.ap_
# Manifest.java is kept in src/main/java, so aapt's copy would be a duplicate class
rm -f target/generated-sources/r/com/brimemex/projectx/jp/Manifest.java
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$root/target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.brimemex.projectx.jp
PROPS
if [ ! -f target/stub-tls.jks ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=sdk-api.example" -ext "SAN=dns:sdk-api.example,dns:accounts.example,dns:update.example" \
    -keystore target/stub-tls.jks -storepass changeit -keypass changeit -noprompt >/dev/null
fi
