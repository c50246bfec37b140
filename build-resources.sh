#!/usr/bin/env bash
# The resource step of the Maven build (generate-sources). It unpacks the aars that
# maven-dependency-plugin copied to target/aars and target/test-aars, rewrites their resource XML
# for Debian's aapt, compiles them with src/main/res into target/resources.ap_, writes the aars'
# R classes to target/generated-sources/aapt (the committed kr.ai.autofarm.R and
# androidx.recyclerview.R stay the app's own) and puts the aars' classes into target/classes
# (target/test-aar-classes for the test-only aars).
set -euo pipefail
cd "$(dirname "$0")/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf aar generated-sources/aapt test-aar-classes
mkdir -p aar generated-sources/aapt classes test-aar-classes
resdirs=()
packages=()
for aar in aars/*.aar test-aars/*.aar; do
    dir=aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    case "$aar" in
        test-aars/*) unzip -q -o "$dir/classes.jar" -d test-aar-classes; continue ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d classes
    [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ "$package" = androidx.recyclerview ] || packages+=("$package")
    fi
done

# What this aapt cannot read: resources of API 30 and newer, macros, <id name>, formats on
# redefined android: attrs, percent dimens, forward @id references in layouts and core's lStar.
find aar -path '*/res/*' -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -prune -exec rm -rf {} +
find aar -path '*/res/*' -name '*.xml' -print0 | xargs -0 perl -e '
    my %macro;
    my @files = @ARGV;
    local $/;
    for my $file (@files) {
        open my $in, "<", $file or die "$file: $!";
        my $text = <$in>;
        $macro{$1} = $2 while $text =~ m{<macro name="([^"]+)">([^<]*)</macro>}g;
    }
    for my $file (@files) {
        open my $in, "<", $file or die "$file: $!";
        my $text = <$in>;
        my $before = $text;
        $text =~ s{\s*<macro name="[^"]+">[^<]*</macro>}{}g;
        1 while $text =~ s{\@macro/([\w.]+)}{$macro{$1}}g;
        $text =~ s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        $text =~ s{<attr format="[^"]*" (name="android:\w+")}{<attr $1}g;
        $text =~ s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item name="$1" type="dimen">$2</item>}g;
        $text =~ s{<attr name="android:lStar"\s*/>}{<attr format="float" name="android_lStar"/>}g;
        $text =~ s{"\@id/}{"\@+id/}g if $file =~ m{/res/layout[^/]*/};
        next if $text eq $before;
        open my $out, ">", $file or die "$file: $!";
        print $out $text;
    }
'

aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res \
    "${resdirs[@]}" -I "$FRAMEWORK" -J generated-sources/aapt \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
rm -f generated-sources/aapt/kr/ai/autofarm/R.java generated-sources/aapt/androidx/recyclerview/R.java
