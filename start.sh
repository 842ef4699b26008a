#!/bin/sh
# Builds the game, starts the score server stand-in in the background and MicroEmulator's window
# on game.jad, whose launcher starts the game (again after its EXIT); the stand-in stops when the
# emulator closes.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package
java -cp target/classes scoreserver.ScoreServer 8787 &
server=$!
trap 'kill $server' EXIT
java -cp "target/lib/*" org.microemu.app.Main game.jad
