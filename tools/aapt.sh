#!/usr/bin/env bash
# Build step run by maven-antrun (pom.xml): unpacks the AARs that maven-dependency copied to
# target/aar/{main,test}, puts their classes on the class path and runs aapt once over the app's
# and the AARs' resources, giving R for every package and target/resources.ap_ for Robolectric.
set -e
U=$T/aar/unpacked
rm -rf "$U"
mkdir -p "$U" "$T/classes" "$T/test-aar-classes" "$R_DIR"
res_args=()
pkgs=ru.belvonia.android.library.datepicker
for kind in main test; do
  dest=$T/classes
  [ $kind = test ] && dest=$T/test-aar-classes
  for aar in "$T"/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d=$U/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
    done
    if [ $kind = main ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      # aapt v1 rejects the short form <id name="x"/>.
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
      res_args+=(-S "$d/res")
      pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$FRAMEWORK_RES" -J "$R_DIR" -F "$T/resources.ap_" --extra-packages "$pkgs"
