#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): links src/main/res and src/main/assets with
# each unpacked AAR's resources through Debian's aapt into the R classes of the app and of each
# library package and into the resource APK; writes Robolectric's test_config.properties; puts
# each AAR's classes.jar on the class path by unpacking it into target/classes.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
rm -rf "$t/aar-res" "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar-res" "$t/aar" "$t/generated-sources/r" "$t/classes/com/android/tools"
res=()
pkgs=()
for a in "$t"/aars/*.aar; do
  n=$(basename "$a" .aar)
  d=$t/aar/$n/
  unzip -qo "$a" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$t/aar-res/$n"
    # Debian's framework-res is Android 10's: leave out folders for newer platforms.
    find "$t/aar-res/$n" -maxdepth 1 -type d \( -name '*-v3[0-9]*' -o -name '*-v[4-9][0-9]*' \) -exec rm -rf {} +
    res+=(-S "$t/aar-res/$n")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$t/resources.ap_" -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=it.lannorio.newsengine
PROPS
