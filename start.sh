#!/usr/bin/env bash
# Starts the app with the server stand-in, under Robolectric (the app's host here):
# builds, starts the stand-in (stubs/server) on a free 127.0.0.1 port, points the app's homeurl
# setting at it, launches SplashActivity from the manifest and each activity the app starts next
# (agreement accepted, a seeded staff bound and signed in), printing every screen's texts and
# saving PNGs under target/screens/. The device's zone is GMT+8, the app's (surefire's argLine in
# pom.xml). Extra Maven arguments are passed on (e.g. bash start.sh -o).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q "$@" test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
echo "screens: $(pwd)/target/screens"
