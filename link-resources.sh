#!/usr/bin/env bash
# Build step (run by pom.xml): unpacks the AARs that Maven copied to target/aars and puts their
# classes on the class path, links the app's, Capacitor's ($1) and the AARs' resources with
# Debian's aapt into target/resources.apk, writes the library R classes to target/r and points
# Robolectric at the APK.
set -euo pipefail
cap=$1 t=$PWD/target
res=(-S src/main/res -S "$cap/res") pkgs=com.getcapacitor.android
for a in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d "$t/classes"; done
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
done
# aapt1 wants <item type="id"> for the values shorthand <id>, and its API 29 framework has no
# android:lStar: a local attr keeps core's R.styleable.ColorStateListItem_android_lStar field.
find "$t"/aar/*/res -path '*/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
rm -rf "$t/r" && mkdir -p "$t/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets -A "$cap/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -J "$t/r" -F "$t/resources.apk"
# The first commit's R classes for these two packages are the ones compiled.
rm "$t/r/com/calmerel/app/R.java" "$t/r/androidx/viewpager/R.java"
mkdir -p "$t/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.calmerel.app\n' \
  "$t/resources.apk" "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
