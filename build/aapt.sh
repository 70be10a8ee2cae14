# Unpacks the AARs and makes R (com.calrelia, com.melmeria, com.rendara and each AAR's package)
# and the resource package that Robolectric reads.
set -e
T=${1:-target}; S=""; P="com.melmeria:com.rendara"
for f in $T/aar/*.aar; do
  d=${f%.aar}
  mkdir -p $d && unzip -qo $f -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  [ -d $d/res ] && S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -n1)"
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$P"
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$(cd $T && pwd)/resources.ap_" "$PWD/src/main/AndroidManifest.xml" com.calrelia \
  > $T/test-classes/com/android/tools/test_config.properties
