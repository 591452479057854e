#!/bin/sh
# Developer aid: makes R with aapt and compiles the whole tree (every first-commit file, stubs,
# the pom's exclude list ignored) with javac; prints the error count and writes the log to
# ${LOG:-target/javac-all.log}. Run `mvn -q generate-sources` once first (AARs, class path).
cd "$(dirname "$0")/.."
LOG=${LOG:-target/javac-all.log}
[ -f target/cp.txt ] || mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >/dev/null
W=$(mktemp -d)
A=target/aar
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -S src/main/res -S "$A/com.android.support.recyclerview-v7/res" \
  -S "$A/com.android.support.support-compat/res" -S "$A/com.android.support.coordinatorlayout/res" \
  --extra-packages android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$W" > "$W/aapt.log" 2>&1 \
  || { echo "aapt failed:"; cat "$W/aapt.log"; }
mkdir -p "$W/out"
find src/main/java stubs/java "$W" -name '*.java' | grep -vxFf build/left-out.txt > "$W/files"
javac -nowarn -encoding UTF-8 -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW -proc:full -d "$W/out" \
  -cp "$(cat target/cp.txt):target/classes" @"$W/files" > "$LOG" 2>&1
grep -c 'error:' "$LOG"
rm -rf "$W"
