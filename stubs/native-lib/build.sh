#!/bin/sh
# Builds the native-lib STAND-IN (native-lib.c, see its header) as libnative-lib.so into the
# directory given as $1, for the host JVM (x86_64 or aarch64 Linux).
set -e
if [ -z "$1" ]; then
    echo "usage: $0 <output-dir>" >&2
    exit 1
fi
if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
fi
mkdir -p "$1"
gcc -shared -fPIC -O2 -std=c99 -Wall -Wextra \
    -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$1/libnative-lib.so" "$(dirname "$0")/native-lib.c"
