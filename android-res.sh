#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs
# to target/aar (main scope) and target/aar-test (test scope only).
# args: <target dir> <AndroidManifest.xml> <res dir> <assets dir> [extra R packages, a:b:c]
set -euo pipefail
T=$1 MANIFEST=$2 RES=$3 ASSETS=$4 MORE=${5:-}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)

# unpack each AAR to <dir>/<name>/, and its classes.jar + libs/*.jar into a class folder
unpack() { # <aar dir> <class folder>
  for a in "$1"/*.aar; do
    if [ ! -f "$a" ]; then continue; fi
    d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done; }
unpack "$T/aar" "$T/classes"
# an apklib holds sources and res: its sources compile with the app, its res is an overlay with its own R
rm -rf "$T/apklib-src"; mkdir -p "$T/apklib-src"
for a in "$T"/apklib/*.apklib; do
  if [ ! -f "$a" ]; then continue; fi
  d=${a%.apklib}; rm -rf "$d"; unzip -qo "$a" -d "$d"; cp -r "$d"/src/. "$T/apklib-src/"
done
unpack "$T/aar-test" "$T/test-classes"

# -S dirs: app first (wins), then libraries, dependents before their dependencies
# (a library's R.txt also lists its dependencies' symbols, so: longest R.txt first).
# Every library with a non-empty R.txt gets its own R class (--extra-packages).
S=(-S "$RES"); PKGS=(${MORE//:/ })
for d in $(for d in "$T"/aar/*/; do echo "$(cat "$d/R.txt" 2>/dev/null | wc -l) ${d%/}"; done | sort -rn | cut -d' ' -f2); do
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then S+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
for d in "$T"/apklib/*/; do
  if [ -d "$d/res" ]; then S+=(-S "$d/res"); PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
if [ ! -d "$ASSETS" ]; then ASSETS=$T/no-assets; mkdir -p "$ASSETS"; fi

mkdir -p "$T/generated-sources/r"
set -x
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK" "${S[@]}" -A "$ASSETS" \
     -J "$T/generated-sources/r" --extra-packages "$EXTRA" -F "$T/resources.ap_"
{ set +x; } 2>/dev/null
# the app keeps its own Manifest class (Manifest.permission) in src/main/java
rm -f "$T/generated-sources/r/${PKG//.//}/Manifest.java"

# Robolectric (binary resources) finds manifest, resource apk and assets through this file
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_merged_assets=$ASSETS
android_custom_package=$PKG
EOP
