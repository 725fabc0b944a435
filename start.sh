#!/usr/bin/env bash
# Starts the app on this machine: builds it, then runs AppStart (server stand-in + MainActivity
# under Robolectric). Native graphics, and so the PNG, only where Robolectric ships them (x86_64).
cd "$(dirname "$0")"
[ "$(uname -m)" = x86_64 ] && GRAPHICS=-Drobolectric.graphicsMode=NATIVE
exec mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false ${GRAPHICS:-}
