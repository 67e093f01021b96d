#!/usr/bin/env bash
# Build step (generate-sources): puts the .aar libraries' classes on the class path,
# makes R.java for the app and for each library that ships resources (one aapt run, so their
# ids agree), packs the binary resources, and writes the file Robolectric reads them from.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=() PKGS=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar)
  mkdir -p $T/aar/$n
  (cd $T/aar/$n && unzip -qo "../../aars/$n.aar" classes.jar AndroidManifest.xml 'res/*' 2>/dev/null || true)
  [ -f $T/aar/$n/classes.jar ] && (cd $T/classes && unzip -qo "../aar/$n/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  if [ -d $T/aar/$n/res ] && [ -n "$(ls $T/aar/$n/res)" ]; then
    # Debian's aapt knows <item type="id">, not the newer <id> tag; its Android 10 framework has
    # no android:lStar, so androidx.core's colour-list attribute of that name is made a local one.
    find $T/aar/$n/res -name '*.xml' -exec sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
    RES+=(-S $T/aar/$n/res)
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$n/AndroidManifest.xml | head -1)")
  fi
done
# Libraries only the tests use (Robolectric's androidx.test): their classes go on the test class path.
for a in $T/test-aars/*.aar; do
  [ -f "$a" ] || continue
  unzip -p "$a" classes.jar > $T/test-aar.jar && (cd $T/test-classes && unzip -qo ../test-aar.jar -x 'META-INF/*' 2>/dev/null || true)
done
rm -f $T/test-aar.jar
# Packages whose R the code names besides the app's own (they get the app's ids).
PKGS+=(cn.bertsir.zbar us.zoom.androidlib androidx.media com.huawei.updatesdk com.baidu.location)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES[@]}" "${ASSETS[@]}" -I $FRAMEWORK --extra-packages "$EXTRA" -F $T/resources.ap_
# The app's Manifest class is the source's (phone/Manifest.java), not the one aapt makes for the
# permission the manifest declares.
rm -f $T/generated-sources/r/com/cyvonia/cam/android/phone/Manifest.java
P=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_merged_resources=$P/src/main/res
android_merged_assets=$P/src/main/assets
android_resource_apk=$P/$T/resources.ap_
EOT
