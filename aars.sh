#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to BUILD/aars/{compile,test}: each into
# BUILD/aar/SCOPE/NAME (res, R.txt, manifest for resources.sh), and its classes.jar and
# libs/*.jar into BUILD/classes (compile scope) or BUILD/test-classes (test scope).
# Usage: bash aars.sh BUILD_DIR
set -euo pipefail
B=$1
for scope in compile test; do
  out=$B/classes; [ "$scope" = test ] && out=$B/test-classes
  mkdir -p "$out"
  for a in "$B"/aars/$scope/*.aar; do
    name=$(basename "$a" .aar); d=$B/aar/$scope/$name
    [ -f "$out/.aar-$name" ] && continue
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$out"
    done
    rm -rf "$d/classes.jar" "$d/libs"
    touch "$out/.aar-$name"
  done
done
