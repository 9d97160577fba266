#!/usr/bin/env bash
# Build step (generate-sources): puts the classes of the unpacked AARs on the class path and runs
# Debian's aapt to make R for the app and for each AAR that has resources, and the resource package
# that Robolectric reads.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
for aar in "$target"/aars/*.aar "$target"/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    rm -rf "${aar%.aar}" && unzip -qo "$aar" -d "${aar%.aar}"
done
for dir in aars:classes test-aars:test-classes; do
    src="$target/${dir%%:*}"; dest="$target/${dir##*:}"
    [ -d "$src" ] || continue
    for jar in "$src"/*/classes.jar "$src"/*/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
done
res=(); packages=()
for aar in "$target"/aars/*/; do
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --custom-package com.vellenex.visonicalerts --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
