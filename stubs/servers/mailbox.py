#!/usr/bin/env python3
"""Mail-side helpers for the stand-ins: talks to the local Dovecot (IMAP 143 + STARTTLS) as the user.

Replaces the provider's mail back office: the parts of the consumer API that act on a user's
mailbox (spam / not-spam moves, usage quota) are done here over real IMAP as that user, and
the Dovecot passwd-file and Postfix recipient map are (re)written from the account store.

Command-line use (from stubs/start.sh):
    mailbox.py write-users  RUN_DIR ACCOUNTS_JSON         # dovecot users file + postfix vmailbox map
    mailbox.py seed         RUN_DIR ACCOUNTS_JSON MAIL_DIR  # fill each seed mailbox from MAIL_DIR/manifest.json
"""
import email.utils
import imaplib
import json
import os
import re
import ssl
import subprocess
import sys
import time

IMAP_HOST = "127.0.0.1"
IMAP_PORT = 143

# Real IMAP paths the app's FolderManager maps its special folders to (delimiter ".").
SPAM_FOLDER = "EarthLink Services.spamBlocker.Known spam"
SPAM_FOLDERS = (SPAM_FOLDER,
                "EarthLink Services.spamBlocker.Suspect Email",
                "EarthLink Services.spamBlocker.Blocked Email",
                "EarthLink Services.Sent Spam")
INBOX = "INBOX"


def quote(name):
    return '"' + name.replace("\\", "\\\\").replace('"', '\\"') + '"'


class MailError(Exception):
    pass


class Imap:
    """Context manager: an authenticated IMAP session (STARTTLS, certificate checked against the CA)."""

    def __init__(self, run_dir, user, password):
        self.ca = os.path.join(run_dir, "certs", "ca.crt")
        self.user = user
        self.password = password
        self.m = None

    def __enter__(self):
        try:
            self.m = imaplib.IMAP4(IMAP_HOST, IMAP_PORT, timeout=20)
            self.m.starttls(ssl_context=ssl.create_default_context(cafile=self.ca))
            self.m.login(self.user, self.password)
        except (OSError, imaplib.IMAP4.error) as e:
            raise MailError("IMAP login for %s failed: %s" % (self.user, e))
        return self.m

    def __exit__(self, *exc):
        try:
            self.m.logout()
        except Exception:
            pass


def quota_kb(run_dir, user, password):
    """(used_kb, limit_kb) from Dovecot's quota plugin (GETQUOTAROOT INBOX)."""
    with Imap(run_dir, user, password) as m:
        typ, data = m.getquotaroot(INBOX)
        if typ != "OK":
            raise MailError("GETQUOTAROOT failed: %r" % data)
        for block in data:
            for line in block if isinstance(block, list) else [block]:
                s = line.decode() if isinstance(line, bytes) else str(line)
                mm = re.search(r"STORAGE (\d+) (\d+)", s)
                if mm:
                    return int(mm.group(1)), int(mm.group(2))
    raise MailError("no STORAGE quota reported")


def move_messages(run_dir, user, password, source, dest, ids, by_uid=True):
    """Moves messages (UIDs, or Message-ID header values when by_uid is False) from source to dest.
    Returns the number moved."""
    moved = 0
    with Imap(run_dir, user, password) as m:
        typ, _ = m.select(quote(source))
        if typ != "OK":
            raise MailError("no such folder: %s" % source)
        m.create(quote(dest))
        uids = []
        if by_uid:
            uids = [str(int(i)) for i in ids if str(i).strip().isdigit()]
        else:
            for mid in ids:
                typ, data = m.uid("SEARCH", None, "HEADER", "Message-ID", quote(str(mid)))
                if typ == "OK" and data and data[0]:
                    uids += data[0].decode().split()
        if uids:
            # only count UIDs that exist in the folder
            typ, data = m.uid("SEARCH", None, "UID", ",".join(uids))
            present = data[0].decode().split() if typ == "OK" and data and data[0] else []
            if present:
                typ, data = m.uid("MOVE", ",".join(present), quote(dest))
                if typ != "OK":
                    raise MailError("MOVE failed: %r" % data)
                moved = len(present)
    return moved


def reload_dovecot(run_dir):
    """Makes Dovecot read the passwd-file now: its own change check runs at most once a second and
    compares only mtime (seconds) and size, so a rewrite can otherwise stay unseen."""
    conf = os.path.join(run_dir, "dovecot", "dovecot.conf")
    if os.path.exists(os.path.join(run_dir, "dovecot", "run", "master.pid")):
        try:
            subprocess.run(["doveadm", "-c", conf, "reload"], capture_output=True, timeout=10)
        except Exception:
            pass


