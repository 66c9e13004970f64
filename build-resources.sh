#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the support library's AARs into target/aar,
# puts their classes on the class path and has aapt make R and target/resources.ap_.
set -e
cd "$(dirname "$0")"
aars=target/aar classes=target/classes gen=target/generated-sources/r
res=() pkgs=com.genusys.commonlib:com.draredex.service
mkdir -p "$classes" "$gen"
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir "$dir" && unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$classes"; fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
done
rm -rf "$classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/resources.ap_ \
  --extra-packages "$pkgs"
