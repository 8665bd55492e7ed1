#!/usr/bin/env bash
# The resource step of the Maven build (run by the pom in generate-sources): unpacks the AARs that
# copy-dependencies left in target/aars, puts their classes on the class path, rewrites copies of their
# res that Debian's aapt (API 29) rejects, runs aapt over src/main/res and them, and writes R, the
# resource apk and the test_config.properties that Robolectric reads.
set -eu
base=$(cd "$1" && pwd); t="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "aapt and android-framework-res are needed (apt-get install aapt android-framework-res)" >&2; exit 1; }
rm -rf "$t/aar" "$t/generated-sources/r"; mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
unpack() { # $1 aar folder, $2 classes folder
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d="$t/aar/$(basename "$a" .aar)"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
    [ -d "$d/libs" ] && for j in "$d"/libs/*.jar; do unzip -qo "$j" -d "$2"; done
    echo "$d"
  done
}
mapfile -t aars < <(unpack "$t/aars" "$t/classes")
unpack "$t/test-aars" "$t/test-classes" >/dev/null
res=(-S "$base/src/main/res"); libres=(); pkgs=dk.galbemex.gui
for d in "${aars[@]}"; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pkgs="$pkgs:$p"
  [ -d "$d/res" ] || continue
  find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
  res+=(-S "$d/res"); libres+=("$d/res")
done
[ ${#libres[@]} -gt 0 ] && python3 "$base/scripts/fixres.py" "${libres[@]}"
mkdir -p "$base/src/main/res"
# That aapt knows no foreground service type newer than API 29 (microphone is API 30): its copy of the manifest drops it.
sed 's/|microphone"/"/' "$base/src/main/AndroidManifest.xml" > "$t/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$t/AndroidManifest.xml" -I "$fw" "${res[@]}" \
  -J "$t/generated-sources/r" --extra-packages "$pkgs" -F "$t/resources.apk"
# androidx.core reads ColorStateListItem_android_lStar, an attribute of API 31 that aapt dropped.
find "$t/generated-sources/r" -name R.java -print0 | xargs -0 python3 "$base/scripts/fixres.py" --r
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$base/src/main/AndroidManifest.xml" "$t/resources.apk" \
  > "$t/test-classes/com/android/tools/test_config.properties"
