#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs onto the class path and makes R with Debian's aapt.
# Arguments: the build directory (target) and the exclude list. Reads the AAR lists that maven-dependency-plugin wrote there.
set -euo pipefail
target=$1
excludes=${2:-/dev/null}
base=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # aar, classes folder; prints the unpacked folder
  local aar=$1 out=$2 dir
  dir="$target/aars/$(basename "$aar" .aar)"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
    touch "$dir/.done"
  fi
  echo "$dir"
}

# temporary: stage src/main/java without the files that build-excludes.txt names (one path a line, below src/main/java)
rm -rf "$target/java-main" && mkdir -p "$target/java-main"
tar -C "$base/src/main/java" -cf - --exclude-from=<(grep -v '^#' "$excludes" 2>/dev/null || true) . | tar -C "$target/java-main" -xf -

main_aars=$(tr ':' '\n' < "$target/aars-main.txt" | grep -v '^$' || true)
res_args=() packages=()
for aar in $main_aars; do
  dir=$(unpack "$aar" "$target/classes")
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
for aar in $(tr ':' '\n' < "$target/aars-test.txt" | grep -v '^$' || true); do
  grep -qxF "$aar" <<<"$main_aars" || unpack "$aar" "$target/test-classes" >/dev/null
done

extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" "${assets[@]}" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_custom_package=com.soldarel.connect
PROPS
