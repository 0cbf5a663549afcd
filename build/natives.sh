#!/bin/bash
# Builds the native stand-ins of stubs/native (one library per folder, lib<folder>.so) for this machine.
# Argument: the build folder.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/native
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for d in stubs/native/*/; do
  if [ -d "$d" ]; then
    gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$T/native/lib$(basename "$d").so" "$d"*.c
  fi
done
