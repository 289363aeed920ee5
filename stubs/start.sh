#!/usr/bin/env bash
# Starts the stand-ins for the servers the app talks to (they can't be had here):
#   * consumer API (REST back end)      https://localhost:8443/   stubs/servers/consumer_api.py
#   * fixed feed hosts on HTTPS 443     appconfig.js, news, weather, stocks   stubs/servers/feeds.py
#   * IMAP 143 (STARTTLS)               Dovecot, own config, accounts from stubs/data/accounts.json
#   * SMTP submission 587 (STARTTLS + AUTH PLAIN/LOGIN)   Postfix, delivering over LMTP to Dovecot
# Installs what is missing (apt-get), the build's own tools too, makes a CA + server certificate,
# a JVM trust store and a hosts file, (re)starts everything. Safe to run again: it first stops
# what a previous run started.
# Everything it writes lives in the run folder (default <repo>/target/stubs, or $STUBS_RUN_DIR),
# except what apt installs, Postfix's own /etc/postfix settings (set with postconf) and Dovecot's
# part, under /var/lib/myearthlink-stubs/<id> (the run folder's "dovecot" links to it).
# Environment: STUBS_RUN_DIR, STUBS_KEEP_MAIL=1 (keep mailboxes instead of re-seeding),
#              STUBS_TOKEN_TTL (consumer token lifetime, s), STUBS_PYTHON.
set -euo pipefail

STUBS_DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
REPO_DIR="$(dirname "$STUBS_DIR")"
RUN_DIR="${STUBS_RUN_DIR:-$REPO_DIR/target/stubs}"
DATA_DIR="$STUBS_DIR/data"
SERVERS="$STUBS_DIR/servers"
LOG="$RUN_DIR/logs"
PIDS="$RUN_DIR/pids"
CERTS="$RUN_DIR/certs"
PY="${STUBS_PYTHON:-$(command -v python3)}"
export PYTHONDONTWRITEBYTECODE=1   # keep stubs/servers free of __pycache__
DOMAIN="$("$PY" -c 'import json,sys; print(json.load(open(sys.argv[1]))["domain"])' "$DATA_DIR/accounts.json")"
FEED_HOSTS="portal.mailportal.example files.newsfeed.example files.mailportal.example files.example api.weather.com custom.factsetdigitalsolutions.com"

say() { echo "[stubs] $*"; }
# A failed start stops what it had started (Dovecot, Postfix), so nothing is left running.
die() { echo "[stubs] ERROR: $*" >&2; "$STUBS_DIR/stop.sh" --quiet || true; exit 1; }
[ "$(id -u)" = 0 ] || die "run as root (ports 443/143/587, apt-get, postfix)"

mkdir -p "$RUN_DIR"
RUN_DIR="$(cd "$RUN_DIR" && pwd)"; LOG="$RUN_DIR/logs"; PIDS="$RUN_DIR/pids"; CERTS="$RUN_DIR/certs"
mkdir -p "$LOG" "$PIDS" "$CERTS"

# ---------------------------------------------------------------- 1. packages (only what is missing)
# aapt, android-framework-res, unzip and gcc are the build's (scripts/android-resources.sh), so that
# the README's mvn commands run after this on a fresh machine.
need=()
for pkg in dovecot-imapd dovecot-lmtpd postfix qrencode openssl curl aapt android-framework-res unzip gcc; do
  dpkg-query -W -f='${Status}' "$pkg" 2>/dev/null | grep -q "install ok installed" || need+=("$pkg")
done
command -v keytool >/dev/null || need+=(default-jre-headless)
if [ "${#need[@]}" -gt 0 ]; then
  say "installing: ${need[*]} (log: $LOG/apt.log)"
  printf '%s\n' "postfix postfix/main_mailer_type select Internet Site" \
                "postfix postfix/mailname string localhost" \
                "postfix postfix/destinations string localhost" | debconf-set-selections
  made_policy=""
  if [ ! -e /usr/sbin/policy-rc.d ]; then   # keep the packages from starting their system services
    printf '#!/bin/sh\nexit 101\n' > /usr/sbin/policy-rc.d && chmod 755 /usr/sbin/policy-rc.d && made_policy=1
  fi
  { apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends "${need[@]}"; } \
    >>"$LOG/apt.log" 2>&1 || { [ -n "$made_policy" ] && rm -f /usr/sbin/policy-rc.d; die "apt-get failed, see $LOG/apt.log"; }
  [ -n "$made_policy" ] && rm -f /usr/sbin/policy-rc.d
