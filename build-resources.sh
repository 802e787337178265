#!/bin/bash
# Android resources for the Maven build (run by maven-antrun-plugin at generate-sources):
# unpacks each AAR, puts its classes in target/classes (androidx.test's in target/test-classes),
# and runs aapt over the app's res/ and assets/ and every AAR's res/, writing R.java for the app's package,
# the packages that import their own R, and each AAR's package, plus target/resources.ap_.
set -euo pipefail
base=$1
target=$2
aar=$target/aar
gen=$target/generated-sources/r
mkdir -p "$aar" "$gen" "$target/classes" "$target/test-classes"

unpack() { # unpack AARS_DIR CLASSES_DIR
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=$aar/$(basename "$f" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d"
      (cd "$d" && jar xf "$f")
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then (cd "$2" && jar xf "$j" && rm -rf META-INF); fi
    done
  done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

res_args=()
packages=com.zaltatro.framework:com.zaltatro.shortvideo
for f in "$target"/aars/main/*.aar; do
  d=$aar/$(basename "$f" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ]; then packages=$packages:$pkg; fi
done

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
  --extra-packages "$packages" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_"

