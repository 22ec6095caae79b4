#!/bin/sh
# Android build steps that Maven has no plugin for. maven-antrun-plugin runs this in
# generate-sources, after maven-dependency-plugin copied the AAR files into target/:
#  1. extract every AAR of target/aar-files into target/aar/<groupId.artifactId>/ and put its
#     classes (classes.jar, libs/*.jar) into target/classes, where kotlinc, javac and surefire
#     see them; test-scope AARs (target/test-aar-files) go to target/test-classes;
#  2. run Debian's aapt over the app's res and every AAR's res: R.java for the app package,
#     the merged symbol table (R.txt) and the binary resource APK that Robolectric loads;
#  3. write an R.java for every AAR package from its own R.txt with the merged ids.
# Usage: android-resources.sh <srcMainDir> <buildDir> <framework> <javaHome>
#   <srcMainDir>: holds AndroidManifest.xml and res/ of the app
#   <framework>: framework-res.apk, or an org.robolectric:android-all jar (see below)
# Env: AAPT (default aapt), MAX_RES_VERSION (default 29, the API level of framework-res.apk),
#      JETIFY (AAR names, groupId.artifactId, whose old-support-library references are rewritten
#      to AndroidX by Jetify.java) with JETIFY_CP (class path with ASM and asm-commons).
set -eu
SRC_MAIN=$1
OUT=$2
FRAMEWORK=$3
JAVA_HOME_DIR=$4
AAPT=${AAPT:-aapt}
# Debian's framework-res.apk is API 29: resource dirs for newer APIs (values-v31, ...) name
# framework resources it lacks, so aapt leaves them out (the unversioned defaults are used).
MAX_RES_VERSION=${MAX_RES_VERSION:-29}
JAR="$JAVA_HOME_DIR/bin/jar"
HERE=$(cd "$(dirname "$0")" && pwd)
MANIFEST="$SRC_MAIN/AndroidManifest.xml"

command -v "$AAPT" >/dev/null 2>&1 || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "framework apk not found: $FRAMEWORK (apt-get install android-framework-res)" >&2; exit 1; }
case "$FRAMEWORK" in
  *.jar)
    # an org.robolectric:android-all jar: its AndroidManifest.xml + resources.arsc make a framework
    # APK that aapt can link against (android-all 14 works; 15's resources.arsc is too new for aapt)
    FW_APK="$OUT/framework/$(basename "$FRAMEWORK" .jar).apk"
    if [ ! -f "$FW_APK" ] || [ "$FRAMEWORK" -nt "$FW_APK" ]; then
      rm -rf "$OUT/framework/tmp"; mkdir -p "$OUT/framework/tmp"
      (cd "$OUT/framework/tmp" && "$JAR" xf "$FRAMEWORK" AndroidManifest.xml resources.arsc \
        && "$JAR" cfM0 "$FW_APK" AndroidManifest.xml resources.arsc)
      rm -rf "$OUT/framework/tmp"
    fi
    FRAMEWORK=$FW_APK
    ;;
esac

# normalize_res <resDir>: rewrite aapt2-only value syntax that AARs carry into what aapt (v1)
# reads: <id name="x"/> becomes <item type="id" name="x"/>; a format="..." on a framework
# attribute inside <declare-styleable> (aapt: "already defined") is dropped; a <dimen> holding
# a fraction (30%, aapt: "Fraction types not allowed") becomes <item type="dimen" format="fraction">.
normalize_res() {
  [ -d "$1" ] || return 0
  for f in "$1"/values*/*.xml; do
    [ -f "$f" ] || continue
    sed -i \
      -e 's#<id[[:space:]]\{1,\}\(name="[^"]*"\)[[:space:]]*/>#<item type="id" \1/>#g' \
      -e 's#<attr[[:space:]]\{1,\}format="[^"]*"[[:space:]]\{1,\}\(name="android:[^"]*"\)#<attr \1#g' \
      -e 's#<attr[[:space:]]\{1,\}\(name="android:[^"]*"\)[[:space:]]\{1,\}format="[^"]*"#<attr \1#g' \
      -e 's#<dimen[[:space:]]\{1,\}\(name="[^"]*"\)[[:space:]]*>\([-0-9.]*%p\{0,1\}\)</dimen>#<item \1 type="dimen" format="fraction">\2</item>#g' \
      "$f"
  done
}

