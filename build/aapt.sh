#!/bin/bash
# Builds src/main/res and the manifest into resources.ap_ with the ids that the given R.java holds,
# and tells Robolectric where they are. $1: the local Maven repository; $2: the build directory.
set -e
out=$2
mkdir -p "$out/test-classes/com/android/tools"
awk '/public static final class /{t=$5} /public static final int [A-Za-z0-9_]+ *= *[0-9]+;/ && t!="styleable" {
  gsub(/[=;]/," "); printf "com.dralelia.shoe:%s/%s = 0x%08x\n", t, $5, $6}' src/main/java/com/dralelia/shoe/R.java > "$out/stable-ids.txt"
rm -f "$out/res.zip"
aapt2 compile --dir src/main/res -o "$out/res.zip"
aapt2 link -o "$out/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --stable-ids "$out/stable-ids.txt" -A src/main/assets "$out/res.zip"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dralelia.shoe
END
aar=$(ls "$1"/androidx/test/monitor/*/monitor-*.aar | sort -V | tail -n 1)
unzip -p "$aar" classes.jar > "$out/monitor-classes.jar"
