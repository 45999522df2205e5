#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied: classes.jar into classes/ (the libs jar),
# res/ and the manifest into aar/<name>/ for aapt, and the test AARs' classes into test-classes-aar/.
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/aar" "$target/test-classes-aar"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'libs/*.jar' -d "$dir" 2>/dev/null || true
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -x 'META-INF/*' -d "$target/classes"; fi
  done
  # aapt v1 rejects <id name="x"/> in values: rewrite to <item type="id" name="x"/>.
  if [ -d "$dir/res" ]; then
    grep -rl '<id name=' "$dir/res" 2>/dev/null | xargs -r sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' || true
  else
    rm -rf "$dir"
  fi
done
for aar in "$target"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  unzip -p "$aar" classes.jar > "$target/tmp.jar"
  unzip -q -o "$target/tmp.jar" -x 'META-INF/*' -d "$target/test-classes-aar"
  rm -f "$target/tmp.jar"
done
