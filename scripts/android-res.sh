#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved, links the app's and the AARs' resources with Debian's aapt,
# writes R for every package that reads them and the config Robolectric loads the resources from.
# Called by pom.xml in generate-sources: android-res.sh <build directory> <framework-res.apk>
set -euo pipefail
out=$1 framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
app=com.cisco.android.pems
extra="com.drarerio.android.framework com.drarerio.net com.cisco.cia.auth"
aars=$out/aar gen=$out/generated-sources/r
rm -rf "$gen" "$out/r-tmp" && mkdir -p "$aars" "$gen" "$out/r-tmp" "$out/classes" "$out/test-classes"

# unpack: classes.jar and libs/*.jar go on the class path that each AAR belongs to
unpack() { # <list file> <classes dir>
  { tr ":" "\n" < "$1"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    dir=$aars/$(basename "$aar" .aar)
    if [ ! -f "$dir/.done" ]; then
      rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
      if [ -d "$dir/res" ]; then # aapt 1 reads neither <id name=""/> nor android: attrs given a format again
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
          -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
          -e 's|<attr format="[^"]*" name="(android:[^"]*)"|<attr name="\1"|g' \
          -e 's|<attr name="(android:[^"]*)" format="[^"]*"|<attr name="\1"|g' {} +
        find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i 's|"@id/|"@+id/|g' {} +
      fi
      touch "$dir/.done"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$2" && unzip -qo "$jar")
    done
    echo "$dir"
  done
}
unpack "$out/aars.txt" "$out/classes" > "$out/aar-dirs.txt"
grep -vxF -f <(tr ':' '\n' < "$out/aars.txt") <(tr ':' '\n' < "$out/aars-test.txt") | tr '\n' ':' > "$out/aars-test-only.txt" || true
unpack "$out/aars-test-only.txt" "$out/test-classes" > /dev/null

res=(-S "$base/src/main/res")
while read -r dir; do [ -d "$dir/res" ] && res+=(-S "$dir/res"); done < "$out/aar-dirs.txt"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res[@]}" -A "$base/src/main/assets" -J "$out/r-tmp" -F "$out/resources.ap_"

# one R for the app, copied under each package that imports it
src=$out/r-tmp/${app//.//}/R.java
pkgs="$app $extra"
while read -r dir; do
  if [ -s "$dir/R.txt" ]; then pkgs+=" $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"; fi
done < "$out/aar-dirs.txt"
for p in $pkgs; do
  mkdir -p "$gen/${p//.//}"
  sed "s/^package $app;/package $p;/" "$src" > "$gen/${p//.//}/R.java"
done

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$app
PROPS
