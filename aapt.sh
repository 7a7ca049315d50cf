#!/bin/sh
# Run by maven-antrun-plugin in generate-sources, after copy-dependencies put the AARs in target/aar:
# unpacks each AAR's classes onto target/classes and runs Debian's aapt over the app's res and the AARs' res,
# writing R.java for every package and target/resources.ap_ for Robolectric.
set -e
OUT="$1"; T=target; X=$T/aar/x
rm -rf "$X"; mkdir -p "$X" "$OUT" "$T/classes"
S=""; P=""
for a in $T/aar/*.aar; do
  n=$(basename "$a" .aar); d=$X/$n; mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -qo "$j" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]; }  # 11: no META-INF to leave out
  done
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  # the old android.support.* / android.arch.* res clash with androidx's; their R classes still come from --extra-packages
  case "$pkg" in android.support.*|android.arch.*) ;; *)
    if [ -d "$d/res" ]; then
      # aapt v1 does not know the <id name=".."/> shorthand
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
      S="$S -S $d/res"
    fi ;;
  esac
  [ -n "$pkg" ] && P="$P:$pkg"
done
aapt package -f -m --auto-add-overlay --extra-packages "${P#:}" -J "$OUT" \
  -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
