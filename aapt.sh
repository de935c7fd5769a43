#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin) after the aars are copied to target/aar: puts each aar's classes on the
# class path (target/classes), makes R for the app and every aar with Debian's aapt, and tells Robolectric
# where the merged manifest and the resource package are.
set -e
cd "$(dirname "$0")/target"
mkdir -p classes gen test-classes/com/android/tools
res="" packages=""
for aar in aar/*.aar; do
  dir=aar/$(basename "$aar" .aar)
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
  if [ -d "$dir/res" ]; then
    res="$res -S $dir/res"
    packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F app.ap_ --extra-packages "${packages#:}"
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
android_resource_apk=$PWD/app.ap_
android_custom_package=br.com.garnoren.tecnologia.ganhe.estrelas
PROPS
