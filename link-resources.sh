#!/usr/bin/env bash
# Called by the build: unzips each AAR (given after the R folder) under target/aar, puts its classes in
# target/classes, and links src/main/res with the libraries' resources through Debian's aapt into R.
set -e
r=$1; shift
out=target/aar; rm -rf $out; mkdir -p $out target/classes $r; res=(); pkgs=()
for a in "$@"; do
  d=$out/$(basename $a .aar); mkdir -p $d
  unzip -qo $a classes.jar 'res/*' AndroidManifest.xml -d $d || true
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d target/classes -x 'META-INF/*'
  [ -d $d/res ] || continue
  # aapt 1 reads neither aapt2's <id name=> nor core's API 31 attribute android:lStar.
  [ -f $d/res/values/values.xml ] && sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/"android:lStar"/"android_lStar" format="float"/g' $d/res/values/values.xml
  res+=(-S $d/res); pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $r -F target/miniradio.ap_ \
  --extra-packages $(IFS=:; echo "${pkgs[*]}")
