#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path and runs Debian's aapt over the app's and the AARs' resources:
# writes R for the app and each library package, the .ap_ and the config that Robolectric reads.
set -euo pipefail
out=$(realpath -m "$1"); top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/res" "$out/test-classes/com/android/tools"
args=(); pkgs=()
for file in "$out"/aars/*.aar; do
  name=$(basename "$file" .aar); aar="$out/aars/$name"
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$out/classes"
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"; done
  if [ -d "$aar/res" ]; then
    rm -rf "$out/res/$name"; cp -r "$aar/res" "$out/res/$name"
    grep -rlE '<id name=' "$out/res/$name" | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' || true
    args+=(-S "$out/res/$name")
  fi
  if [ -s "$aar/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$out/generated-sources/r" -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${args[@]}" \
  -A "$top/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --extra-packages "$extra" -F "$out/gj.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/gj.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=com.daltero.trasform.gj
CFG
