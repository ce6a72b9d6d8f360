#!/bin/bash
# Called by exec-maven-plugin in generate-sources.
# 1) puts the classes of every unpacked AAR onto the class paths (main AARs -> target/classes,
#    test-only AARs -> target/test-classes)
# 2) runs Debian's aapt: R.java for the app package and every library package (same ids),
#    and a linked resource apk for Robolectric
# 3) writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE="$1"; T="$2"; PKG="$3"; shift 3
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

# copy-dependencies put the .aar files in target/aars/{main,test}; explode each into a folder
explode() { # $1 = dir with .aar files
  [ -d "$1" ] || return 0
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d="${a%.aar}"
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then rm -rf "$d"; unzip -qo "$a" -d "$d"; fi
  done
}
# aars/test holds every AAR on the test class path: keep only the test-only ones
for a in "$T"/aars/test/*.aar; do [ -f "$T/aars/main/${a##*/}" ] && rm -f "$a"; done
explode "$T/aars/main"; explode "$T/aars/test"

unpack_classes() { # $1 = aar dir root, $2 = destination
  mkdir -p "$2"
  [ -d "$1" ] || return 0
  for d in "$1"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
    done
  done
  return 0
}
unpack_classes "$T/aars/main" "$T/classes"
unpack_classes "$T/aars/test" "$T/test-classes"

S_ARGS=(-S "$BASE/src/main/res")
PKGS=("$@")
for d in "$T"/aars/main/*/; do
  [ -d "$d/res" ] && S_ARGS+=(-S "${d}res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$PKG" ] && PKGS+=("$p")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
mkdir -p "$T/generated-sources/r" "$T/android"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" \
  "${S_ARGS[@]}" \
  $( [ -d "$BASE/src/main/assets" ] && echo -A "$BASE/src/main/assets" ) \
  -J "$T/generated-sources/r" \
  --extra-packages "$EXTRA" \
  -F "$T/android/resources.ap_"
mkdir -p "$T/android/assets" "$T/test-classes/com/android/tools"
[ -d "$BASE/src/main/assets" ] && ASSETS="$BASE/src/main/assets" || ASSETS="$T/android/assets"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/android/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$ASSETS
android_custom_package=$PKG
PROPS
