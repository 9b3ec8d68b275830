#!/usr/bin/env bash
# Puts the Android libraries (AARs) on the class path and links every resource with Debian's aapt:
# each AAR's classes go to target/classes (test-only AARs to target/test-classes), aapt writes the
# resource package that Robolectric loads and the libraries' R classes. The app's own R.java is
# committed under src/main/java, so the generated one is dropped.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/generated-sources/r $T/aapt
mkdir -p $T/aapt $T/aar-x $T/classes/META-INF $T/test-classes/META-INF $T/generated-sources/r
resdirs=() packages=()
for aar in $T/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dest=$T/test-classes
  [ -f "$T/aar/main/$name.aar" ] && dest=$T/classes
  dir=$T/aar-x/$name
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$dir/cls"
  done
  if [ -d "$dir/cls" ]; then
    # Each library keeps its Kotlin module file under a name of its own, so Kotlin finds top-level functions.
    for km in "$dir"/cls/META-INF/*.kotlin_module; do
      [ -f "$km" ] && mv "$km" "$dest/META-INF/${name}_$(basename "$km")"
    done
    cp -r "$dir/cls/." "$dest/"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 reads neither aapt2's <id name="x"/> shorthand nor android:lStar (API 31).
    find "$dir/res" -name '*.xml' -exec sed -i \
      -e 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' \
      -e 's/ android:lStar="[^"]*"//g' {} +
    resdirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
# Debian's framework-res (API 29) lacks dataExtractionRules (API 31); Robolectric reads the real manifest.
sed 's/ *android:dataExtractionRules="[^"]*"//' src/main/AndroidManifest.xml > $T/aapt/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $T/aapt/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I $FRAMEWORK -F $T/resources.ap_ -J $T/generated-sources/r --extra-packages "$extra"
rm -f $T/generated-sources/r/com/veltabex/app/R.java
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.veltabex.app
PROPS
