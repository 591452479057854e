#!/bin/sh
# Builds the C stand-ins of the native engine libraries (stubs/native/NAME.c -> libNAME.so).
set -e
OUT="$1"; JH="$2"
mkdir -p "$OUT"
for c in stubs/native/*.c; do
  [ -f "$c" ] || continue
  n=$(basename "$c" .c)
  [ -z "$(find stubs/native -newer "$OUT/lib$n.so" 2>/dev/null)" ] && [ -f "$OUT/lib$n.so" ] && continue
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$OUT/lib$n.so" "$c"
done
