#!/usr/bin/env bash
# Build steps Maven has no plugin for here: unpack the AARs that copy-dependencies left in
# <target>/aar, compile the manifest and resources with Debian's aapt (R classes and the resource
# apk that Robolectric reads), and build the native stand-in in stubs/ with gcc.
# Usage: build/android.sh <target dir> <framework-res.apk> <java home>
set -euo pipefail
target=$1 framework=$2 jhome=$3
jar="$jhome/bin/jar"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/native"

res_args=() packages=()
for scope in main test; do
  dest=$target/classes
  [ "$scope" = test ] && dest=$target/test-classes
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar/unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && "$jar" xf "$aar")
    for cj in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$cj" ] && (cd "$dest" && "$jar" xf "$cj")
    done
    rm -rf "$dest/META-INF"
    [ "$scope" = main ] || continue
    # every AAR gets its R class: the classes of some read their own
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  done
done

extra=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" "${extra[@]}"

for c in stubs/*/*.c; do
  [ -e "$c" ] || continue
  gcc -shared -fPIC -I"$jhome/include" -I"$jhome/include/linux" -o "$target/native/lib$(basename "$c" .c).so" "$c"
done
