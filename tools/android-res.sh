#!/usr/bin/env bash
# Prepares what Maven alone can't for an Android app (run by exec-maven-plugin in generate-sources):
#  1. explodes every AAR that maven-dependency-plugin copied to target/aar/{main,test},
#  2. puts each AAR's classes.jar (+ libs/*.jar) into target/classes (main AARs) or
#     target/test-classes (test-only AARs), so javac, kotlinc and surefire see them,
#  3. rewrites three aapt2-only idioms in the AAR resources that Debian's aapt (aapt1) rejects,
#  4. runs aapt: app res + all AAR res -> target/android/app.ap_ (for Robolectric) and the app's R,
#  5. writes an R for every main AAR package and compiles all R into target/classes,
#  6. writes com/android/tools/test_config.properties, which points Robolectric at the above.
# Before all that, it lays out target/staged: src/main/java and stubs/ as links, less the files
# that tools/left-out.txt names (the files that don't compile yet); both compilers read that tree.
set -euo pipefail
shopt -s nullglob
T=${1:-target}
APP_RES=src/main/res
MANIFEST=src/main/AndroidManifest.xml
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "android-res.sh: needs aapt, android-framework-res and unzip (apt-get install -y aapt android-framework-res unzip)" >&2; exit 1; }

rm -rf $T/staged && mkdir -p $T/staged
LEFT_OUT=$(sed -e 's/#.*//' -e 's/[[:space:]]*$//' tools/left-out.txt | grep . || true)
for root in src/main/java stubs; do
  [ -d $root ] || continue
  (cd $root && find . -type f \( -name '*.java' -o -name '*.kt' \)) | sed 's#^\./##' | while read -r f; do
    if ! grep -qxF "$root/$f" <<<"$LEFT_OUT"; then
      mkdir -p "$T/staged/$(dirname "$f")" && ln -s "$PWD/$root/$f" "$T/staged/$f"
    fi
  done
done

# Skip when nothing changed since the last run.
STAMP=$T/android/.stamp
if [ -f "$STAMP" ] && [ -f $T/test-classes/com/android/tools/test_config.properties ] && [ -z "$(find $APP_RES $MANIFEST pom.xml "$0" $T/aar -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  echo "android-res.sh: up to date"; exit 0
fi
rm -rf $T/android && mkdir -p $T/android/x $T/android/gen $T/android/assets $T/classes $T/test-classes

S_ARGS=(); PKGS=()
for aar in $T/aar/main/*.aar $T/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  if [[ $aar == $T/aar/test/* ]]; then
    [ -f "$T/aar/main/$name.aar" ] && continue      # already handled as a main AAR
    out=$T/test-classes
  else
    out=$T/classes
  fi
  d=$T/android/x/$name
  mkdir -p "$d"
  # (exit code 11 = some of these names are absent from this AAR: fine)
  unzip -qo "$aar" -d "$d" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml 2>/dev/null || [ $? -eq 11 ]
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt1 rejects: <id name=x/> (aapt2 shorthand); a format on a redeclared android: attr;
    # a forward @id/ reference inside a layout.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    S_ARGS+=(-S "$d/res")
  fi
  if [ "$out" = "$T/classes" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

if [ -d src/main/assets ]; then cp -r src/main/assets/. $T/android/assets/; fi
aapt package -f -m --auto-add-overlay -I $FRAMEWORK \
  -M $MANIFEST -S $APP_RES "${S_ARGS[@]}" -A $T/android/assets \
  -J $T/android/gen -F $T/android/app.ap_

# The AARs' classes read their own R (androidx.appcompat.R$styleable, ...). Rather than have
# aapt copy the whole app R into every AAR package (--extra-packages: 18 copies, +4 s of javac),
# each AAR package gets an R whose inner classes extend the app's: the JVM resolves a static
# field through superclasses, and the ids are the same table anyway.
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $MANIFEST | head -1)
APP_R=$T/android/gen/${APP_PKG//.//}/R.java
sed -i 's/public static final class /public static class /' "$APP_R"
TYPES=$(sed -n 's/^    public static class \([a-z_]*\) {.*/\1/p' "$APP_R")
for p in "${PKGS[@]}"; do
  f=$T/android/gen/${p//.//}/R.java
  mkdir -p "$(dirname "$f")"
  { echo "package $p;"; echo "public final class R {"
    for t in $TYPES; do echo "  public static final class $t extends $APP_PKG.R.$t {}"; done
    echo "}"; } > "$f"
done
javac -nowarn -encoding UTF-8 -d $T/classes $(find $T/android/gen -name R.java)
# Robolectric's binary-resources mode finds the app's compiled resources through this file.
ABS=$(cd "$T" && pwd)
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$(pwd)/$MANIFEST
android_resource_apk=$ABS/android/app.ap_
android_merged_assets=$ABS/android/assets
android_custom_package=$APP_PKG
EOP
touch "$STAMP"
echo "android-res.sh: R for ${#PKGS[@]}+1 packages, $(ls $T/aar/main | wc -l) main AARs"
