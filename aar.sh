#!/bin/bash
# Unpack the AARs that Maven copied (target/aar/all; target/aar/main = non-test ones):
# classes.jar + libs/*.jar -> target/classes (test-only AARs -> target/test-classes),
# zip the web app (src/main/www, with cordova.js) into the merged assets as www/www.zip,
# then aapt: R.java for the app and every library with res/, resources apk,
# and Robolectric's com/android/tools/test_config.properties.
# The pre-AndroidX support libraries (Helpshift needs them) give their classes only: their res
# clash with Material's, so aapt sees just their package names.
set -euo pipefail
cd "$(dirname "$0")"; B=$PWD; T=$B/target; M=src/main; PKG=com.torbetia.moneytransferr3app.eu
rm -rf "$T/aar/x" "$T/generated-sources/r" "$T/merged-assets"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/merged-assets/www"
cp -r $M/assets/. "$T/merged-assets/"
# the pages load cordova.js: the Cordova Android platform's own (npm package, same version as the AAR)
rm -rf "$T/www"; cp -r $M/www "$T/www"
[ -f "$T/cordova-android-10.1.1.tgz" ] || (cd "$T" && npm pack cordova-android@10.1.1 --silent >/dev/null)
tar xzf "$T/cordova-android-10.1.1.tgz" -O package/templates/project/assets/www/cordova.js > "$T/www/cordova.js"
jar --create --no-manifest --file "$T/merged-assets/www/www.zip" -C "$T/www" .
S=(-S $M/res); P=()
for f in "$T"/aar/all/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/x/$n; unzip -qo "$f" -d "$d"
  out=$T/test-classes; [ -f "$T/aar/main/$n.aar" ] && out=$T/classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -x 'META-INF/MANIFEST.MF' -d "$out"; done
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    case "$n" in com.android.support.*) ;; *) S+=(-S "$d/res") ;; esac
    P+=("$pkg")
  fi
  [ -d "$d/assets" ] && cp -rn "$d/assets/." "$T/merged-assets/"
done
EXTRA=$(printf '%s\n' "${P[@]}" | sort -u | grep -vx "$PKG" | paste -sd:)
aapt package -f -m --auto-add-overlay "${S[@]}" --extra-packages "$EXTRA" \
  -I /usr/share/android-framework-res/framework-res.apk -M $M/AndroidManifest.xml \
  -A "$T/merged-assets" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/$M/AndroidManifest.xml
android_merged_assets=$T/merged-assets
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
P
