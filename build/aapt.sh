#!/bin/bash
# Unpacks the AARs that Maven copied, makes R with Debian's aapt and writes Robolectric's test config.
# Arguments: the brand (the value of R.string.app_staticname) and the build folder.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${2:-target}
rm -rf $T/aars $T/brand-res
mkdir -p $T/aars $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/brand-res/values
res=() pkgs=()
unpack() { # aar, folder for its jars
  local d=$T/aars/$(basename "$1" .aar)
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*'; fi; done
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
for a in $T/aar/*.aar; do unpack "$a" $T/classes; done
for a in $T/test-aar/*.aar; do [ -f "$T/aar/$(basename "$a")" ] || unpack "$a" $T/test-classes; done
cat > $T/brand-res/values/brand.xml <<XML
<?xml version="1.0" encoding="utf-8"?>
<resources><string name="app_staticname" translatable="false">$1</string></resources>
XML
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S $T/brand-res -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(readlink -f $T/resources.ap_)
android_custom_package=com.pelvania.MyCCTV
PROPS
