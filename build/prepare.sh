#!/usr/bin/env bash
# Unpacks the aars that Maven copied, puts their classes on the class path, runs aapt for R and the
# resources apk, and writes Robolectric's test_config.properties. Called by Maven (generate-sources).
set -euo pipefail
T=$1
P=$(cd "$(dirname "$0")/.." && pwd)
U=$T/aar-unpacked
mkdir -p "$U" "$T/classes" "$T/aar-test-classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
pkgs=()
res=()
for f in "$T"/aar/*.aar; do
    n=$(basename "$f" .aar)
    d=$U/$n
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        unzip -qo "$f" -d "$d"
    fi
    case $n in
        androidx.*) dest=$T/aar-test-classes ;;
        *) dest=$T/classes ;;
    esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] || continue
        unzip -qo "$j" -d "$dest" -x "META-INF/*" 2>/dev/null || [ $? -eq 11 ]
    done
    case $n in androidx.*) continue ;; esac
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
    -M "$P/src/main/AndroidManifest.xml" -S "$P/src/main/res" "${res[@]}" -A "$P/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$P/src/main/assets
android_custom_package=com.mirevio.koudt
PROPS
