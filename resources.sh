#!/usr/bin/env bash
# Compiles src/main/res, the fonts and the compile-scope AARs' res with Debian's aapt (v1) into
# BUILD/res/resources.ap_ and the R classes into BUILD/generated-sources/r, then writes
# Robolectric's BUILD/test-config/com/android/tools/test_config.properties.
# Usage: bash resources.sh BUILD_DIR   (from the repo root)
set -euo pipefail
B=$1; gen=$B/generated-sources/r; ap=$B/res/resources.ap_
# res/font comes from the packages .ci/run installs (Debian fonts-jetbrains-mono, npm @expo-google-fonts/space-grotesk)
jb=/usr/share/fonts/truetype/jetbrains-mono/JetBrainsMono; sg=$(npm root -g)/@expo-google-fonts/space-grotesk
mkdir -p "$B/fonts/font"
for f in "$jb-Regular:jetbrains_mono_regular" "$jb-Bold:jetbrains_mono_bold" "$sg/400Regular/SpaceGrotesk_400Regular:space_grotesk_regular" \
         "$sg/500Medium/SpaceGrotesk_500Medium:space_grotesk_medium" "$sg/700Bold/SpaceGrotesk_700Bold:space_grotesk_bold"; do
  cp "${f%:*}.ttf" "$B/fonts/font/${f#*:}.ttf" || { echo "font missing: install what .ci/run installs" >&2; exit 1; }
done
res=(-S "$B/fonts"); pkgs=()
for a in "$B"/aars/compile/*.aar; do
  d=$B/aar/compile/$(basename "$a" .aar)
  [ -d "$d/res" ] || continue
  if [ ! -f "$d/.fixed" ]; then
    # aapt v1 refuses <id name=.../>, and API 29's framework-res has no android:lStar
    find "$d/res" -name '*.xml' -exec sed -i -E -e 's|<id name="([^"]*)" */>|<item type="id" name="\1"/>|g' \
      -e 's/ +android:lStar="[^"]*"//g' -e '/<attr name="android:lStar"/d' {} +
    touch "$d/.fixed"
  fi
  res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$gen"; mkdir -p "$gen" "$B/res" "$B/assets"
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -J "$gen" -F "$ap"
# src/main/java holds these three R classes (ids pinned by res/values/public.xml)
rm "$gen"/com/melvivia/ka/R.java "$gen"/androidx/lifecycle/runtime/R.java "$gen"/coil/base/R.java
cfg=$B/test-config/com/android/tools; mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<EOT
android_resource_apk=$ap
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$B/assets
android_custom_package=com.melvivia.ka
EOT