fi

# ---------------------------------------------------------------- 2. stop what a previous run started
"$STUBS_DIR/stop.sh" --quiet || true

# ---------------------------------------------------------------- 3. certificates, trust store, hosts file
SAN="DNS:localhost,IP:127.0.0.1"
for h in $FEED_HOSTS; do SAN="$SAN,DNS:$h"; done
if [ ! -s "$CERTS/ca.crt" ] || [ ! -s "$CERTS/ca.key" ] || ! openssl x509 -checkend 2592000 -noout -in "$CERTS/ca.crt" >/dev/null; then
  say "creating stand-in CA"
  openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 3650 -keyout "$CERTS/ca.key" -out "$CERTS/ca.crt" \
    -subj "/O=MyEarthLink stand-ins/CN=MyEarthLink Stub CA" \
    -addext "basicConstraints=critical,CA:TRUE" -addext "keyUsage=critical,keyCertSign,cRLSign" >>"$LOG/openssl.log" 2>&1
  rm -f "$CERTS/server.crt" "$RUN_DIR/truststore.jks"
fi
if [ ! -s "$CERTS/server.crt" ] || [ "$(cat "$CERTS/server.san" 2>/dev/null)" != "$SAN" ] \
   || ! openssl x509 -checkend 86400 -noout -in "$CERTS/server.crt" >/dev/null \
   || ! openssl verify -CAfile "$CERTS/ca.crt" "$CERTS/server.crt" >/dev/null 2>&1; then
  say "creating server certificate for: ${SAN//,/ }"
  printf 'basicConstraints=CA:FALSE\nkeyUsage=critical,digitalSignature,keyEncipherment\nextendedKeyUsage=serverAuth\nsubjectAltName=%s\n' \
    "$SAN" > "$CERTS/server.ext"
  openssl req -newkey rsa:2048 -nodes -sha256 -keyout "$CERTS/server.key" -out "$CERTS/server.csr" \
    -subj "/O=MyEarthLink stand-ins/CN=localhost" >>"$LOG/openssl.log" 2>&1
  openssl x509 -req -sha256 -days 825 -in "$CERTS/server.csr" -CA "$CERTS/ca.crt" -CAkey "$CERTS/ca.key" \
    -CAcreateserial -out "$CERTS/server.crt" -extfile "$CERTS/server.ext" >>"$LOG/openssl.log" 2>&1
  echo "$SAN" > "$CERTS/server.san"
fi
chmod 600 "$CERTS/ca.key" "$CERTS/server.key"
TRUSTSTORE="$RUN_DIR/truststore.jks"
if [ ! -s "$TRUSTSTORE" ] || [ "$CERTS/ca.crt" -nt "$TRUSTSTORE" ]; then
  rm -f "$TRUSTSTORE"
  keytool -importcert -noprompt -alias myearthlink-stub-ca -file "$CERTS/ca.crt" -keystore "$TRUSTSTORE" \
    -storetype JKS -storepass changeit >>"$LOG/keytool.log" 2>&1 || die "keytool failed, see $LOG/keytool.log"
fi
HOSTS_FILE="$RUN_DIR/hosts"
{ echo "# hosts file for the JVM (-Djdk.net.hosts.file): the app's fixed hosts -> the local stand-ins"
  echo "127.0.0.1 localhost $FEED_HOSTS"; } > "$HOSTS_FILE"

