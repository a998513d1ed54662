#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in
# target/aar, puts their classes in target/classes, and runs aapt on the app's and their resources,
# which writes the R classes and target/app.ap_ (the resources Robolectric loads).
set -euo pipefail
cd "$(dirname "$0")"
T=target
res=()
mkdir -p $T/classes $T/generated-sources/r $T/assets
for aar in $T/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    rm -rf $T/classes/META-INF
    [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/app.ap_ \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.transition:android.support.compat:android.support.coreui:android.support.graphics.drawable:android.support.fragment:com.facebook.drawee
