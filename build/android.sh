#!/usr/bin/env bash
# Android build steps that plain Maven lacks (called by maven-antrun-plugin at generate-sources):
# unpack the AARs onto the class path, make R with aapt, compile the AIDL, and make the stand-in
# server's TLS key. Needs Debian's aapt, aidl, android-framework-res and unzip (see .ci/run).
set -euo pipefail
T=target
mkdir -p $T/classes $T/generated-sources/r $T/generated-sources/aidl

res_dirs=()
packages="tw.com.melmerio.anr"
for aar in $(ls $T/aar/*.aar | sort); do
	dir=${aar%.aar}
	if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
		rm -rf "$dir"
		unzip -q -o "$aar" -d "$dir"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			if [ -f "$jar" ]; then unzip -q -o "$jar" -d $T/classes; fi
		done
	fi
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res_dirs+=(-S "$dir/res")
		pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
		packages="$packages:$pkg"
	fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk \
	-S src/main/res "${res_dirs[@]}" -J $T/generated-sources/r \
	--extra-packages "$packages" -F $T/resources.ap_
# tw.com.melmerio.anr keeps its own Manifest.java (the C2D_MESSAGE permission)
rm -f $T/generated-sources/r/tw/com/melmerio/anr/Manifest.java

for f in $(find src/main/aidl -name '*.aidl' 2>/dev/null); do
	if grep -q '^interface' "$f"; then aidl -Isrc/main/aidl -o$T/generated-sources/aidl "$f"; fi
done

if [ ! -f $T/standin-trust.jks ]; then
	keytool -genkeypair -keystore $T/standin.jks -storepass changeit -keypass changeit -alias standin \
		-keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
		-ext SAN=dns:covers.example,dns:ebook.news.example,dns:ws.example
	keytool -exportcert -keystore $T/standin.jks -storepass changeit -alias standin -file $T/standin.cer
	keytool -importcert -noprompt -keystore $T/standin-trust.jks -storepass changeit -alias standin -file $T/standin.cer
fi
