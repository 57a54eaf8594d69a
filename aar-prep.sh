#!/usr/bin/env bash
# Run by Maven (exec, generate-sources) after dependency:copy-dependencies put every AAR in target/aars/.
# Needs Debian packages: aapt android-framework-res (+ gcc, unzip).
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/jni $T/ids/values

sargs=() pkgs=()
for aar in $T/aars/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    # aapt v1 fix-ups of AGP-written values: <id name=x/> shorthand, android: attrs re-declared with a format
    find "$d" -path '*/res/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  fi
  # AAR code -> target/classes (so it is on the compile, test and exec classpaths)
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x META-INF/MANIFEST.MF 2>/dev/null || true
  done
  # AAR with resources -> its res/ is an overlay and its package gets an R class
  if [ -s "$d/R.txt" ]; then
    [ -d "$d/res" ] && sargs+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

# aapt v1 can't forward-reference an @id/x that a layout declares later: pre-declare every id used
{ echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_.]+' src/main/res $T/aars/*/res | sed 's/.*id\///' | sort -u |
    sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'; } > $T/ids/values/ids.xml

# R.java for the app + binary resources and assets in app.ap_
APP=pl.weldevo.pianolessonsbach
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${sargs[@]}" \
  -S $T/ids -A src/main/assets -I $FW -J $T/generated-sources/r -F $T/app.ap_

# Library R classes = empty subclasses of the app's R (getstatic resolves fields via the superclass);
# aapt --extra-packages would write a full 2 MB R.java copy per library (51 MB, +20 s of javac).
R=$T/generated-sources/r/${APP//.//}/R.java
sed -i 's/public static final class/public static class/' $R
for p in "${pkgs[@]}"; do
  mkdir -p $T/generated-sources/r/${p//.//}
  { echo "package $p; public final class R {"
    sed -n "s/^ *public static class \([a-z]*\) {.*/  public static final class \1 extends $APP.R.\1 {}/p" $R
    echo "}"; } > $T/generated-sources/r/${p//.//}/R.java
done

# Robolectric "build system API" (binary resources mode reads the .ap_)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=$APP
EOF

# audio engine stand-in: SoundsManager's native methods (System.loadLibrary("pianosounds"))
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o $T/jni/libpianosounds.so stubs/native/pianosounds.c
