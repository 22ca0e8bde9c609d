#!/usr/bin/env bash
# Links the app's resources and those of its AAR dependencies with Debian's aapt2 into
# target/resources.ap_ (the APK that Robolectric reads), generates the R classes, and puts the
# AARs' classes on the class path. Ids that R2.java holds as numbers are pinned.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AAPT2=${AAPT2:-/usr/lib/android-sdk/build-tools/debian/aapt2}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/aapt $T/generated-sources/r
mkdir -p $T/aar-x $T/aapt $T/generated-sources/r $T/classes $T/test-classes

unpack() { # $1 = aar, $2 = classes dir
  local d=$T/aar-x/$(basename "$1" .aar)
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qqo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || true
  done
  echo "$d"
}

LIB_RES=() PACKAGES=()
for aar in $T/aars/*.aar; do
  d=$(unpack "$aar" $T/classes)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PACKAGES+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    $AAPT2 compile --dir "$d/res" -o $T/aapt/$(basename "$d").zip
    LIB_RES+=(-R $T/aapt/$(basename "$d").zip)
  fi
done
for aar in $T/test-aars/*.aar; do
  [ -f "$aar" ] && unpack "$aar" $T/test-classes > /dev/null
done
$AAPT2 compile --dir src/main/res -o $T/aapt/app.zip
EXTRA=$(printf '%s\n' co.com.fentator co.com.fentator.commons "${PACKAGES[@]}" | grep -vx 'android.support.v7.recyclerview' | sort -u | paste -sd:)

link() { # extra args
  $AAPT2 link --auto-add-overlay --no-version-vectors -I $FRAMEWORK \
    --manifest src/main/AndroidManifest.xml "${LIB_RES[@]}" -R $T/aapt/app.zip -A src/main/assets \
    --extra-packages "$EXTRA" --output-text-symbols $T/aapt/R.txt -o $T/resources.ap_ "$@"
}
link
python3 build/stable_ids.py src/main/java/co/com/fentator/R2.java $T/aapt/R.txt > $T/aapt/stable-ids.txt
link --stable-ids $T/aapt/stable-ids.txt --java $T/generated-sources/r
rm -rf $T/generated-sources/r/android/support/v7/recyclerview
python3 build/stable_ids.py --check src/main/java/co/com/fentator/R2.java $T/aapt/R.txt src/main/java
