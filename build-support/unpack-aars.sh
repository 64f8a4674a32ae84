#!/usr/bin/env bash
# Unpacks every AAR that copy-dependencies put in <module>/target/aars: its classes and libs/*.jar into
# target/classes (this module's jar), its res/ and manifest into target/aar/<artifact>/ for aapt.
set -euo pipefail
cd "$1/target"
rm -rf aar && mkdir -p aar classes
for file in aars/*/*.aar; do
  dir=aar/$(basename "$file" .aar)
  mkdir -p "$dir"
  unzip -qo "$file" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d classes -x 'META-INF/MANIFEST.MF' >/dev/null 2>&1 || [ $? -eq 11 ]; fi
  done
done
