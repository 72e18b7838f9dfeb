#!/usr/bin/env bash
# Android part of the Maven build: unpacks the AARs that copy-dependencies put under
# target/aar, lets Debian's aapt make R and the resource APK, writes Robolectric's
# test_config.properties and builds the native stand-in library (stubs/cherry).
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
# Packages whose R$id classes src/main/java holds itself.
SKIP=" androidx.lifecycle.runtime androidx.lifecycle.viewmodel.savedstate "
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-res" "$T/native"

unpack() { # aar, classes dir
  local aar=$1 out=$2 name tmp
  name=$(basename "$aar" .aar)
  tmp="$T/aar-x/$name"
  if [ ! -f "$tmp/.done" ]; then
    rm -rf "$tmp"; mkdir -p "$tmp"
    unzip -q -o "$aar" -d "$tmp"
    touch "$tmp/.done"
  fi
  [ -f "$tmp/classes.jar" ] && (cd "$out" && unzip -q -o "$tmp/classes.jar" -x "META-INF/*" 2>/dev/null || true)
  for j in "$tmp"/libs/*.jar; do [ -f "$j" ] && (cd "$out" && unzip -q -o "$j" -x "META-INF/*" 2>/dev/null || true); done
  return 0
}

PKGS=()
RES=()
for aar in "$T"/aar/main/*.aar; do
  [ -f "$aar" ] || continue
  unpack "$aar" "$T/classes"
  name=$(basename "$aar" .aar); tmp="$T/aar-x/$name"
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    dst="$T/aar-res/$name"
    if [ ! -d "$dst" ]; then
      cp -r "$tmp/res" "$dst"
      # aapt 1 rejects <id name="x"/> in values: write it as an item.
      { grep -rl '<id name=' "$dst" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g; s#<id name="([^"]+)">[^<]*</id>#<item name="\1" type="id"/>#g'
    fi
    RES+=(-S "$dst")
  fi
  if [ -s "$tmp/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)
    case "$SKIP" in *" $pkg "*) ;; *) PKGS+=("$pkg");; esac
  fi
done
for aar in "$T"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  [ -f "$T/aar/main/$(basename "$aar")" ] && continue
  unpack "$aar" "$T/test-classes"
done

EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${RES[@]}" \
  -I "$FW" -J "$T/generated-sources/r" --extra-packages "$EXTRA" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=com.android.flashTV51
PROPS

if [ -f "$B/stubs/cherry/cherry.c" ]; then
  JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
  gcc -shared -fPIC -I"$JH/include" -I"$JH/include/linux" "$B/stubs/cherry/cherry.c" -o "$T/native/libcherry.so"
fi