# expand_macros <resDir>: aapt (v1) has no <macro> (material 1.8+ has hundreds): replace every
# "@macro/name" in the AAR's res files by the macro's text and drop the <macro> definitions.
expand_macros() {
  [ -d "$1" ] || return 0
  grep -qs '<macro[[:space:]]' "$1"/values*/*.xml || return 0
  script="$1/../macros.sed"
  cat "$1"/values*/*.xml \
    | sed -n 's#^[[:space:]]*<macro[[:space:]]\{1,\}name="\([^"]*\)"[[:space:]]*>\([^<]*\)</macro>.*#\1 \2#p' \
    | while read -r name value; do
        value=$(printf '%s' "$value" | sed 's/[&#\\]/\\&/g')
        printf 's#@macro/%s\\([^A-Za-z0-9_]\\)#%s\\1#g\n' "$name" "$value"
      done > "$script"
  find "$1" -name '*.xml' -exec sed -i -f "$script" -f "$script" {} +
  sed -i '/<macro[[:space:]]/d' "$1"/values*/*.xml
}

# unpack_aar <aar> <dir> <classesDir>: extract one AAR and its classes, only when the AAR changed
unpack_aar() {
  aar=$1; dir=$2; dest=$3
  stamp="$dest/.aar-stamps/$(basename "$aar").stamp"
  if [ -f "$stamp" ] && [ ! "$aar" -nt "$stamp" ] && [ -d "$dir" ]; then
    return 0
  fi
  echo "unpacking $(basename "$aar")"
  rm -rf "$dir"; mkdir -p "$dir" "$dest/.aar-stamps"
  (cd "$dir" && "$JAR" xf "$aar")
  normalize_res "$dir/res"
  expand_macros "$dir/res"
  jetify=false
  for n in ${JETIFY:-}; do [ "$(basename "$aar" .aar)" = "$n" ] && jetify=true; done
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] || continue
    if $jetify; then
      "$JAVA_HOME_DIR/bin/java" -cp "$JETIFY_CP" "$HERE/Jetify.java" "$j" "$j.jetified" && mv "$j.jetified" "$j"
    fi
    (cd "$dest" && "$JAR" xf "$j")
  done
  if $jetify && [ -d "$dir/res" ]; then
    "$JAVA_HOME_DIR/bin/java" -cp "$JETIFY_CP" "$HERE/Jetify.java" --res "$dir/res"
  fi
  rm -f "$dest/META-INF/MANIFEST.MF"
  touch "$stamp"
}

for aar in "$OUT"/aar-files/*.aar; do
  [ -f "$aar" ] && unpack_aar "$aar" "$OUT/aar/$(basename "$aar" .aar)" "$OUT/classes"
done
for aar in "$OUT"/test-aar-files/*.aar; do
  [ -f "$aar" ] && unpack_aar "$aar" "$OUT/test-aar/$(basename "$aar" .aar)" "$OUT/test-classes"
done

manifest_package() {
  sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1
}
APP_PKG=$(manifest_package "$MANIFEST")

# aapt: the first -S wins; later ones are overlays (--auto-add-overlay adds their new names).
# The old support library (com.android.support.*, e.g. under uCrop) goes last, so that AndroidX
# and material win over its same-named styles, layouts and values.
AAR_RES_OLD=""; AAR_RES_NEW=""
for d in "$OUT"/aar/*; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    case "$(basename "$d")" in
      com.android.support.*) AAR_RES_OLD="$AAR_RES_OLD $d/res" ;;
      *) AAR_RES_NEW="$AAR_RES_NEW $d/res" ;;
    esac
  fi
done
RES_ARGS="-S $SRC_MAIN/res"
for r in $AAR_RES_NEW $AAR_RES_OLD; do RES_ARGS="$RES_ARGS -S $r"; done

# assets: the app's own, those of the AARs and those inside plain jars (unpacked by the pom into target/jar-assets)
ASSET_ARGS=""
for d in "$SRC_MAIN/assets" "$OUT"/aar/*/assets "$OUT/jar-assets/assets"; do
  [ -d "$d" ] && [ -n "$(ls -A "$d")" ] && ASSET_ARGS="$ASSET_ARGS -A $d"
done

APK="$OUT/app-resources.ap_"
RDIR="$OUT/generated-sources/r"
# up to date? (nothing in the inputs newer than the APK of the last run)
if [ -f "$APK" ] && [ -f "$OUT/r-txt/R.txt" ] && [ -d "$RDIR" ] && \
   [ -z "$(find "$SRC_MAIN/res" $( [ -d "$SRC_MAIN/assets" ] && echo "$SRC_MAIN/assets") "$MANIFEST" "$OUT/aar" "$HERE" $( [ -d "$OUT/jar-assets" ] && echo "$OUT/jar-assets") -newer "$APK" -print -quit)" ]; then
  echo "android resources up to date"
  exit 0
fi

# aapt (v1) fails on "@id/x" that points forward to an "@+id/x" later in a layout (aapt2 takes
# it): declare every "@+id/" name of the app and the AARs up front in one generated values file.
IDS="$OUT/aapt-ids/res/values"
mkdir -p "$IDS"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$SRC_MAIN/res" "$OUT"/aar/*/res 2>/dev/null \
    | sed 's#@+id/##' | sort -u | sed 's#.*#    <item type="id" name="&"/>#'
  echo '</resources>'
} > "$IDS/ids.xml"
RES_ARGS="$RES_ARGS -S $OUT/aapt-ids/res"

# attrs defined by two AARs (support library and AndroidX): keep the AndroidX definition
if [ -n "$AAR_RES_OLD" ]; then
  python3 "$HERE/dedupe-attrs.py" $AAR_RES_NEW -- $AAR_RES_OLD
fi

rm -rf "$RDIR" "$OUT/r-txt"
mkdir -p "$RDIR" "$OUT/r-txt"
echo "aapt package ... $RES_ARGS"
"$AAPT" package -f -m \
  --auto-add-overlay \
  --max-res-version "$MAX_RES_VERSION" \
  -M "$MANIFEST" \
  $RES_ARGS \
  $ASSET_ARGS \
  -I "$FRAMEWORK" \
  -J "$RDIR" \
  --output-text-symbols "$OUT/r-txt" \
  -F "$APK.tmp"
mv "$APK.tmp" "$APK"

# R classes of the AAR packages: the symbols of each AAR's R.txt, with the merged ids
for d in "$OUT"/aar/*; do
  [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(manifest_package "$d/AndroidManifest.xml")
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] || continue
  echo "$d/R.txt" >> "$OUT/r-txt/$p.list"
done
for list in "$OUT"/r-txt/*.list; do
  [ -f "$list" ] || continue
  p=$(basename "$list" .list)
  dir="$RDIR/$(echo "$p" | tr . /)"
  mkdir -p "$dir"
  awk -v pkg="$p" -f "$HERE/lib-r.awk" "$OUT/r-txt/R.txt" $(cat "$list") > "$dir/R.java"
done
echo "R classes: $(find "$RDIR" -name R.java | wc -l), $(du -sh "$RDIR" | cut -f1)"
