#!/bin/sh
# Unpacks the AARs onto the class path and makes R and the resource apk with Debian's aapt.
# usage: android-prepare.sh BASEDIR TARGETDIR FRAMEWORK_RES_APK [SKIP_RES_REGEX]
set -eu
BASE=$1; TARGET=$2; FRAMEWORK=$3; SKIP_RES=${4:-'^$'}
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f "$FRAMEWORK" ] ||
  { echo "need Debian packages: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
OUT=$TARGET/android
rm -rf "$OUT/libs" "$OUT/gen" "$OUT/test-classes" "$OUT/resources.ap_"
mkdir -p "$OUT/libs" "$OUT/gen" "$OUT/test-classes" "$TARGET/classes" "$TARGET/tmp" "$TARGET/native"
RES=""; PKGS=""
for scope in main test; do
  [ $scope = main ] && CLASSES="$TARGET/classes" || CLASSES="$OUT/test-classes"
  for aar in "$OUT/aar/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar); d="$OUT/libs/$name"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$CLASSES"; fi
    done
    [ $scope = main ] || continue
    if [ -d "$d/res" ] && ! echo "$name" | grep -qE "$SKIP_RES"; then RES="$RES -S $d/res"; fi
    PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  done
done
PKGS=$(echo $PKGS | tr ' ' '\n' | sort -u | paste -sd: -)
ASSETS=""; if [ -d "$BASE/src/main/assets" ]; then ASSETS="-A $BASE/src/main/assets"; fi
APPRES=""; if [ -d "$BASE/src/main/res" ]; then APPRES="-S $BASE/src/main/res"; fi
# app res first: aapt 1 lets the first -S win; --auto-add-overlay accepts new names later
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  $APPRES $RES $ASSETS \
  --extra-packages "$PKGS" -J "$OUT/gen" -F "$OUT/resources.ap_"
