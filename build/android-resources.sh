#!/bin/sh
# Unpacks the AAR dependencies that Maven copied to target/aar, puts their classes.jar on the class path
# (target/classes, or target/test-classes for the androidx test libraries) and runs aapt over the app's
# resources and the libraries' ones. aapt writes the R classes to target/generated-sources/r and the
# resource package that Robolectric loads to target/resources.ap_. The build folder may be given as $1.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
RES="-S src/main/res"
PACKAGES="com.syrero.polygonmaker:com.syrero.imagepicker"
for aar in $T/aar/*.aar; do
	name=$(basename "$aar" .aar)
	dir=$T/aar/$name
	rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && unzip -qo "../$name.aar")
	case "$name" in
		androidx.*) dest=$T/test-classes ;;
		*) dest=$T/classes ;;
	esac
	[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $dest
	if [ -s "$dir/R.txt" ]; then
		[ -d "$dir/res" ] && RES="$RES -S $dir/res"
		PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
	fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -A src/main/assets \
	--extra-packages "$PACKAGES" -I /usr/share/android-framework-res/framework-res.apk \
	-J $T/generated-sources/r -F $T/resources.ap_
