#!/bin/bash
# Build step: unpacks the AARs in target/aar, links their resources with the app's by aapt, compiles the R classes.
set -e
cd "$(dirname "$0")"
t=$PWD/target c=$PWD/target/classes
mkdir -p $c $t/r $t/x $t/test-classes/com/android/tools
res=() pk=()
for a in $t/aar/*.aar; do
  d=$t/x/$(basename $a .aar)
  rm -rf $d && unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $c
  [ -d $d/res ] && res+=(-S $d/res) && find $d/res -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
  [ -s $d/R.txt ] && pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
x=${pk[*]:1}
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ -J $t/r -m \
  --custom-package ${pk[0]} --extra-packages ${x// /:}
javac -nowarn -d $c $(find $t/r -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' $PWD/src/main/AndroidManifest.xml $t/resources.ap_ \
  > $t/test-classes/com/android/tools/test_config.properties
