#!/usr/bin/env bash
# One command from a clean checkout: ./build.sh [extra mvn args, e.g. -Dmaven.repo.local=/path] builds and
# runs all tests; ./build.sh start [mvn args] builds and starts the app (stubs/.../StartApp.kt) instead.
# Needs: JDK 17, Maven 3.8+, unzip, Debian packages aapt + android-framework-res + iproute2 (installed
# if missing, as root). Resolves everything online, then runs the tests offline inside a private
# network namespace (the app broadcasts UDP discovery on every interface): only lo and a veth pair
# (10.88.0.1/24) exist there.
set -euo pipefail
cd "$(dirname "$0")"
if [ "${1:-}" = start ]; then shift; TEST_ARGS="-Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false"; fi
if ! command -v aapt >/dev/null || ! command -v ip >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res iproute2
fi
tools/deps.sh "$@"                                  # AAR classes -> local repo jars, AARs -> build/aars
MVN=(mvn -B -ntp -Dstyle.color=never "$@")
# online: compile, and fetch the test runner's own providers (no test runs here)
"${MVN[@]}" -q test -Dtest=NoSuchTest -Dsurefire.failIfNoSpecifiedTests=false
exec unshare -n sh -c 'ip link set lo up
  ip link add v0 type veth peer name v1 && ip addr add 10.88.0.1/24 brd + dev v0 && ip link set v0 up && ip link set v1 up
  exec "$@"' sh "${MVN[@]}" -o test ${TEST_ARGS:-}
