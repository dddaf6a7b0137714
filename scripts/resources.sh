#!/bin/bash
# Build step (run by Maven in generate-sources): puts the classes of the unpacked Android libraries (AARs) on the class
# paths, makes R.java with Debian's aapt from src/main/res linked with the libraries' resources, and points Robolectric
# at the manifest and the resource package.  Argument: the build directory.
set -e
BUILD=${1:-target}
ROOT=$(cd "$(dirname "$0")/.." && pwd)
AARS="$BUILD/aars"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$BUILD/classes" "$BUILD/generated-sources/r" "$BUILD/test-classes/com/android/tools"

# 1. Each AAR unpacked, and its classes.jar unpacked into the output folder (on the compile and test class paths).
for aar in "$AARS"/*.aar; do
  dir="${aar%.aar}"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    # Debian's aapt reads ids written as <item type="id">, not the newer <id> tag.
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec \
      sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' {} +
    [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$BUILD/classes"
    touch "$dir"
  fi
done

# 2. R.java for the app and for each library with resources, and the linked resource package for Robolectric.
RES_ARGS=(-S "$ROOT/src/main/res")
PKGS=()
for dir in "$AARS"/*/; do
  if [ -d "$dir/res" ]; then
    RES_ARGS+=(-S "$dir/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=()
[ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$ROOT/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$BUILD/generated-sources/r" -F "$BUILD/resources.ap_" \
  --extra-packages "$EXTRA"

cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$BUILD" && pwd)/resources.ap_
android_custom_package=com.cyrevia.rioslite
PROPS
