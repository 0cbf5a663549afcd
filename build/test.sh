#!/bin/bash
# Builds the app and runs its tests: the shared tests in the default brand, then the KPS and ebell module tests,
# each in its own brand (the brand is a resource chosen at build time).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B clean test
mvn -B test -Dbrand=WG_KPS -DbuildDir=target/kps -Dtest='com.pelvania.MyCCTV.kpsmodule.**' -Dsurefire.failIfNoSpecifiedTests=false
mvn -B test -Dbrand=WG_EBELL -DbuildDir=target/ebell -Dtest='com.pelvania.MyCCTV.ebell.**' -Dsurefire.failIfNoSpecifiedTests=false
