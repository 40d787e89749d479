#!/usr/bin/env bash
# Runs in Maven's generate-sources phase: unpacks the AAR libraries, builds the shipped database
# and lets Debian's aapt compile the resources into R classes and target/android/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar/x $T/generated-sources/r $T/android $T/assets
mkdir -p $T/aar/x $T/generated-sources/r $T/android $T/assets/databases $T/classes $T/test-classes
cp -r src/main/assets/. $T/assets/ 2>/dev/null || true

res=() pkgs=()
for aar in $T/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/x/$name
  unzip -q -o "$aar" -d "$dir"
  out=$T/test-classes
  [ -f "$T/aar/main/$name.aar" ] && out=$T/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  rm -f "$out/META-INF/MANIFEST.MF"
  if [ -f "$T/aar/main/$name.aar" ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." $T/assets/
  fi
done

sqlite3 $T/assets/databases/faucetdb06.db < src/main/sql/faucetdb06.sql

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A $T/assets -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package com.daltefen.freebitcoin1.free --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/android/resources.ap_
