#!/bin/bash
# Builds the native stand-ins of stubs/native (one library per folder, lib<folder>.so) for this machine.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/native
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for d in stubs/native/*/; do
  if [ -d "$d" ]; then
    gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "target/native/lib$(basename "$d").so" "$d"*.c
  fi
done
