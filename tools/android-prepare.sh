#!/usr/bin/env bash
# Build-time Android step, run by exec-maven-plugin in generate-sources, after
# maven-dependency-plugin copied every AAR dependency to target/aar/{main,test}/*.aar
# (its unpack goals fail on AARs: "No such archiver: 'aar'").
#  0. unzips each AAR to target/aar/{main,test}/<name>/;
#  1. puts each AAR's classes.jar (+ libs/*.jar) on the class path by extracting it into
#     target/classes (main AARs) or target/test-classes (test-only AARs); META-INF/services merged;
#  2. runs Debian's aapt over src/main/res + every AAR's res/: R.java for the app package and
#     (--extra-packages) for every library package, plus the binary resource table
#     target/android/resources.ap_;
#  3. writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
# usage: android-prepare.sh <basedir> <build dir> <app package>
set -euo pipefail
base=$1 out=$2 pkg=$3
aars=$out/aar
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

# 0. unzip the AARs
shopt -s nullglob
for scope in main test; do
  for a in "$aars/$scope"/*.aar; do
    d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"
    # exit code 11 = a name not in this AAR (no res/, R.txt or libs/): fine, and its caution is dropped
    unzip -qqo "$a" 'classes.jar' 'libs/*.jar' 'AndroidManifest.xml' 'R.txt' 'res/*' -d "$d" \
      2> >(grep -v '^caution: filename not matched' >&2) || [ $? -eq 11 ]
  done
done
# Debian's aapt is aapt1: it rejects aapt2's <id name="x"/> shorthand
find "$aars" -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +

# Debian's framework-res.apk is Android 10 (API 29): drop references to newer android:attr/*
# (androidx.core's ColorStateListItem uses android:lStar, API 31) or aapt fails to link
aapt dump resources "$framework" | grep -oE 'spec resource 0x[0-9a-f]+ android:attr/[A-Za-z0-9_]+' \
  | sed 's#.*android:attr/##' | sort -u > "$out/aar/framework-attrs.txt"
for x in $(grep -rhoE '(name|parent)="android:[A-Za-z0-9_]+"' "$aars"/*/*/res/values* 2>/dev/null \
           | sed -E 's/.*android:([A-Za-z0-9_]+)"/\1/' | sort -u | comm -23 - "$out/aar/framework-attrs.txt"); do
  echo "android-prepare: dropping android:$x (unknown to API 29 framework-res)"
  find "$aars" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e "s#<attr name=\"android:$x\"[^>]*/>##g" -e "s#<item name=\"android:$x\">[^<]*</item>##g" {} +
done

# 1. AAR classes onto the class path
for scope in main test; do
  dest=$out/classes; [ "$scope" = test ] && dest=$out/test-classes
  stage=$out/aar-classes/$scope
  rm -rf "$stage"; mkdir -p "$stage" "$dest"
  for j in "$aars/$scope"/*/classes.jar "$aars/$scope"/*/libs/*.jar; do
    # exit code 11 = "nothing matched" for an -x pattern: fine
    unzip -qqo "$j" -x 'META-INF/services/*' 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' -d "$stage" >/dev/null 2>&1 || [ $? -eq 11 ]
    for s in $(unzip -Z1 "$j" 'META-INF/services/*' 2>/dev/null | grep -v '/$' || true); do
      mkdir -p "$stage/$(dirname "$s")"; unzip -p "$j" "$s" >> "$stage/$s"; echo >> "$stage/$s"
    done
  done
  cp -r "$stage/." "$dest/"
done

# 2. resources: R.java for app + all library packages, and the resource APK
gen=$out/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen" "$out/android"
res=(-S "$base/src/main/res")
pkgs=()
for d in "$aars"/main/* "$aars"/test/*; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$p" ] && [ "$p" != "$pkg" ] && pkgs+=("$p")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
  -J "$gen" --extra-packages "$extra" -F "$out/android/resources.ap_"

# 3. Robolectric: where the binary resources and the manifest are
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/android/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=$pkg
PROPS
echo "android-prepare: $(find "$aars" -name classes.jar | wc -l) AAR classes.jar, ${#pkgs[@]} library packages, R in $gen"
