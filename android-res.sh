#!/usr/bin/env bash
# Build step (called by the pom): unpacks the AARs that Maven copied to $1/aar, puts their classes
# on the class paths (test-only AARs on the test one) and makes R and resources.ap_ with Debian's aapt.
set -euo pipefail
target=$1
cd "$(dirname "$0")"
res=() packages=()
for aar in "$target"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/unpacked/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ -e "$target/aar/main/$name.aar" ]; then
    classes=$target/classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  else
    classes=$target/test-classes
  fi
  mkdir -p "$classes"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
