#!/usr/bin/env bash
# Unpacks the Support Library AARs that Maven copied into <target>/aars, merges their classes into
# <target>/ext/support.jar (javac's -extdirs, surefire's class path) and makes R and the resource
# package <target>/app.ap_ with Debian's aapt.
set -euo pipefail
mkdir -p "$1"
out=$(cd "$1" && pwd)
root=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$out/aar" "$out/ext" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/ext/classes" "$out/generated-sources/r"
res=()
packages=()
for aar in "$out"/aars/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$out/ext/classes" && unzip -q -o "$jar"); fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
(cd "$out/ext/classes" && rm -rf META-INF && jar cf ../support.jar .)
rm -rf "$out/ext/classes"
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$out/app.ap_"
