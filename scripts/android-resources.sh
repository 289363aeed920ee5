#!/usr/bin/env bash
# Does for Maven what the Android Gradle plugin would: runs in generate-sources, after the
# dependency plugin has copied the AARs to target/aar/{main,test}.
#  1. target/generated-sources/app: src/main/java less the files scripts/excluded-sources.txt keeps out.
#  2. Unpacks each AAR: its classes.jar into target/classes (target/test-classes for test AARs),
#     its res/ (with the rewrites Debian's aapt v1 needs) for aapt.
#  3. aapt makes R for the app and every library package, and the resource apk Robolectric reads.
#  4. Builds the stand-in for SQLCipher's native library.
#  5. com/android/tools/test_config.properties tells Robolectric where they are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
src="$base/src/main/java"

# 1. Sources in the build
app="$target/generated-sources/app"
rm -rf "$app"; mkdir -p "$app"
mapfile -t excluded < <(grep -v '^\s*#' "$base/scripts/excluded-sources.txt" | grep -v '^\s*$' || true)
(cd "$src" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||') | while read -r f; do
  out=0
  for p in "${excluded[@]}"; do
    # shellcheck disable=SC2053
    if [[ $p == '!'* ]]; then [[ $f == ${p#!} ]] && out=0; else [[ $f == $p ]] && out=1; fi
  done
  [ "$out" = 1 ] && continue
  mkdir -p "$app/$(dirname "$f")"
  cp "$src/$f" "$app/$f"
done

# 2. AARs
unpacked="$target/aar/unpacked"
rm -rf "$unpacked"; mkdir -p "$unpacked" "$target/classes" "$target/test-classes"
res_args=()
packages=()
for kind in main test; do
  [ -d "$target/aar/$kind" ] || continue
  for aar in "$target/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$unpacked/$name"
    unzip -q -o "$aar" -d "$dir"
    out="$target/classes"; [ "$kind" = test ] && out="$target/test-classes"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
    if [ -d "$dir/libs" ]; then
      for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && unzip -q -o "$jar" -d "$out"; done
    fi
    [ "$kind" = test ] && continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
    if [ -d "$dir/res" ]; then
      # aapt v1 knows API 29: API-31 resource folders can't compile there
      rm -rf "$dir"/res/values-v31 "$dir"/res/*-v31
      find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
        -e '/<attr [^>]*name="android:/ s| format="[^"]*"||' \
        -e 's|="@id/|="@+id/|g'
      res_args+=(-S "$dir/res")
    fi
  done
done

# 3. aapt
gen="$target/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f --auto-add-overlay -m \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_"

# 4. The native library stand-in that the app loads (stubs/libs/native)
mkdir -p "$target/native"
gcc -shared -fPIC -o "$target/native/libsqlcipher.so" "$base/stubs/libs/native/sqlcipher.c"

# 5. Robolectric's test config
mkdir -p "$target/test-classes/com/android/tools" "$target/tmp"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.belrivik.myearthlink
EOF
