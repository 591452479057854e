#!/bin/sh
# Developer aid: compiles the whole tree (every first-commit file, stubs, generated R) with javac,
# ignoring the pom's exclude list, and writes the errors to target/javac-all.log.
# Run `mvn -q generate-sources` once first.
cd "$(dirname "$0")/.."
[ -f target/cp.txt ] || mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >/dev/null
OUT=${OUT:-target/javac-all}
rm -rf "$OUT"; mkdir -p "$OUT"
find src/main/java stubs/java target/generated-sources/r -name '*.java' > target/javac-all.files
javac -nowarn -encoding UTF-8 -Xmaxerrs 100000 -proc:full -d "$OUT" -cp "$(cat target/cp.txt):target/classes" \
  @target/javac-all.files > target/javac-all.log 2>&1
grep -c 'error:' target/javac-all.log
