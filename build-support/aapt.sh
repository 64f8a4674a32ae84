#!/usr/bin/env bash
# Makes R, for the app and for every library package (same ids), and the resource apk that
# Robolectric loads, with Debian's aapt: aapt.sh <project root> <unpacked AARs> <output folder>.
set -euo pipefail
root=$1 libs=$2 out=$3
res=() packages=()
for dir in "$libs"/*/; do
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
rm -rf "$out/r" && mkdir -p "$out/r"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$root/src/main/res" "${res[@]}" \
  -A "$root/src/main/assets" \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
  -J "$out/r" -F "$out/resources.apk"
