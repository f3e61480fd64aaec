#!/bin/sh
# Stand-in for the achievements server: serves the stored achievements (achievements/<id>, JSON)
# and their pictures (badges/) from this folder on this machine, 404 for an unknown id.
cd "$(dirname "$0")" && exec python3 -m http.server "${1:-8080}" --bind 127.0.0.1
