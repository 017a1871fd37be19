#!/bin/sh
# Stand-in for the firmware update server that PhoneService.downloadUpdateSoftware reads from:
# a plain static file server (Python's http.server) over a folder laid out as
# <mode folder>/<car-type folder>/<file>, e.g. ZhengShi/DY150T/ddr3_update_version.txt.
# It listens on 127.0.0.1 only.
# Usage: stubs/update_server.sh <folder> [port, default 8090]
exec python3 -m http.server "${2:-8090}" --bind 127.0.0.1 --directory "${1:-.}"
