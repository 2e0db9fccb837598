#!/usr/bin/env bash
# Builds the plugin and starts it in a Spigot 1.8.8 server laid out in server/ (git ignores it).
# Arguments go to the server, e.g. ./start.sh --port 25566
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests
mvn -q dependency:copy -Dartifact=com.github.azbh111:spigot-1.8.8:R -DoutputDirectory=server
mkdir -p server/plugins
cp target/GlobalBridge-1.0.jar server/plugins/GlobalBridge.jar
cd server
# No sign-in service is reachable, so players join offline; the server listens on this machine only.
[ -f server.properties ] || printf 'server-ip=127.0.0.1\nonline-mode=false\n' > server.properties
exec java -cp spigot-1.8.8-R.jar org.bukkit.craftbukkit.Main "$@" nogui
