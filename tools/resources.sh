#!/usr/bin/env bash
# Runs in generate-sources: unpacks the AARs that maven-dependency-plugin copied, puts their
# classes on the class path (test-only AARs on the test class path) and links src/main/res with
# the libraries' res through Debian's aapt into target/resources.ap_, writing the libraries' R.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=()
pkgs=()
for f in $t/all-aars/*.aar; do
  n=$(basename "$f" .aar)
  d=$t/aar/$n
  unzip -qo "$f" -d "$d"
  out=$t/test-classes
  [ -f "$t/aars/$n.aar" ] && out=$t/classes
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  [ "$out" = $t/classes ] || continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
    # These two packages' R.java are committed in src/main/java.
    case $p in androidx.cardview|androidx.navigation.common) ;; *) pkgs+=("$p") ;; esac
  fi
done
extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay --custom-package "${pkgs[0]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
