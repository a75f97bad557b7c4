#!/bin/bash
# Build steps Maven has no plugin for, run in generate-sources. The AAR dependencies (copied to
# target/aar by maven-dependency-plugin) put their classes onto the class path and their resources
# beside the app's; aapt makes R for the app and each such library, and the resource package;
# Robolectric's test_config points at them.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/generated-sources/r target/res target/config/com/android/tools target/classes target/aar-res
resdirs=()
packages=()
for aar in target/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  unzip -p "$aar" classes.jar > target/aar/classes.jar
  unzip -o -q target/aar/classes.jar -d target/classes
  rm target/aar/classes.jar
  if unzip -l "$aar" 'res/*' >/dev/null 2>&1; then
    rm -rf "target/aar-res/$name"
    unzip -o -q "$aar" 'res/*' AndroidManifest.xml -d "target/aar-res/$name"
    resdirs+=(-S "target/aar-res/$name/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "target/aar-res/$name/AndroidManifest.xml" | head -1)")
  fi
done
extra=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay "${extra[@]}" "${assets[@]}" \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/res/resources.ap_
printf 'android_resource_apk=%s/target/res/resources.ap_\nandroid_merged_manifest=%s/src/main/AndroidManifest.xml\nandroid_custom_package=org.torrevik.belnevio\n' \
  "$PWD" "$PWD" > target/config/com/android/tools/test_config.properties
