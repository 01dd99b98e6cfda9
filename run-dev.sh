#!/usr/bin/env bash
# Builds and starts the program from the repository root with the dev profile, after its
# stand-ins: the print-server stand-in (stubs/papercut, port 9192), GreenMail as the SMTP sink
# (SMTP 3025, IMAP 3143, its HTTP API 8025) and bin/pdfanalyzer linked to the page-counter
# stand-in (stubs/pdfanalyzer). The stand-ins stop when the program does. Arguments go to the
# program, e.g. --server.port=8081.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p bin data
command -v gs > /dev/null || { apt-get update -qq && apt-get install -y -qq ghostscript > /dev/null; }
[ -f bin/greenmail-standalone.jar ] || mvn -B -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:2.0.1 \
    -DoutputDirectory=bin -Dmdep.stripVersion=true
ln -sfn ../stubs/pdfanalyzer bin/pdfanalyzer
mvn -B -q -DskipTests package

python3 stubs/papercut/server.py > data/papercut.log 2>&1 &
papercut=$!
java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.imap -Dgreenmail.hostname=127.0.0.1 -Dgreenmail.auth.disabled \
    -Dgreenmail.api.hostname=127.0.0.1 -Dgreenmail.api.port=8025 -jar bin/greenmail-standalone.jar > data/greenmail.log 2>&1 &
greenmail=$!
trap 'kill $papercut $greenmail 2> /dev/null' EXIT

java -Dderby.system.home=data/derby -jar target/barista-1.0.0-SNAPSHOT.jar --spring.profiles.active=dev "$@"