def kick(run_dir, user):
    """Ends the user's open IMAP sessions (after a password change or deactivation). Best effort."""
    conf = os.path.join(run_dir, "dovecot", "dovecot.conf")
    try:
        subprocess.run(["doveadm", "-c", conf, "kick", user], capture_output=True, timeout=10)
    except Exception:
        pass


# ---------------------------------------------------------------- users file / recipient map

def write_users(run_dir, accounts):
    """accounts: iterable of dicts with email, password, quotaMB. Atomic rewrite; dovecot re-reads
    a passwd-file when it changes."""
    ddir = os.path.join(run_dir, "dovecot")
    os.makedirs(ddir, exist_ok=True)
    lines = []
    for a in accounts:
        pw = a["password"]
        if ":" in pw or "\n" in pw:
            continue
        lines.append("%s:{PLAIN}%s::::::userdb_quota_rule=*:storage=%dM\n"
                     % (a["email"], pw, int(a.get("quotaMB") or 50)))
    path = os.path.join(ddir, "users")
    tmp = path + ".tmp"
    with open(tmp, "w") as f:
        f.writelines(lines)
    try:
        import grp
        os.chown(tmp, 0, grp.getgrnam("dovecot").gr_gid)
    except (KeyError, PermissionError):
        pass
    os.chmod(tmp, 0o640)
    os.replace(tmp, path)


def write_vmailbox(run_dir, accounts):
    pdir = os.path.join(run_dir, "postfix")
    os.makedirs(pdir, exist_ok=True)
    with open(os.path.join(pdir, "vmailbox"), "w") as f:
        for a in accounts:
            f.write("%s OK\n" % a["email"])


def seed_accounts(accounts_json):
    with open(accounts_json) as f:
        data = json.load(f)
    return [a for a in data["accounts"] if a.get("mailbox")]


# ---------------------------------------------------------------- seeding

def render(template, acct, now):
    def date_sub(mm):
        hours = float(mm.group(1))
        return email.utils.formatdate(now - hours * 3600, localtime=False)
    text = template.replace("{{EMAIL}}", acct["email"])
    text = text.replace("{{NAME}}", "%s %s" % (acct.get("firstName", ""), acct.get("lastName", "")))
    text = re.sub(r"\{\{DATE:-?([0-9.]+)h\}\}", date_sub, text)
    text = text.replace("{{MSGID}}", "%d.%s" % (int(now), acct["email"].replace("@", ".")))
    return text


def seed_mailbox(run_dir, acct, mail_dir, again=False):
    """again: a retry after a failed attempt, whose messages are removed first (no duplicates)."""
    with open(os.path.join(mail_dir, "manifest.json")) as f:
        manifest = json.load(f)
    now = time.time()
    with Imap(run_dir, acct["email"], acct["password"]) as m:
        for folder in manifest["folders"]:
            if folder != INBOX:
                m.create(quote(folder))
            m.subscribe(quote(folder))
            if again and int(m.select(quote(folder))[1][0] or 0) > 0:
                m.store("1:*", "+FLAGS.SILENT", "(\\Deleted)")
                m.expunge()
        for i, msg in enumerate(manifest["messages"]):
            with open(os.path.join(mail_dir, msg["file"]), encoding="utf-8") as f:
                raw = render(f.read(), acct, now).replace("{{N}}", str(i))
            raw = raw.replace("\r\n", "\n").replace("\n", "\r\n").encode("utf-8")
            when = now - float(msg.get("hoursAgo", 1)) * 3600
            typ, data = m.append(quote(msg["folder"]), msg.get("flags", ""),
                                 imaplib.Time2Internaldate(when), raw)
            if typ != "OK":
                raise MailError("APPEND to %s failed: %r" % (msg["folder"], data))


def main(argv):
    if len(argv) >= 3 and argv[0] == "write-users":
        run_dir, accounts_json = argv[1], argv[2]
        accts = seed_accounts(accounts_json)
        write_users(run_dir, accts)
        write_vmailbox(run_dir, accts)
        return 0
    if len(argv) >= 4 and argv[0] == "seed":
        run_dir, accounts_json, mail_dir = argv[1], argv[2], argv[3]
        for a in seed_accounts(accounts_json):
            for attempt in range(20):
                # A Dovecot that is still starting may reset the connection or refuse a command.
                try:
                    seed_mailbox(run_dir, a, mail_dir, again=attempt > 0)
                    print("seeded mailbox %s" % a["email"])
                    break
                except (MailError, OSError, imaplib.IMAP4.error) as e:
                    if attempt == 19:
                        print("seeding %s failed: %s" % (a["email"], e), file=sys.stderr)
                        return 1
                    time.sleep(0.5)
        return 0
    print(__doc__, file=sys.stderr)
    return 2


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
