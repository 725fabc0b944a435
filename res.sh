#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (aars.txt, test-aars.txt in the build folder) into the class
# folders, then lets aapt make R for the app and its libraries and package the resources.
set -euo pipefail
FRAMEWORK=$1
T=$2
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
RES=() PKGS=()
unpack() { # aar, class folder
  local d=$T/aar/$(basename "$1" .aar)
  [ -d "$d" ] || unzip -q -o "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
  if [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
}
MAIN=($(tr : ' ' < $T/aars.txt))
ALL=($(tr : ' ' < $T/test-aars.txt))
for a in "${MAIN[@]}"; do unpack "$a" $T/classes; done
for a in "${ALL[@]}"; do [[ " ${MAIN[*]} " == *" $a "* ]] || unpack "$a" $T/test-classes; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -S src/main/res "${RES[@]}" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J $T/generated-sources/r -F $T/app-res.ap_
