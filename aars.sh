#!/usr/bin/env bash
# Build step run by the pom (antrun, generate-sources): unpacks the AARs that Maven copied into
# target/aar, puts their classes on the main and test class paths, makes R with Debian's aapt and
# writes the config that Robolectric reads.
set -euo pipefail
T=target
for a in $(find $T/aar -name '*.aar'); do
    d=${a%.aar}
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d" && mkdir -p "$d/res"
done
for s in main:classes test:test-classes; do
    mkdir -p "$T/${s#*:}"
    for j in $(find "$T/aar/${s%%:*}" -name classes.jar -o -path '*/libs/*.jar'); do
        unzip -qo "$j" -d "$T/${s#*:}"
    done
done
rm -rf $T/assets && mkdir -p $T/assets $T/generated-sources/r
res=(-S src/main/res)
packages=()
for m in $(find $T/aar/main -name AndroidManifest.xml | sort); do
    d=$(dirname "$m")
    res+=(-S "$d/res")
    [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1))
done
cp -r src/main/assets/. $T/assets/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A $T/assets \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=zalledex.djnamemixer
CONFIG