# ---------------------------------------------------------------- 4. mail: Dovecot (IMAP 143, LMTP 24, auth for Postfix)
# Dovecot's users (dovecot for auth, mail for the mailboxes) must reach its files whatever the
# modes of the folders above the checkout, so its part (users file, base and state folders, mail)
# lives under /var/lib, one folder per run folder; $RUN_DIR/dovecot links to it.
DOVE_HOME="/var/lib/myearthlink-stubs/$(printf %s "$RUN_DIR" | md5sum | cut -c1-12)"
MAIL_ROOT="$DOVE_HOME/mail"
DOVE="$DOVE_HOME/dovecot"
mkdir -p "$DOVE/run" "$DOVE/state" "$RUN_DIR/postfix" "$RUN_DIR/sms"
chmod 755 /var/lib/myearthlink-stubs "$DOVE_HOME" "$DOVE"
rm -rf "$RUN_DIR/dovecot" && ln -s "$DOVE" "$RUN_DIR/dovecot"
if [ "${STUBS_KEEP_MAIL:-}" != 1 ]; then rm -rf "$MAIL_ROOT"; fi
fresh_mail=""; [ -d "$MAIL_ROOT" ] || fresh_mail=1
mkdir -p "$MAIL_ROOT" && chown mail:mail "$MAIL_ROOT" && chmod 770 "$MAIL_ROOT"
"$PY" "$SERVERS/mailbox.py" write-users "$RUN_DIR" "$DATA_DIR/accounts.json"
cat > "$DOVE/dovecot.conf" <<EOF
# Dovecot for the MyEarthLink stand-ins, generated by stubs/start.sh: replaces the provider's IMAP
# server. Own instance (dovecot -c this file); accounts in $DOVE/users (written from
# stubs/data/accounts.json and kept in step by the consumer-API stand-in).
instance_name = myearthlink-stubs
base_dir = $DOVE/run
state_dir = $DOVE/state
protocols = imap lmtp
listen = 127.0.0.1
log_path = $LOG/dovecot.log
ssl = yes
ssl_cert = <$CERTS/server.crt
ssl_key = <$CERTS/server.key
ssl_min_protocol = TLSv1.2
disable_plaintext_auth = no
auth_mechanisms = plain login
first_valid_uid = 8
mail_uid = mail
mail_gid = mail
mail_location = maildir:$MAIL_ROOT/%d/%n/Maildir
mail_plugins = \$mail_plugins quota
passdb {
  driver = passwd-file
  args = scheme=PLAIN username_format=%Lu $DOVE/users
}
userdb {
  driver = passwd-file
  args = username_format=%Lu $DOVE/users
  default_fields = uid=mail gid=mail home=$MAIL_ROOT/%Ld/%Ln
}
namespace inbox {
  inbox = yes
  separator = .
  prefix =
  mailbox INBOX.Drafts {
    special_use = \\Drafts
  }
  mailbox INBOX.Sent {
    special_use = \\Sent
  }
  mailbox INBOX.Trash {
    special_use = \\Trash
  }
  mailbox "EarthLink Services.spamBlocker.Known spam" {
    special_use = \\Junk
  }
}
service imap-login {
  inet_listener imap {
    address = 127.0.0.1
    port = 143
  }
  inet_listener imaps {
    port = 0
  }
}
service lmtp {
  inet_listener lmtp {
    address = 127.0.0.1
    port = 24
  }
}
service auth {
  inet_listener postfix-sasl {
    address = 127.0.0.1
    port = 12345
  }
}
protocol imap {
  mail_plugins = \$mail_plugins imap_quota
  # The default 10 connections per user and address is too few: the app's pool may hold 9
  # (ImapSessionManager.MAX_IMAP_CONNECTIONS), and the consumer-API stand-in (spam reports, moves)
  # and a test's own client log in as the same user from 127.0.0.1 beside it.
  mail_max_userip_connections = 30
}
protocol lmtp {
  postmaster_address = postmaster@$DOMAIN
}
plugin {
  quota = count:User quota
  quota_vsizes = yes
  quota_rule = *:storage=50M
}
EOF
dovecot -c "$DOVE/dovecot.conf" </dev/null >>"$LOG/dovecot.out" 2>&1 || die "dovecot failed to start, see $LOG/dovecot.log and $LOG/dovecot.out"

# ---------------------------------------------------------------- 5. mail: Postfix (submission 587, delivery over LMTP)
postconf -e \
  "compatibility_level=3.6" \
  "myhostname=localhost.localdomain" "mydomain=localdomain" "myorigin=localhost" \
  "mydestination=localhost, localhost.localdomain" \
  "inet_interfaces=loopback-only" "inet_protocols=ipv4" "mynetworks=127.0.0.0/8" \
  "virtual_mailbox_domains=$DOMAIN" "virtual_mailbox_maps=texthash:$RUN_DIR/postfix/vmailbox" \
  "virtual_transport=lmtp:inet:127.0.0.1:24" \
  "default_transport=error:mail to outside domains is not delivered by the stand-in" \
  "relay_transport=error:mail to outside domains is not delivered by the stand-in" \
  "smtpd_tls_cert_file=$CERTS/server.crt" "smtpd_tls_key_file=$CERTS/server.key" "smtpd_tls_security_level=may" \
  "smtpd_sasl_type=dovecot" "smtpd_sasl_path=inet:127.0.0.1:12345" \
  "smtpd_relay_restrictions=permit_mynetworks, permit_sasl_authenticated, defer_unauth_destination" \
  "maillog_file_prefixes=/var, /dev/stdout, $RUN_DIR" "maillog_file=$LOG/postfix.log"
