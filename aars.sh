#!/bin/sh -e
# Maven resolves no AAR: fetch them flat, unpack their classes into target/classes, then let aapt make
# every R class and the resource apk that Robolectric loads.
c=1.11.4 l=2.9.4
A="androidx.compose.runtime:runtime-android,runtime-annotation-android,runtime-saveable-android,runtime-retain-android:$c
androidx.compose.ui:ui-android,ui-geometry-android,ui-graphics-android,ui-text-android,ui-unit-android,ui-util-android,ui-test-android,ui-test-junit4-android:$c
androidx.compose.foundation:foundation-android,foundation-layout-android:$c androidx.compose.animation:animation-android,animation-core-android:$c
androidx.compose.material:material-ripple-android:$c androidx.compose.material:material-icons-core-android,material-icons-extended-android:1.7.8
androidx.compose.material3:material3-android:1.4.0 androidx.activity:activity,activity-compose:1.10.1 androidx.core:core,core-ktx:1.16.0
androidx.core:core-viewtree:1.0.0 androidx.savedstate:savedstate-android,savedstate-compose-android:1.3.2
androidx.lifecycle:lifecycle-livedata-core,lifecycle-process,lifecycle-runtime-android,lifecycle-runtime-compose-android,lifecycle-viewmodel-android,lifecycle-viewmodel-savedstate-android:$l
androidx.media3:media3-common,media3-container,media3-database,media3-datasource,media3-decoder,media3-exoplayer,media3-extractor:1.9.2
androidx.annotation:annotation-experimental:1.4.1 androidx.arch.core:core-runtime:2.2.0 androidx.autofill:autofill:1.0.0
androidx.customview:customview-poolingcontainer:1.0.0 androidx.emoji2:emoji2:1.4.0 androidx.exifinterface:exifinterface:1.3.6
androidx.graphics:graphics-path:1.0.1 androidx.interpolator:interpolator:1.0.0 androidx.profileinstaller:profileinstaller:1.4.0
androidx.startup:startup-runtime:1.1.1 androidx.tracing:tracing:1.2.0 androidx.versionedparcelable:versionedparcelable:1.1.1
androidx.window:window:1.5.0 androidx.test:core,runner:1.7.0 androidx.test:monitor:1.8.0 androidx.test.ext:junit:1.3.0
androidx.test.espresso:espresso-core,espresso-idling-resource:3.7.0 androidx.test.services:storage:1.6.0"
mkdir -p target && cd target
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>aars</artifactId><version>1</version><dependencies>'
for l in $A; do g=${l%%:*} v=${l##*:} r=${l#*:}; for a in $(echo ${r%:*} | tr , ' '); do
  echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
done; done; echo '</dependencies></project>'; } > aars.xml
mvn -B -q -f aars.xml org.apache.maven.plugins:maven-dependency-plugin:3.9.0:copy-dependencies -DoutputDirectory=aar
S= P=; mkdir -p r
for f in aar/*.aar; do
  d=x/$(basename $f .aar); rm -rf $d; mkdir -p $d classes; unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d classes; done
  [ ! -d $d/res ] || { S="$S -S $d/res"; find $d/res -path '*values*' -name '*.xml' | xargs -r sed -i -e 's/<id name="\([^"]*\)"\/>/<item name="\1" type="id"\/>/g' -e '/"android:lStar"/d'; }
  [ ! -s $d/R.txt ] || P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -J r -F resources.ap_
javac -nowarn -d classes $(find r -name R.java)
