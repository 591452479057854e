#!/bin/sh
# Developer aid: recomputes the pom's <excludes> as the first-commit files that don't compile yet
# (iterating until what is left compiles), beginning with build/left-out.txt (the parts the README names as left out). Run `mvn -q generate-sources` first.
cd "$(dirname "$0")/.."
[ -f target/cp.txt ] || mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >/dev/null
W=$(mktemp -d)
find src/main/java -name '*.java' | sort | grep -vxFf build/left-out.txt > "$W/inc"
cp build/left-out.txt "$W/exc"
find stubs/java target/generated-sources/r -name '*.java' > "$W/extra"
while :; do
  rm -rf "$W/o"; mkdir "$W/o"
  javac -nowarn -encoding UTF-8 -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW -proc:full -d "$W/o" \
    -cp "$(cat target/cp.txt):target/classes" @"$W/inc" @"$W/extra" > "$W/log" 2>&1
  grep -q 'error:' "$W/log" || break
  grep -oE '^src/main/java/[^:]+\.java' "$W/log" | sort -u > "$W/bad"
  if [ ! -s "$W/bad" ]; then grep 'error:' "$W/log" | head; echo "errors outside src/main/java"; break; fi
  cat "$W/bad" >> "$W/exc"
  comm -23 "$W/inc" "$W/bad" > "$W/i2"; mv "$W/i2" "$W/inc"
done
sort -u "$W/exc" | sed 's|src/main/java/||' | awk '{print "            <exclude>"$0"</exclude>"}' > "$W/x"
python3 - "$W/x" <<'PY'
import re,sys
p='pom.xml'; s=open(p).read(); x=open(sys.argv[1]).read()
s=re.sub(r'(<excludes>\n)(?:\s*<exclude>[^\n]*</exclude>\n)*(\s*</excludes>)', lambda m: m.group(1)+x+m.group(2), s, count=1)
open(p,'w').write(s)
PY
echo "excluded: $(wc -l < "$W/x"), compiled: $(wc -l < "$W/inc")"
rm -rf "$W"
