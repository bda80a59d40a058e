#!/bin/bash
# Makes R for the app and each AAR, unpacks the AARs' classes, and writes the resource table Robolectric reads.
set -e
BASE="$1"; T="$2"
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/aar-x"
S=""; P=""
for a in "$T"/aar/*.aar; do
    n=$(basename "$a" .aar); d="$T/aar-x/$n"
    [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$a" -d "$d"; }
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' || [ $? = 11 ]
    else unzip -qo "$a" '*.class' -d "$T/classes" 2>/dev/null || true; fi
    [ -d "$d/res" ] && S="$S -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ -d "$d/res" ] && P="$P:$p"
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$BASE/src/main/AndroidManifest.xml" \
    -S "$BASE/src/main/res" $S ${P:+--extra-packages ${P#:}} \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=com.bravitra.agplove53.y2014.nyjbus
P
