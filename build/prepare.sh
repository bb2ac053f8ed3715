#!/bin/bash
# Android steps Maven has no plugin for: unpack the AARs' classes onto the class path, run aapt
# (R classes for the app and every library package, and the resource apk Robolectric reads),
# and build the app's JNI library hello-jni.
set -euo pipefail
T=$1
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aarx" "$T/native"
RES=(); PKGS=(com.welveza.skill.snd com.wang.avi com.payumoney.sdkui com.payumoney.core)
for a in "$T"/aar/*.aar; do
  d="$T/aarx/$(basename "$a" .aar)"
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
    done
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -A src/main/assets -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$EXTRA"
# The app keeps its own Manifest class (resultpanel/Manifest.java); aapt's copies would clash with it.
find "$T/generated-sources/r" -name Manifest.java -delete
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$T/native/libhello-jni.so" src/main/jni/hello-jni.c
