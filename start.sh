#!/bin/sh
# Builds the game, starts the score server stand-in in the background and the game in
# MicroEmulator's window with game.jad; the stand-in stops when the emulator closes.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package
java -cp target/classes scoreserver.ScoreServer 8787 &
server=$!
trap 'kill $server' EXIT
java -cp "target/lib/*:target/classes" org.microemu.app.Main --propertiesjad game.jad qbert
