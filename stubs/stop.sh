#!/usr/bin/env bash
# Stops the stand-ins started by stubs/start.sh (HTTPS stand-in, Dovecot, Postfix), by their pid
# files in the run folder (default <repo>/target/stubs, or $STUBS_RUN_DIR). Only processes whose
# pid file it finds, and whose command line matches, are stopped. --quiet: print nothing if idle.
set -uo pipefail

STUBS_DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
REPO_DIR="$(dirname "$STUBS_DIR")"
RUN_DIR="${STUBS_RUN_DIR:-$REPO_DIR/target/stubs}"
QUIET=""; [ "${1:-}" = "--quiet" ] && QUIET=1
say() { [ -n "$QUIET" ] || echo "[stubs] $*"; }

# alive PID: running and not a zombie waiting to be reaped
alive() { kill -0 "$1" 2>/dev/null && [ "$(awk '{print $3}' "/proc/$1/stat" 2>/dev/null)" != Z ]; }

# stop_pid NAME PIDFILE CMDLINE-PATTERN
stop_pid() {
  local name=$1 file=$2 pattern=$3 pid i
  [ -s "$file" ] || return 0
  pid="$(cat "$file")"
  if [ -n "$pid" ] && alive "$pid" && tr '\0' ' ' < "/proc/$pid/cmdline" | grep -q -- "$pattern"; then
    kill -TERM "$pid" 2>/dev/null
    for ((i = 0; i < 50; i++)); do alive "$pid" || break; sleep 0.1; done
    alive "$pid" && kill -KILL "$pid" 2>/dev/null
    echo "[stubs] stopped $name (pid $pid)"
  fi
  rm -f "$file"
}

[ -d "$RUN_DIR" ] || { say "nothing to stop ($RUN_DIR does not exist)"; exit 0; }

stop_pid "HTTPS stand-in" "$RUN_DIR/pids/stubserver.pid" "stubserver.py"
stop_pid "dovecot" "$RUN_DIR/dovecot/run/master.pid" "dovecot"

if [ -e "$RUN_DIR/pids/postfix.started" ]; then
  qdir="$(postconf -h queue_directory 2>/dev/null || echo /var/spool/postfix)"
  if [ -s "$qdir/pid/master.pid" ]; then
    pid="$(tr -d ' ' < "$qdir/pid/master.pid")"
    if alive "$pid"; then
      postfix stop >/dev/null 2>&1 || kill -TERM "$pid" 2>/dev/null
      for ((i = 0; i < 50; i++)); do alive "$pid" || break; sleep 0.1; done
      echo "[stubs] stopped postfix (pid $pid)"
    fi
  fi
  rm -f "$RUN_DIR/pids/postfix.started"
fi
exit 0
