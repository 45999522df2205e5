#!/usr/bin/env bash
# Builds the app's resources with Debian's aapt: R.java for the app and for every library package
# whose R the code reads, the resource package (.ap_) that Robolectric loads, and Robolectric's
# test_config.properties pointing at both.
set -euo pipefail
root=$1; target=$2
manifest=$root/src/main/AndroidManifest.xml
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/test-classes/com/android/tools"
res_args=(-S "$root/src/main/res")
packages=()
for dir in "$root"/libs/target/aar/*/; do
  [ -d "$dir/res" ] || continue
  res_args+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  packages+=("$pkg")
done
aapt package -f -m --auto-add-overlay -M "$manifest" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res_args[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$gen" -F "$target/app.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/app.ap_
android_custom_package=com.dormevo.calculator.dawdler
PROPS
