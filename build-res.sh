#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied to target/aar,
# puts their classes into target/classes, and links their res/ together with the app's through
# Debian's aapt into R classes (target/generated-sources/r) and the resource apk that Robolectric
# loads (target/resources.ap_). Usage: bash build-res.sh /path/to/framework-res.apk
set -euo pipefail
cd "$(dirname "$0")"
out=target/aar-unpacked
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/generated-sources/r
res=()
packages=()
for aar in target/aar/*.aar; do
    dir="$out/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d target/classes
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 does not know <id name="X"/> in values files
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$1" -J target/generated-sources/r -F target/resources.ap_
