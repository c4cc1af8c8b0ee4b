#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into $1/aars: their classes go where javac and
# surefire see them, their res is linked with src/main/res by Debian's aapt, which writes R and
# $1/resources.ap_ for Robolectric.
set -euo pipefail
out=$1; framework=$2
cd "$(dirname "$0")"
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r"
res=(-S src/main/res); pkgs=()
for aar in "$out"/aars/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    # Robolectric's test-scope AARs (androidx.test) only serve the tests.
    case "$(basename "$aar")" in androidx.*) dest="$out/test-classes";; *) dest="$out/classes";; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # an AAR without classes has an empty classes.jar (unzip exit 11)
        [ -f "$jar" ] && { unzip -q -o "$jar" -d "$dest" || [ $? -eq 11 ]; }
    done
    case "$(basename "$aar")" in androidx.*) continue;; esac
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
    --extra-packages "$extra" -J "$out/generated-sources/r" -F "$out/resources.ap_"
