#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (their classes onto the class paths, their resources
# for aapt) and runs Debian's aapt 1, which writes R for the app and each library package
# and the resource file (target/app.ap_) that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target; u=$t/aars
mkdir -p "$u" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
main=$(tr ':' '\n' < "$t/aars-main.txt")
res=(); pkgs=()
for aar in $(tr ':' '\n' < "$t/aars-test.txt"); do
  d=$u/$(basename "$aar" .aar)
  if grep -qxF "$aar" <<<"$main"; then out=$t/classes; else out=$t/test-classes; fi
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'
    done
    if [ -d "$d/res" ]; then
      # aapt 1 rejects three aapt 2 forms: <id/> items, format= on android: attrs, forward @id/.
      find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
        's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g; s/<attr format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g' {} +
    fi
    touch "$d/.done"
  fi
  if [ "$out" = "$t/classes" ] && [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/app.ap_" -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