postconf -M "submission/inet=submission inet n - n - - smtpd"
postconf -P \
  "submission/inet/syslog_name=postfix/submission" \
  "submission/inet/smtpd_tls_security_level=encrypt" \
  "submission/inet/smtpd_tls_auth_only=yes" \
  "submission/inet/smtpd_sasl_auth_enable=yes" \
  "submission/inet/smtpd_sasl_security_options=noanonymous" \
  "submission/inet/smtpd_client_restrictions=permit_sasl_authenticated,reject" \
  "submission/inet/smtpd_relay_restrictions=permit_sasl_authenticated,reject"
postconf -F '*/*/chroot = n'
[ -f /etc/aliases.db ] || newaliases >>"$LOG/postfix.out" 2>&1 || true
touch "$PIDS/postfix.started"   # before the start, so that stop.sh also stops a Postfix that failed half-way
postfix start </dev/null >>"$LOG/postfix.out" 2>&1 || die "postfix failed to start, see $LOG/postfix.log and $LOG/postfix.out"

wait_port() {  # port seconds
  local i
  for ((i = 0; i < $2 * 10; i++)); do
    (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null && return 0
    sleep 0.1
  done
  return 1
}
wait_port 143 20 || die "IMAP port 143 did not open, see $LOG/dovecot.log"
wait_port 587 20 || die "submission port 587 did not open, see $LOG/postfix.log"

if [ -n "$fresh_mail" ]; then
  "$PY" "$SERVERS/mailbox.py" seed "$RUN_DIR" "$DATA_DIR/accounts.json" "$DATA_DIR/mail" >>"$LOG/seed.log" 2>&1 \
    || { tail -n 20 "$LOG/seed.log" >&2; die "seeding the mailboxes failed, see $LOG/seed.log"; }
fi

# ---------------------------------------------------------------- 6. HTTPS stand-in (8443 consumer API, 443 feeds)
setsid "$PY" "$SERVERS/stubserver.py" --run-dir "$RUN_DIR" --data-dir "$DATA_DIR" \
  </dev/null >>"$LOG/stubserver.log" 2>&1 &
echo $! > "$PIDS/stubserver.pid"
ok=""
for ((i = 0; i < 100; i++)); do
  if curl -fsS --cacert "$CERTS/ca.crt" https://localhost:8443/__admin/health >/dev/null 2>&1; then ok=1; break; fi
  kill -0 "$(cat "$PIDS/stubserver.pid")" 2>/dev/null || break
  sleep 0.1
done
[ -n "$ok" ] || die "HTTPS stand-in did not come up, see $LOG/stubserver.log"

cat <<EOF
[stubs] running. Run folder: $RUN_DIR (logs in $LOG)
[stubs]   consumer API   https://localhost:8443/   (set EnvironmentUtils.consumerApiUrl() to this, with the trailing slash)
[stubs]   feed hosts     https://<host>:443/ for: $FEED_HOSTS
[stubs]   IMAP           localhost:143 (STARTTLS)     SMTP submission localhost:587 (STARTTLS, AUTH PLAIN/LOGIN)
[stubs]   SMS codes      $RUN_DIR/sms/<email>.txt (also <phone>.txt, outbox.log)
[stubs]   CA (PEM)       $CERTS/ca.crt
[stubs]   trust store    $TRUSTSTORE (password changeit)
[stubs]   hosts file     $HOSTS_FILE
[stubs]   JVM flags      -Djdk.net.hosts.file=$HOSTS_FILE -Djavax.net.ssl.trustStore=$TRUSTSTORE -Djavax.net.ssl.trustStorePassword=changeit
[stubs] stop with: $STUBS_DIR/stop.sh
EOF
