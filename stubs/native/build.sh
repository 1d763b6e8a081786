#!/bin/sh
# Builds the JNI stand-ins (AVCDecoder, AVCEncoder, AVCEncoder2, adpcm, mp4v2) with gcc into
# <project>/target/native/lib<name>.so. JNI headers come from $JAVA_HOME/include.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$HERE/../.." && pwd)
OUT="$ROOT/target/native"
if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
INC="-I$JAVA_HOME/include -I$JAVA_HOME/include/linux"
CC=${CC:-gcc}
mkdir -p "$OUT"
build() {
    $CC -shared -fPIC -O2 -Wall $INC -o "$OUT/lib$1.so" "$HERE/$2"
}
build AVCDecoder AVCDecoder.c
build AVCEncoder AVCEncoder.c
build AVCEncoder2 AVCEncoder.c
build adpcm adpcm.c
build mp4v2 mp4v2.c
echo "native stand-ins built in $OUT"
