#!/bin/bash
# Android build step that Maven has no plugin for, run by the pom in generate-sources:
#  1. unpacks each AAR's classes.jar and libs/*.jar onto the class paths (main AARs into
#     target/classes, test-only AARs into target/test-classes);
#  2. makes the library R classes and the resource apk with Debian's aapt (v1) from the app's
#     res/ and every AAR's res/ (rewritten first where aapt v1 can't read them);
#  3. writes com/android/tools/test_config.properties so that Robolectric loads the app's own
#     manifest and resources;
#  4. packages stubs/update/AndroidManifest.xml into target/stub-update.apk for the stub server.
set -euo pipefail
cd "$(dirname "$0")/.."
BASE=$(pwd)
T="$BASE/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
X="$T/aar-x"
GEN="$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes" "$X"

stamp="$T/aar-x/.done"
if [ ! -f "$stamp" ] || [ -n "$(find "$T/aars" -newer "$stamp" -name '*.aar' 2>/dev/null)" ]; then
  rm -rf "$X"; mkdir -p "$X"
  for aar in "$T"/aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    dest="$T/test-classes"
    [ -f "$T/aars/main/$name.aar" ] && dest="$T/classes"
    d="$X/$name"
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    if [ -d "$d/res" ]; then
      # Debian's framework-res is API 29: folders for later versions name framework values it lacks.
      find "$d/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
      # aapt v1 reads neither the <id name="x"/> shorthand nor attributes newer than its framework.
      find "$d/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
        -e 's#[[:space:]]android:lStar="[^"]*"##g' \
        -e '/<attr name="android:lStar"[[:space:]]*\/>/d' \
        -e '/<item name="android:lStar">/d'
    fi
  done
  touch "$stamp"
fi

# Resource folders and library packages for aapt.
res_args=(-S "$BASE/src/main/res")
packages=()
for d in "$X"/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  "${res_args[@]}" -J "$GEN" --extra-packages "$extra" -F "$T/resources.ap_"

# The app's own R is src/main/java/.../R.java, whose ids res/values/public.xml pins.
rm -f "$GEN/th/co/welvifen/wh55/R.java"
# androidx.core reads the styleable index of the framework attribute dropped above.
core_r="$GEN/androidx/core/R.java"
if [ -f "$core_r" ] && ! grep -q 'ColorStateListItem_android_lStar' "$core_r"; then
  sed -i -E 's#^([[:space:]]*public static (final )?int )ColorStateListItem_lStar( ?= ?[0-9]+;)#&\n\1ColorStateListItem_android_lStar\3#' "$core_r"
fi

# A newer build of the app for the stub server's updater routes (tests only).
aapt package -f -M "$BASE/stubs/update/AndroidManifest.xml" -I "$FRAMEWORK" -F "$T/stub-update.apk"

mkdir -p "$T/test-classes/com/android/tools" "$T/assets"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=th.co.welvifen.wh55
EOF
