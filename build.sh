#!/bin/sh
set -e
T=target
[ -d $T/libs ] || xargs -I@ mvn -q dependency:copy -Dartifact=@ -DoutputDirectory=$T/libs <build.lock
mkdir -p $T/aar $T/r
for a in $T/libs/*.aar; do unzip -qo $a -d $T/aar/${a##*/}; unzip -qo $T/aar/${a##*/}/classes.jar -d $T/classes; done
rm -rf $T/aar/*/res/*-v3?
sed -i 's/<id /<item type="id" /;/android:lStar/d' $T/aar/*/res/values/values.xml
aapt package -fm --auto-add-overlay -M src/main/AndroidManifest.xml $(printf -- '-S %s ' $T/aar/*/res) -F $T/app.ap_ -J $T/r \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $(grep -ho 'package="[^"]*' $T/aar/*/*.xml | cut -c10- | paste -sd:)
CP=$T/classes:$(ls $T/libs/*.jar | paste -sd:)
javac -d $T/classes -cp $CP $(find $T/r/androidx src/main/java -name '*.java')
java -cp $CP org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -Xplugin=$(ls $T/libs/kotlin-compose*) -jvm-target 17 -cp $CP -d $T/classes src stubs
java -Drobolectric.usePreinstrumentedJars=false -cp src/test/resources:$CP org.junit.runner.JUnitCore ${@:-com.galtatia.contactos.ContactScreenTest}
