#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here (called by pom.xml in generate-sources):
# unpacks the AARs Maven copied, puts their classes on the class path (target/classes, or
# target/test-classes for test-only ones), runs Debian's aapt over the app's resources and the
# AARs' resources to make R and the resources apk, builds the native stand-ins in stubs/native,
# and writes the test config Robolectric reads.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/native"

unpack() { # aar, class folder
    local d="$T/aar/$(basename "$1" .aar)"
    [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$1" -d "$d"; }
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && (cd "$2" && unzip -qo "$j")
    done
    UNPACKED="$d"
}

res=() pkgs=(com.garlavo.android.v7)
for a in "$T"/aars/main/*.aar; do
    unpack "$a" "$T/classes"
    [ -n "$(ls -A "$UNPACKED/res" 2>/dev/null)" ] && res+=(-S "$UNPACKED/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$UNPACKED/AndroidManifest.xml" | head -1)")
done
for a in "$T"/aars/test/*.aar; do
    [ -f "$T/aars/main/$(basename "$a")" ] || unpack "$a" "$T/test-classes"
done

assets=()
[ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res[@]}" "${assets[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
PROPS

JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for lib in svmobile:vojni_svmobile vome:vojni_vome2_sw_v43 neuplayer:neuplayer; do
    gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" \
        -o "$T/native/lib${lib#*:}.so" "$B/stubs/native/${lib%%:*}.c"
done
# NeuPlayer loads crypto, ssl and curl by name before itself: the machine's own (Debian's)
for lib in crypto ssl curl; do
    ln -sf "$(ldconfig -p | awk -v l="lib$lib.so." '$1 ~ "^"l {print $NF; exit}')" "$T/native/lib$lib.so"
done
