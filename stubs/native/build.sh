#!/usr/bin/env bash
# Builds each stand-in native library of stubs/native with gcc: build.sh JAVA_HOME OUT_DIR
set -e
here=$(cd "$(dirname "$0")" && pwd)
jh=$1; out=$2
mkdir -p "$out"
cc() { gcc -shared -fPIC -I"$jh/include" -I"$jh/include/linux" -o "$out/lib$1.so" "$here/$2"; }
cc fmod fmod.c
cc fmodstudio fmod.c
cc mediaCore mediaCore.c
cc il2cpp il2cpp.c
