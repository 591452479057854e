#!/bin/sh
# Runs Debian's aapt: makes R.java for the app and the support libraries that read their
# own resources, and the resource package (.ap_) that Robolectric loads.
set -e
T="$1"; A="$T/aar"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -S src/main/res -S "$A/com.android.support.recyclerview-v7/res" \
  -S "$A/com.android.support.support-compat/res" -S "$A/com.android.support.coordinatorlayout/res" \
  --extra-packages android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
test -f "$T/app.ap_"
