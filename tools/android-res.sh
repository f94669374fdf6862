#!/usr/bin/env bash
# Android part of the Maven build, run by exec-maven-plugin in generate-sources (see pom.xml):
#  0. copies src/main/java, less the files named in not-built.txt, to target/app-src (the build's
#     source folder);
#  1. unpacks every AAR listed in target/aars.txt (dependency:build-classpath, Maven's order, transitive
#     ones included) to target/aar/<name>/, and its classes.jar + libs/*.jar into target/classes,
#     which is on Maven's compile and test class path;
#  2. merges the app's AndroidManifest.xml with the AARs' manifests (Google's manifest merger, whose
#     class path is the 3rd argument) into target/android/AndroidManifest.xml;
#  3. links a copy of src/main/res plus every AAR's res/ with Debian's aapt against the API-29
#     framework-res.apk into target/android/resources.ap_, and writes R.java for the app package and
#     for every library package (one set of ids) into target/generated-sources/r;
#  4. writes target/test-classes/com/android/tools/test_config.properties, which Robolectric reads.
# Usage: android-res.sh <basedir> <build dir> [<manifest-merger class path>]
set -euo pipefail
BASE=$1
TARGET=$2
MERGER_CP=${3:-}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets
AARS=$TARGET/aar
CLASSES=$TARGET/classes
GEN=$TARGET/generated-sources/r
OUT=$TARGET/android

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install aapt android-framework-res" >&2; exit 1; }

# unzip is much faster than the JDK's jar (one JVM start per archive); either will do
if command -v unzip >/dev/null; then extract() { unzip -q -o "$1" -d "$2"; }
else extract() { (cd "$2" && jar xf "$1"); }
fi

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

# Resource XML written for aapt2 that aapt 1 rejects, rewritten in place (on copies only):
#   <id name="x"/>                        -> <item type="id" name="x"/>
#   <attr format=".." name="android:x"/>  -> <attr name="android:x"/>  (framework attrs can't be redefined)
#   <attr name="riv_corner_radius"/>      -> with format="dimension" (roundedimageview declares it nowhere else)
#   "@id/x" in layouts, x declared further down the same file -> "@+id/x" (aapt 1 has no forward refs)
normalize_res() {
  local res=$1
  if compgen -G "$res/values*/*.xml" >/dev/null; then
    sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)"[[:space:]]*></id>#<item type="id" name="\1"/>#g' \
      -e '/<attr [^>]*name="android:/ s# format="[^"]*"##' \
      -e 's#<attr name="riv_corner_radius"/>#<attr format="dimension" name="riv_corner_radius"/>#' \
      "$res"/values*/*.xml
  fi
  if compgen -G "$res/layout*/*.xml" >/dev/null; then
    sed -i -e 's#"@id/#"@+id/#g' "$res"/layout*/*.xml
  fi
}

# --- 0. sources -------------------------------------------------------------------------------
rm -rf "$TARGET/app-src"
mkdir -p "$TARGET/app-src"
(cd "$BASE" && find src/main/java -type f | sort \
   | grep -vxF -f <(sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' not-built.txt) \
   | sed 's#^src/main/java/##' \
   | (cd src/main/java && xargs cp --parents -t "$TARGET/app-src"))

# --- 1. AARs -----------------------------------------------------------------------------------
# another set of AARs than last time: start target/classes afresh (the compilers refill it)
if ! cmp -s "$TARGET/aars.txt" "$AARS/.aars.txt"; then
  rm -rf "$AARS" "$CLASSES"
fi
mkdir -p "$AARS" "$CLASSES"
IFS=: read -r -a aar_files < "$TARGET/aars.txt" || true
aar_dirs=()
for f in "${aar_files[@]}"; do
  [ -n "$f" ] || continue
  group_dir=$(dirname "$(dirname "$(dirname "$f")")")
  dir="$AARS/$(basename "$group_dir").$(basename "$f" .aar)"      # e.g. target/aar/core.core-1.6.0
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    extract "$f" "$dir"
    [ -d "$dir/res" ] && normalize_res "$dir/res"
    touch "$dir/.done"
  fi
  aar_dirs+=("$dir")
done
if [ ! -f "$CLASSES/.aar-classes" ]; then
  for dir in "${aar_dirs[@]}"; do
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && extract "$jar" "$CLASSES"
    done
  done
  rm -rf "$CLASSES/META-INF/MANIFEST.MF" "$CLASSES/module-info.class"
  touch "$CLASSES/.aar-classes"
fi
cp "$TARGET/aars.txt" "$AARS/.aars.txt"

# --- 2. manifest -------------------------------------------------------------------------------
rm -rf "$GEN" "$OUT"
mkdir -p "$GEN" "$OUT"
app_package=$(manifest_package "$APP_MANIFEST")
lib_manifests=()
for dir in "${aar_dirs[@]}"; do
  [ -f "$dir/AndroidManifest.xml" ] && lib_manifests+=("$dir/AndroidManifest.xml")
done
if [ -n "$MERGER_CP" ]; then
  java -cp "$MERGER_CP" com.android.manifmerger.Merger --main "$APP_MANIFEST" \
    --libs "$(IFS=:; echo "${lib_manifests[*]}")" \
    --placeholder "applicationId=$app_package" --remove-tools-declarations \
    --out "$OUT/AndroidManifest.xml"
else
  cp "$APP_MANIFEST" "$OUT/AndroidManifest.xml"
fi

# --- 3. resources and R ------------------------------------------------------------------------
cp -r "$APP_RES" "$OUT/res"
normalize_res "$OUT/res"
res_args=(-S "$OUT/res")              # the first -S wins; the AARs' are overlays (--auto-add-overlay)
asset_args=()
[ -d "$APP_ASSETS" ] && asset_args+=(-A "$APP_ASSETS")
packages=()
for dir in "${aar_dirs[@]}"; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
  if [ -s "$dir/R.txt" ]; then         # the library has or uses resources: its code reads <pkg>.R
    pkg=$(manifest_package "$dir/AndroidManifest.xml")
    [ -n "$pkg" ] && [ "$pkg" != "$app_package" ] && packages+=("$pkg")
  fi
done
# the push SDK's code reads pl.quamerio.push.R, and MainButton reads R under the application id
packages+=(pl.quamerio.push com.pizzahutpl)
extra=$(printf '%s\n' ${packages[@]+"${packages[@]}"} | sort -u | paste -sd: -)

"$AAPT" package -f -m --auto-add-overlay --no-crunch \
  -M "$OUT/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" ${asset_args[@]+"${asset_args[@]}"} \
  ${extra:+--extra-packages "$extra"} \
  -J "$GEN" \
  -F "$OUT/resources.ap_"

# --- 4. Robolectric ----------------------------------------------------------------------------
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$app_package
EOF
echo "android-res: ${#aar_dirs[@]} AARs, $(( ${#res_args[@]} / 2 )) res dirs, R for $app_package + ${#packages[@]} library packages"
