#!/usr/bin/env bash
# Android build step for plain Maven (exec-maven-plugin, generate-sources):
# unpacks the AARs Maven resolved, puts their classes on the class paths, makes their resources
# readable by Debian's aapt v1, runs aapt (R.java + resources.ap_), writes the libraries' R classes
# and the config file through which Robolectric loads the app's resources.
set -euo pipefail
BASEDIR=${BASEDIR:-$(cd "$(dirname "$0")/.." && pwd)}
TARGET=${TARGET:-$BASEDIR/target}
APP_PACKAGE=ru.quatero.leader
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
WORK=$TARGET/android
GEN=$TARGET/generated-sources/r
for tool in aapt unzip python3; do
  command -v "$tool" >/dev/null || { echo "android-prepare: $tool missing (apt-get install -y aapt android-framework-res unzip python3)" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "android-prepare: $FRAMEWORK_RES missing (apt-get install -y android-framework-res)" >&2; exit 1; }
mkdir -p "$WORK/aars" "$TARGET/classes" "$TARGET/test-classes"
rm -rf "$WORK/res" "$GEN"; mkdir -p "$WORK/res" "$GEN"

list() { tr ':' '\n' < "$1" | sed '/^$/d' | sort -u; }
main_aars=$(list "$WORK/aars-main.txt")
test_aars=$(comm -13 <(echo "$main_aars") <(list "$WORK/aars-all.txt"))

unpack() { # AAR file -> its unpacked folder (cached)
  local dir=$WORK/aars/$(basename "$1" .aar)
  if [ ! -f "$dir/.stamp" ] || [ "$1" -nt "$dir/.stamp" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"; touch "$dir/.stamp"
  fi
  echo "$dir"
}
classes() { # unpacked AAR, class folder
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"; done; true
}

res_args=(); lib_r=()
while read -r aar; do
  [ -n "$aar" ] || continue
  dir=$(unpack "$aar"); name=$(basename "$dir")
  classes "$dir" "$TARGET/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$WORK/res/$name"; res_args+=(-S "$WORK/res/$name")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -s "$dir/R.txt" ] && lib_r+=("$pkg=$dir/R.txt")
done <<< "$main_aars"
while read -r aar; do
  [ -n "$aar" ] && classes "$(unpack "$aar")" "$TARGET/test-classes"
done <<< "$test_aars"

attrs=$WORK/framework-attrs.txt
[ -s "$attrs" ] || aapt dump resources "$FRAMEWORK_RES" \
  | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\): flags=0x40000000.*/\1/p' | sort -u > "$attrs"
python3 "$BASEDIR/scripts/android-res.py" filter "$WORK/res" "$attrs" 29

aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  -S "$BASEDIR/src/main/res" "${res_args[@]}" -J "$GEN" -F "$WORK/resources.ap_" --output-text-symbols "$WORK"
python3 "$BASEDIR/scripts/android-res.py" lib-r "$WORK/R.txt" "$GEN" "${lib_r[@]}"

cfg=$TARGET/test-classes/com/android/tools
mkdir -p "$cfg"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$MANIFEST" "$WORK/resources.ap_" "$APP_PACKAGE" > "$cfg/test_config.properties"
