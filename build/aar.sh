#!/usr/bin/env bash
# Called by the pom at generate-sources: unpacks the AARs, generates R with aapt
# (the app's res first, then each library's) and puts each AAR's classes on the
# class path (compile scope into target/classes, test scope into target/test-classes).
# Arguments: target directory, framework-res.apk, compile AARs, test AARs.
set -euo pipefail
target=$1; framework=$2; compile_aars=$3; test_aars=$4
base=$(cd "$(dirname "$0")/.." && pwd)

unpack() { # scope, classes dir, AARs
  local scope=$1 classes=$2; shift 2
  mkdir -p "$classes"
  for aar in $@; do
    local dir="$target/aar/$scope/$(echo "$aar" | sed 's|.*/repository/||; s|/[^/]*/[^/]*$||; s|/|.|g')"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$classes" || [ $? -eq 11 ]; fi
    done
  done
}

unpack compile "$target/classes" $compile_aars
unpack test "$target/test-classes" $test_aars

args=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aar/compile/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${args[@]}" \
  -I "$framework" --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/hsprestamosapp.ap_"
