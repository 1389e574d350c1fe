#!/usr/bin/env bash
# Android build step for Maven (run by maven-antrun-plugin in generate-sources):
#  1. unpacks every AAR that Maven copied to target/aar-files/ and puts its classes into target/classes;
#  2. runs Debian's aapt, for each flavour (tour, ride, aws, tulum, mansions, autodownload), on its manifest, its resource
#     overlay (src/flavors/<flavor>/res), src/main/res and each AAR's res/, making R.java (final
#     ids) and the flavour's resource APK under target/flavors/<flavor>/;
#  3. writes the test_config.properties through which Robolectric reads that APK.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$target/classes"
res_args=()
packages=()
for file in "$target"/aar-files/*.aar; do
  name=$(basename "$file" .aar)
  aar="$target/aar/$name"
  stamp="$target/aar/.$name.extracted"
  if [ ! -f "$stamp" ]; then
    rm -rf "$aar"; mkdir -p "$aar"; unzip -qo "$file" -d "$aar"
    if [ "$name" = android-maps-utils ]; then
      # Only PolyUtil and the math helpers it uses; the map types come from stubs/.
      unzip -qo "$aar/classes.jar" 'com/google/maps/android/*.class' -d "$target/classes"
    else
      [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -x 'META-INF/*' -d "$target/classes"
      for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$target/classes"; done
    fi
    touch "$stamp"
  fi
  [ "$name" = android-maps-utils ] && continue
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)")
  fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}:com.zalnenor.smartmansions.android.registration.firebase")
rdir="$target/generated-sources/r"
abs=$(pwd)

# Each flavour: src/main/res under its overlay src/flavors/<flavor>/res (same names, so the same R
# ids), and the main manifest with the flavour's Application and launcher.
for flavor in tour ride aws tulum mansions autodownload; do
  out="$target/flavors/$flavor"
  mkdir -p "$out/config/com/android/tools" "$out/r" "$rdir"
  case "$flavor" in
    ride|aws) sed_manifest='s/"\.SplashActivity"/"\.AuthSplashX"/; s/"\.AuthSplashActivity"/"\.SplashActivity"/; s/"\.AuthSplashX"/"\.AuthSplashActivity"/' ;;
    tulum) sed_manifest='s/"\.app\.TourApplication"/"\.app\.TulumSmartMansionApplication"/' ;;
    *) sed_manifest='' ;;
  esac
  sed -e "$sed_manifest" src/main/AndroidManifest.xml > "$out/AndroidManifest.xml"
  app_res=()
  [ -d "src/flavors/$flavor/res" ] && app_res+=(-S "src/flavors/$flavor/res")
  aapt package -f -m --auto-add-overlay \
    -M "$out/AndroidManifest.xml" "${app_res[@]}" -S src/main/res "${res_args[@]}" "${assets[@]}" \
    -I "$framework" -J "$out/r" --extra-packages "$extra" \
    -F "$out/resources.ap_"
  cat > "$out/config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$abs/$out/AndroidManifest.xml
android_resource_apk=$abs/$out/resources.ap_
android_merged_assets=$abs/src/main/assets
android_custom_package=com.belritix.smartmansions
PROPS
done
# R.java of the tour flavour is compiled; the others hold the same ids.
cp -r "$target/flavors/tour/r/." "$rdir/"
