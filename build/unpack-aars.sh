#!/bin/sh
# Unpacks the support-library AARs that Maven copied: their classes go on the class path
# (main ones into target/classes, test ones into target/test-libs), their res/ stays for aapt.
set -e
T="$1"
unpack() { # $1 = folder of .aar files, $2 = folder for the classes
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d="${a%.aar}"
    [ -d "$d" ] && [ "$d/stamp" -nt "$a" ] && [ -n "$(ls "$2")" ] && continue
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$2"
    done
    touch "$d/stamp"
  done
}
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-libs"
