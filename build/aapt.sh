#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar, puts their
# classes on the class paths (main ones into target/classes, test-only ones into
# target/test-classes) and makes R and target/resources.ap_ (the resources apk that Robolectric
# reads) with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=()
pkgs=()
for scope in main test; do
  for aar in "$t/aar/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ "$scope" = test ] && [ -f "$t/aar/main/$name.aar" ] && continue
    d="$t/aar/$scope/$name"
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    out="$t/classes"
    [ "$scope" = test ] && out="$t/test-classes"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ "$scope" = main ] || continue
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -f "$d/R.txt" ] && pkgs+=("$(grep -o ' package="[^"]*"' "$d/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
