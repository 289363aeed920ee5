"""Stand-in for the provider's "consumer API" (EnvironmentUtils.consumerApiUrl(), here
https://localhost:8443/).

Replaces the REST back end behind the app's Retrofit interfaces in
src/main/java/com/belrivik/myearthlink/data/network/api/: AuthApi, MultiFactorApi, NetworkApi,
ContactApi, MailSyncApi and BlockSenderFactorApi. Accounts come from stubs/data/accounts.json and
live in memory; every request reads and changes that state (sessions, MFA codes, security
questions, contacts, groups, block lists, passwords). Spam / not-spam moves and the usage quota
are done on the real mail server over IMAP as the user (mailbox.py); a password change or a
deactivated mailbox rewrites Dovecot's passwd-file so mail login follows.
"""
import base64
import copy
import datetime
import json
import logging
import os
import re
import secrets
import subprocess
import threading
import time

import mailbox
import totp
from web import HttpError, Reply, Router, empty, json_reply

log = logging.getLogger("consumer-api")

TOKEN_TTL = int(os.environ.get("STUBS_TOKEN_TTL", "1800"))      # consumer auth token, seconds
REFRESH_TTL = 24 * 3600
MFA_TOKEN_TTL = 600
SMS_DEFAULT_TTL = 300
MAX_PASSWORD_FAILURES = 5
MAX_CODE_FAILURES = 5

STR_FIELDS = ("firstName", "formattedName", "prefix", "suffix", "lastName", "middleName", "nickname")
LIST_FIELDS = ("photos", "urls", "organizations", "telephones", "addresses", "families", "spouses",
               "instantMessengers", "birthdays", "anniversaries", "emails", "notes", "titles")

MAIL_PREFS_DEFAULT = {
    "displayNews": 1, "displayMessages": 25, "isShowMeAsSender": True, "isNewAddressBook": True,
    "isUseHtmlEditor": True, "fontSize": 2, "fontFamily": "Arial", "fontColor": "#000000",
    "messagePreviewPane": 0, "folderStatus": "", "autoMailCheckInterval": 10,
    "isAllowBlankSubject": False, "isSaveSentTo": True, "isAddToAddressBook": False,
    "replyToAddress": "", "lastCategory": 0, "isConfirmSentMessages": True,
    "isVbWarningDontAsk": False, "isTrashNeverDisabled": False, "messageSortField": "date",
    "respondToRequest": 0, "isAutoSaveDraft": True, "isNotSpamMoveToInbox": True,
    "isNotSpamAddToAb": False, "messageHeaderType": 0, "isUseSecureSession": True,
    "isImgFilter": False, "isFontIsItalic": False, "isFontIsBold": False,
    "isFontIsUnderline": False, "isDisplayPortal": False, "uiFontSize": "medium",
    "isHideProtectionPack": False, "isAddrAutocomplete": True, "isHtmlMessageViewing": True,
    "isIncludeOriginalInReply": True, "isAutoAddSignature": False, "whitelistTimestamp": "",
    "isShowCcBcc": False, "messageSortOrder": "desc",
}

MFU_DEFAULT = {
    "autoResponseCustomMessage": "", "autoResponseDefaultMessage": "I am away from my email.",
    "autoResponseDefaultMessageSkeleton": "", "autoResponseDefaultMessageText": "I am away from my email.",
    "autoResponseDefaultMessageHtml": "<p>I am away from my email.</p>",
    "isAutoResponseDefaultOn": False, "autoResponseEnabled": False, "autoResponseMessage": "",
    "isAntiVirus": True, "isFiltering": False, "isForwarding": False, "isOBSEnabled": False,
    "isPositiveWhiteList": {"enabled": 0, "updated": ""}, "isSentSpamFolder": False,
    "isSpaminator": True, "isVacationing": False, "knownSpamDelivered": False,
    "spamblockerAutoDeleteInterval": 30, "spamblockerLevel": 1,
    "spamReport": {"blockedEnabled": False, "globalEnabled": False, "interval": 7, "whiteEnabled": False},
    "trashAutoDeleteInterval": 30,
}


def now_iso():
    return datetime.datetime.now(datetime.timezone.utc).strftime("%Y-%m-%dT%H:%M:%S.%f")[:-3] + "Z"


def new_id(prefix):
    return "%s-%s" % (prefix, secrets.token_hex(6))


def fail(status, code, message):
    """Error body understood by every repository: absync Response {error:{code,message}} (MFA
    repositories) and {error:{msg}} (network / contacts / mail-sync repositories)."""
    raise HttpError(status, {"error": {"code": code, "message": message, "msg": message}})


def decode_b64_email(value):
    s = re.sub(r"\s+", "", value or "")
    s += "=" * (-len(s) % 4)
    for dec in (base64.b64decode, base64.urlsafe_b64decode):
        try:
            out = dec(s).decode("utf-8").strip().lower()
            if "@" in out:
                return out
        except Exception:
            pass
    fail(400, 400, "Malformed base64 email")


def mask_phone(phone):
    digits = re.sub(r"\D", "", phone or "")
    return ("***-***-" + digits[-4:]) if digits else ""


class Store:
    """All state of the stand-in. One lock guards it."""

    def __init__(self, seed_path, run_dir):
        self.lock = threading.RLock()
        self.seed_path = seed_path
        self.run_dir = run_dir
        self.reset()

    def reset(self):
        with open(self.seed_path) as f:
            seed = json.load(f)
        with self.lock:
            self.domain = seed.get("domain", "example.com")
            self.questions = {int(q["id"]): q["question"] for q in seed["questions"]}
            self.accounts = {}
            created = int(time.time()) - 30 * 86400
            for a in seed["accounts"]:
                acc = copy.deepcopy(a)
                acc["email"] = acc["email"].lower()
                acc.setdefault("hasEarthLinkEmail", True)
                acc.setdefault("cfs3", False)
                acc.setdefault("migrated", False)
                acc.setdefault("locked", False)
                acc.setdefault("pastDue", False)
                acc.setdefault("quotaMB", 50)
                acc.setdefault("phone", None)
                acc.setdefault("phoneVerified", False)
                acc["phoneVerifiedAt"] = now_iso() if acc["phoneVerified"] else None
                acc.setdefault("cqa", [])
                acc.setdefault("authenticatorSecret", None)
                acc["pendingSecret"] = None
                acc["active"] = True
                acc["failures"] = 0
                acc["mailPrefs"] = dict(MAIL_PREFS_DEFAULT, fromName="%s %s" % (acc["firstName"], acc["lastName"]),
                                        lastModifiedDate=now_iso(), **a.get("mailPrefs", {}))
                acc["mfu"] = dict(copy.deepcopy(MFU_DEFAULT), **a.get("mfu", {}))
                acc["block"] = {"list": [x.lower() for x in a.get("blockList", [])], "createDate": created,
                                "modifyDate": created, "declined": 0, "processed": 0, "maxLines": 500}
                contacts, groups = {}, {}
                for g in a.get("groups", []):
                    groups[g["id"]] = {"id": g["id"], "name": g["name"], "contactIds": [],
                                       "createdAt": now_iso(), "updatedAt": now_iso()}
                for c in a.get("contacts", []):
                    c = dict(c)
                    gids = c.pop("groupIds", [])
                    cid = c.get("id") or new_id("c")
                    contacts[cid] = self._new_contact(c, cid)
                    for gid in gids:
                        if gid in groups:
                            groups[gid]["contactIds"].append(cid)
                acc["contacts"], acc["groups"] = contacts, groups
                self.accounts[acc["email"]] = acc
            self.sessions = {}      # authToken -> session
            self.refresh = {}       # refreshToken -> session
            self.mfa_tokens = {}    # temp MFA token -> {email, expires, failures}
            self.sms = {}           # email -> {code, expires, failures, smsId}

    # ------------------------------------------------------------------ helpers

    def _new_contact(self, body, cid):
        ts = now_iso()
        c = {"id": cid, "createdAt": ts, "updatedAt": ts}
        for f in STR_FIELDS:
            c[f] = body.get(f) or ""
        for f in LIST_FIELDS:
            c[f] = []
            for item in body.get(f) or []:
                if isinstance(item, dict) and not item.get("delete"):
                    item = dict(item, id=new_id(f[:3]), delete=False)
                    c[f].append(item)
        return c

    def mailbox_accounts(self):
        return [a for a in self.accounts.values() if a.get("mailbox") and a["active"]]

    def sync_mail_users(self, reload=True):
        mailbox.write_users(self.run_dir, self.mailbox_accounts())
        if reload:
            mailbox.reload_dovecot(self.run_dir)

    def account(self, email):
        acc = self.accounts.get((email or "").strip().lower())
        return acc if acc and acc["active"] else None

    def owner_of(self, acc):
        return self.accounts.get(acc.get("owner", "")) or acc

    def mfa_usable(self, acc):
        return {
            "cqa": len([q for q in acc["cqa"] if q.get("answer")]) >= 3,
            "sms": bool(acc["phone"]) and acc["phoneVerified"],
            "authenticator": bool(acc["authenticatorSecret"]),
        }

    def mfa_required(self, acc):
        m, usable = acc["mfa"], self.mfa_usable(acc)
        return m.get("enabled") and any(m.get(k) and usable[k] for k in ("sms", "cqa", "authenticator"))

    def new_session(self, acc):
        now = int(time.time())
        s = {"email": acc["email"], "token": secrets.token_urlsafe(32), "refresh": secrets.token_urlsafe(32),
             "sessionId": secrets.token_hex(16), "expires": now + TOKEN_TTL,
             "refreshExpires": now + REFRESH_TTL}
        self.sessions[s["token"]] = s
        self.refresh[s["refresh"]] = s
        log.info("session opened for %s (expires in %ss)", acc["email"], TOKEN_TTL)
        return s

    def drop_sessions(self, email, keep=None):
        for tok, s in list(self.sessions.items()):
            if s["email"] == email and tok != keep:
                del self.sessions[tok]
                self.refresh.pop(s["refresh"], None)

    def login_body(self, acc, s):
        owner = self.owner_of(acc)
        m = acc["mfa"]
        usable = self.mfa_usable(acc)
        return {
            # LoginResponse
            "authToken": s["token"], "refreshToken": s["refresh"], "sessionId": s["sessionId"],
            "role": acc.get("role", "pri"), "migrated": acc["migrated"], "cfs3": acc["cfs3"],
            "ownerId": owner["userId"], "accountNumber": int(acc["accountNumber"]), "userId": acc["userId"],
            "tokenExpiration": s["expires"], "hasEarthLinkEmail": acc["hasEarthLinkEmail"], "uuid": acc["uuid"],
            "availableMfaMethods": {"mfaCQAEnabled": bool(m.get("cqa")), "mfaSMSEnabled": bool(m.get("sms")),
                                    "mfaAuthenticatorEnabled": bool(m.get("authenticator"))},
            "alternativeAvailableMethods": {"cqaMethod": usable["cqa"], "smsMethod": usable["sms"],
                                            "authenticatorMethod": usable["authenticator"],
                                            "maskedPhoneNumber": mask_phone(acc["phone"])},
            # VerifyQuesResponseModel extras
            "mailboxId": acc["mailboxId"], "webFarm": "stub", "email": acc["email"], "dialup": False,
            "mobile": True, "webMailAds": False, "bizAcct": False, "xt": "", "peel": False, "legacy": False,
            "legacy2Portal": False, "legacy2MyAccount": False, "legacy2WebMail": False,
            "excludeFromMailboxLimits": False, "mailSendPermitted": True, "toeIn": False,
            "pastDue": acc["pastDue"], "scope": "consumer", "mfaRequired": False,
            "mfaEnabled": bool(m.get("enabled")), "mfaAuthenticatorEnabled": bool(m.get("authenticator")),
            "mfaCQAEnabled": bool(m.get("cqa")), "mfaSMSEnabled": bool(m.get("sms")),
            "weakPassword": False, "passwordChangeRequired": False,
        }

    def settings_body(self, acc):
        m = acc["mfa"]
        digits = re.sub(r"\D", "", acc["phone"] or "")
        return {
            "allowOnboarding": True, "cfs3": acc["cfs3"], "contactEmailIsEOD": False,
            "cqaCount": len([q for q in acc["cqa"] if q.get("answer")]), "isContactEmailSame": True,
            "isEarthLinkEmail": acc["hasEarthLinkEmail"], "isHostingAccount": False,
            "isMobileValid": bool(digits), "isNexteraAccount": False, "isVerizonDSLAccount": False,
            "isWHIAccount": False, "isWHILegacyAccount": False, "isWHIMigrated": False,
            "mfaAuthenticatorConfigured": bool(acc["authenticatorSecret"]),
            "mfaAuthenticatorEnabled": bool(m.get("authenticator")), "mfaCQAEnabled": bool(m.get("cqa")),
            "mfaEmail": acc["email"], "mfaEmailEnabled": False, "mfaEmailVerified": True,
            "mfaEmailVerifiedAt": None, "mfaEnabled": bool(m.get("enabled")),
            "mfaNumberVerified": bool(acc["phoneVerified"]), "mfaNumberVerifiedAt": acc["phoneVerifiedAt"],
            "mfaSMSEnabled": bool(m.get("sms")), "mobileMfaLast4": digits[-4:] if digits else "",
            "passwordIsSet": True, "tcAccepted": True, "verizonDSLForced": False,
        }


# ====================================================================== API

class ConsumerApi:
    def __init__(self, store):
        self.st = store
        self.router = Router()
        r = self.router.add
        r("POST", "/consumer-auth/login", self.login)
        r("DELETE", "/consumer-auth/logout", self.logout)
        r("POST", "/consumer-auth/refresh", self.refresh)
        r("POST", "/consumer-auth/sms", self.send_sms)
        r("POST", "/consumer-auth/sms/verify", self.verify_sms)
        r("GET", "/consumer-auth/cqas", self.question_catalog)
        r("GET", "/consumer-auth/cqas/for/{b64}", self.profile_questions)
        r("GET", "/consumer-auth/setup/{b64}", self.mfa_status)
        r("PUT", "/consumer-auth/mail/settings/for/{b64}", self.mfa_put)
        r("GET", "/consumer-auth/authenticator/{b64}", self.authenticator)
        r("PUT", "/consumer-auth/mailboxes/{b64}/cqas", self.put_questions)
        r("PUT", "/consumer-auth/accounts/{accountId}/cqas/{quesId}", self.put_question)
        r("POST", "/consumer-auth/passwords/change", self.change_password)
        r("GET", "/ma/contact/{acct}/users/{userId}", self.user_info)
        r("GET", "/ma/mailboxes/{acct}", self.mailboxes)
        r("GET", "/ma/mailboxes/{acct}/by-email/{enc}", self.mailbox_by_email)
        r("PUT", "/ma/mailboxes/{acct}/{mailboxId}/deactivate", self.deactivate)
        r("GET", "/ab/{uuid}/contacts", self.contacts)
        r("POST", "/ab/{uuid}/contacts", self.add_contact)
        r("POST", "/ab/{uuid}/contacts/delete", self.delete_contacts)
        r("GET", "/ab/{uuid}/contacts/{cid}", self.contact_details)
        r("PUT", "/ab/{uuid}/contacts/{cid}", self.update_contact)
        r("GET", "/ab/{uuid}/groups", self.groups)
        r("POST", "/ab/{uuid}/groups", self.add_group)
        r("POST", "/ab/{uuid}/groups/delete", self.delete_groups)
        r("PUT", "/ab/{uuid}/groups/{gid}", self.update_group)
        r("GET", "/mail/proxy/mfu/{uuid}/webmailInitialLogin", self.mfu)
        r("GET", "/mail/proxy/mfu/{uuid}/list/BLOCK", self.block_get)
        r("PUT", "/mail/proxy/mfu/{uuid}/list/BLOCK", self.block_put)
        r("GET", "/mail-prefs/{uuid}/preferences", self.mail_prefs)
        r("GET", "/mail/proxy/account/{uuid}/usage-quota", self.quota)
        r("PUT", "/mail/proxy/account/{uuid}/messages/spam", self.report_spam)
        r("PUT", "/mail/proxy/account/{uuid}/messages/notspam", self.report_not_spam)

    def handle(self, req):
        with self.st.lock:
            return self.router.dispatch(req)

    # ------------------------------------------------------------------ auth helpers

    def session(self, req):
        tok = req.bearer()
        s = self.st.sessions.get(tok) if tok else None
        if not s:
            fail(401, 3001, "No session. Try logging in")
        if time.time() > s["expires"]:
            fail(401, 3002, "Session expired")
        acc = self.st.account(s["email"])
        if not acc:
            fail(401, 3001, "Account is not active")
        return s, acc

    def session_or_mfa(self, req, email):
        """For the endpoints used both during MFA sign-in (temp token) and when signed in."""
        tok = req.bearer()
        t = self.st.mfa_tokens.get(tok) if tok else None
        if t and time.time() <= t["expires"]:
            if email and email != t["email"]:
                fail(403, 403, "Token does not belong to this email")
            return self.st.account(t["email"])
        s, acc = self.session(req)
        if email and email != acc["email"]:
            fail(403, 403, "Not allowed for this email")
        return acc

    def same_user(self, req, b64):
        s, acc = self.session(req)
        if decode_b64_email(b64) != acc["email"]:
            fail(403, 403, "Not allowed for this email")
        return s, acc

    def by_uuid(self, req):
        s, acc = self.session(req)
        if req.params["uuid"] != acc["uuid"]:
            fail(403, 403, "Not allowed for this uuid")
        return s, acc

    def check_password(self, email, password):
        acc = self.st.account(email)
        if not acc:
            fail(401, 5001, "Invalid email or password")
        if acc["locked"]:
            fail(423, 423001, "Account locked. Reset your password.")
        if password != acc["password"]:
            acc["failures"] += 1
            if acc["failures"] >= MAX_PASSWORD_FAILURES:
                acc["locked"] = True
                log.info("account %s locked after %d failed passwords", acc["email"], acc["failures"])
                fail(423, 423001, "Account locked. Reset your password.")
            fail(401, 5001, "Invalid email or password")
        acc["failures"] = 0
        return acc

    # ------------------------------------------------------------------ login / session

    def login(self, req):
        if not req.is_form():
            body = req.json({}) or {}
            if body.get("authenticationMethod"):
                return self.login_second_factor(req, body)
        else:
            body = req.form()
        email = (body.get("email") or "").strip().lower()
        acc = self.check_password(email, body.get("password") or "")
        if acc["pastDue"]:
            raise HttpError(317, {"error": {"code": 423123, "message": "Amount due", "msg": "Amount due"},
                                  "amountDue": acc.get("amountDue", "0.00"),
                                  "url": "https://myaccount.provider.example/pay?acct=%s" % acc["accountNumber"]})
        if self.st.mfa_required(acc):
            tok = secrets.token_urlsafe(24)
            self.st.mfa_tokens[tok] = {"email": acc["email"], "expires": time.time() + MFA_TOKEN_TTL, "failures": 0}
            m, usable = acc["mfa"], self.st.mfa_usable(acc)
            log.info("login %s: second factor required (%s)", acc["email"],
                     ",".join(k for k in ("cqa", "sms", "authenticator") if m.get(k)))
            code = 5002 if m.get("cqa") and usable["cqa"] else 5003 if m.get("sms") and usable["sms"] else 5005
            return json_reply(403, {
                "authToken": tok, "mfaRequired": True,
                "availableMfaMethods": {"mfaCQAEnabled": bool(m.get("cqa") and usable["cqa"]),
                                        "mfaSMSEnabled": bool(m.get("sms") and usable["sms"]),
                                        "mfaAuthenticatorEnabled": bool(m.get("authenticator") and usable["authenticator"])},
                "alternativeAvailableMethods": {"cqaMethod": usable["cqa"], "smsMethod": usable["sms"],
                                                "authenticatorMethod": usable["authenticator"],
                                                "maskedPhoneNumber": mask_phone(acc["phone"])},
                "error": {"code": code, "message": "Second factor required", "msg": "Second factor required"}})
        s = self.st.new_session(acc)
        return json_reply(200, self.st.login_body(acc, s))

    def login_second_factor(self, req, body):
        tok = req.bearer()
        t = self.st.mfa_tokens.get(tok) if tok else None
        if not t or time.time() > t["expires"]:
            fail(401, 5001, "Sign-in expired, enter your password again")
        email = (body.get("email") or t["email"]).strip().lower()
        if email != t["email"]:
            fail(401, 5001, "Token does not belong to this email")
        acc = self.check_password(email, body.get("password") or "")
        method = (body.get("authenticationMethod") or "").lower()
        usable = self.st.mfa_usable(acc)
        if method not in usable or not usable[method]:
            fail(422, 5001, "Method %s is not set up for this account" % method)
        ok = False
        if method == "sms":
            pending = self.st.sms.get(email)
            code = str(body.get("authenticationCode") or "").strip()
            if pending and time.time() <= pending["expires"] and code == pending["code"]:
                ok = True
                del self.st.sms[email]
        elif method == "authenticator":
            ok = totp.verify(acc["authenticatorSecret"], str(body.get("authenticationCode") or ""))
        elif method == "cqa":
            try:
                seq = int(str(body.get("sequenceId")).strip())
            except ValueError:
                seq = -1
            want = next((q for q in acc["cqa"] if int(q["sequenceId"]) == seq), None)
            given = " ".join(str(body.get("answer") or "").lower().split())
            ok = bool(want) and given == " ".join(str(want["answer"]).lower().split())
        if not ok:
            t["failures"] += 1
            log.info("second factor %s for %s rejected (%d)", method, email, t["failures"])
            if t["failures"] >= MAX_CODE_FAILURES:
                del self.st.mfa_tokens[tok]
                fail(423, 5001, "Too many attempts, sign in again")
            fail(401, 5001, "The code or answer is not correct")
        del self.st.mfa_tokens[tok]
        s = self.st.new_session(acc)
        log.info("second factor %s accepted for %s", method, email)
        return json_reply(200, self.st.login_body(acc, s))

    def logout(self, req):
        s, acc = self.session(req)
        self.st.sessions.pop(s["token"], None)
        self.st.refresh.pop(s["refresh"], None)
        log.info("logout %s", acc["email"])
        return empty(204)

    def refresh(self, req):
        body = req.json({}) or {}
        s = self.st.refresh.get(body.get("refreshToken") or "")
        if not s or time.time() > s["refreshExpires"] or not self.st.account(s["email"]):
            fail(401, 3001, "Invalid refresh token")
        self.st.sessions.pop(s["token"], None)
        self.st.refresh.pop(s["refresh"], None)
        s["token"], s["refresh"] = secrets.token_urlsafe(32), secrets.token_urlsafe(32)
        s["expires"] = int(time.time()) + TOKEN_TTL
        s["refreshExpires"] = int(time.time()) + REFRESH_TTL
        self.st.sessions[s["token"]] = s
        self.st.refresh[s["refresh"]] = s
        return json_reply(200, {"authToken": s["token"], "refreshToken": s["refresh"], "tokenExpiration": s["expires"]})

    # ------------------------------------------------------------------ SMS

    def send_sms(self, req):
        body = req.json({}) or {}
        email = (body.get("email") or "").strip().lower()
        acc = self.session_or_mfa(req, email or None)
        if not acc["phone"]:
            fail(422, 5001, "No mobile number on file")
        ttl = body.get("expiryINSeconds") or SMS_DEFAULT_TTL
        try:
            ttl = max(30, int(ttl))
        except (TypeError, ValueError):
            ttl = SMS_DEFAULT_TTL
        code = "%06d" % secrets.randbelow(1000000)
        sms_id = new_id("sms")
        self.st.sms[acc["email"]] = {"code": code, "expires": time.time() + ttl, "failures": 0, "smsId": sms_id}
        text = "MyEarthLink: your verification code is %s" % code
        sms_dir = os.path.join(self.st.run_dir, "sms")
        os.makedirs(sms_dir, exist_ok=True)
        for name in (acc["email"], re.sub(r"[^0-9+]", "", acc["phone"])):
            with open(os.path.join(sms_dir, name + ".txt"), "w") as f:
                f.write(code + "\n")
        with open(os.path.join(sms_dir, "outbox.log"), "a") as f:
            f.write("%s to=%s email=%s %s\n" % (now_iso(), acc["phone"], acc["email"], text))
        log.info("SMS to %s (%s): %s", acc["phone"], acc["email"], text)
        return json_reply(200, {"smsId": sms_id})

    def verify_sms(self, req):
        s, acc = self.session(req)
        body = req.json({}) or {}
        email = (body.get("email") or acc["email"]).strip().lower()
        if email != acc["email"]:
            fail(403, 403, "Not allowed for this email")
        pending = self.st.sms.get(email)
        code = str(body.get("code") or "").strip()
        if not pending:
            return json_reply(200, {"message": "No code was sent"})
        if time.time() > pending["expires"]:
            del self.st.sms[email]
            return json_reply(200, {"message": "Code expired"})
        if code != pending["code"]:
            pending["failures"] += 1
            if pending["failures"] >= MAX_CODE_FAILURES:
                del self.st.sms[email]
            return json_reply(200, {"message": "Invalid code"})
        del self.st.sms[email]
        acc["phoneVerified"] = True
        acc["phoneVerifiedAt"] = now_iso()
        log.info("phone %s verified for %s", acc["phone"], email)
        return json_reply(200, {})

    # ------------------------------------------------------------------ security questions

    def question_catalog(self, req):
        s, acc = self.session(req)
        used = {int(q["questionId"]) for q in acc["cqa"]}
        return json_reply(200, {"items": [{"id": qid, "question": text, "status": "active", "isUsed": qid in used}
                                          for qid, text in sorted(self.st.questions.items())]})

    def profile_questions(self, req):
        email = decode_b64_email(req.params["b64"])
        acc = self.session_or_mfa(req, email)
        items = [{"sequenceId": int(q["sequenceId"]), "questionId": int(q["questionId"]),
                  "question": self.st.questions.get(int(q["questionId"]), "")}
                 for q in sorted(acc["cqa"], key=lambda q: int(q["sequenceId"]))]
        return json_reply(200, {"items": items})

    def _valid_answer(self, qid, answer):
        try:
            qid = int(str(qid))
        except ValueError:
            fail(400, 400, "Choose a question for every slot")
        if qid not in self.st.questions:
            fail(400, 400, "Unknown question %s" % qid)
        if len((answer or "").strip()) < 2:
            fail(400, 400, "Answers must have at least 2 characters")
        return qid

    def put_questions(self, req):
        s, acc = self.same_user(req, req.params["b64"])
        items = req.json([]) or []
        if not isinstance(items, list) or len(items) != 3:
            fail(400, 400, "Exactly 3 questions are required")
        new = []
        for i, it in enumerate(items):
            qid = self._valid_answer(it.get("questionId"), it.get("answer"))
            new.append({"sequenceId": int(it.get("sequenceId") or i + 1), "questionId": qid,
                        "answer": it["answer"].strip()})
        if len({q["questionId"] for q in new}) != 3:
            fail(400, 400, "Choose 3 different questions")
        if len({q["answer"].lower() for q in new}) != 3:
            fail(400, 400, "Use a different answer for each question")
        acc["cqa"] = new
        log.info("security questions set for %s", acc["email"])
        return empty(204)

    def put_question(self, req):
        s, acc = self.session(req)
        if req.params["accountId"] != str(acc["accountNumber"]):
            fail(403, 403, "Not allowed for this account")
        body = req.json({}) or {}
        qid = self._valid_answer(req.params["quesId"], body.get("answer"))
        seq = int(body.get("sequenceId") or 0)
        if seq not in (1, 2, 3):
            fail(400, 400, "sequenceId must be 1, 2 or 3")
        cqa = [q for q in acc["cqa"] if int(q["sequenceId"]) != seq]
        if any(int(q["questionId"]) == qid for q in cqa):
            fail(400, 400, "That question is already used")
        cqa.append({"sequenceId": seq, "questionId": qid, "answer": body["answer"].strip()})
        acc["cqa"] = sorted(cqa, key=lambda q: q["sequenceId"])
        return empty(204)

    # ------------------------------------------------------------------ MFA settings / authenticator

    def mfa_status(self, req):
        s, acc = self.same_user(req, req.params["b64"])
        return json_reply(200, self.st.settings_body(acc))

    def mfa_put(self, req):
        s, acc = self.same_user(req, req.params["b64"])
        body = req.json({}) or {}
        usable = self.st.mfa_usable(acc)
        m = dict(acc["mfa"])
        for key, flag in (("sms", "mfaSMSEnabled"), ("cqa", "mfaCQAEnabled"), ("authenticator", "mfaAuthenticatorEnabled")):
            if body.get(flag) is not None:
                if body[flag] and not usable[key]:
                    fail(400, 400, {"sms": "Verify a mobile number first",
                                    "cqa": "Set 3 security questions first",
                                    "authenticator": "Set up the authenticator app first"}[key])
                m[key] = bool(body[flag])
        if body.get("mfaEnabled") is not None:
            m["enabled"] = bool(body["mfaEnabled"])
        else:
            m["enabled"] = any(m.get(k) for k in ("sms", "cqa", "authenticator"))
        acc["mfa"] = m
        log.info("MFA settings for %s: %s", acc["email"], m)
        return json_reply(200, self.st.settings_body(acc))

    def authenticator(self, req):
        s, acc = self.same_user(req, req.params["b64"])
        token = req.query.get("token")
        if token is None:
            if acc["authenticatorSecret"] and acc["mfa"].get("authenticator"):
                return json_reply(200, {"message": "already setup", "qrCode": "", "secret": ""})
            secret = totp.new_secret()
            acc["pendingSecret"] = secret
            uri = "otpauth://totp/MyEarthLink:%s?secret=%s&issuer=MyEarthLink&algorithm=SHA1&digits=6&period=30" % (
                acc["email"], secret)
            return json_reply(200, {"message": "success", "qrCode": "data:image/png;base64," + qr_png_b64(uri),
                                    "secret": secret})
        secret = acc["pendingSecret"] or acc["authenticatorSecret"]
        if secret and totp.verify(secret, token):
            acc["authenticatorSecret"] = secret
            acc["pendingSecret"] = None
            log.info("authenticator app verified for %s", acc["email"])
            return json_reply(200, {"message": "verified"})
        return json_reply(200, {"message": "invalid token"})

    # ------------------------------------------------------------------ password / profile

    def change_password(self, req):
        s, me = self.session(req)
        body = req.json({}) or {}
        email = (body.get("email") or me["email"]).strip().lower()
        target = self.st.account(email)
        if not target or target["accountNumber"] != me["accountNumber"]:
            raise HttpError(404, {"code": "MA002", "message": "No such mailbox on this account."})
        if target is not me and me.get("role") not in ("pri", "own"):
            raise HttpError(403, {"code": "MA002", "message": "Only the primary user can change this password."})
        old, new = body.get("oldPassword") or "", body.get("newPassword") or ""
        if old != me["password"] and old != target["password"]:
            raise HttpError(400, {"code": "MA002", "message": "The current password is incorrect."})
        if new == target["password"]:
            raise HttpError(400, {"code": "E316", "message": "The new password must differ from the current one."})
        classes = sum(bool(re.search(p, new)) for p in (r"[a-z]", r"[A-Z]", r"[0-9]", r"[^A-Za-z0-9]"))
        if not (8 <= len(new) <= 32) or classes < 3 or re.search(r"[\s:<>&']", new):
            raise HttpError(400, {"code": "MA002", "message": "Passwords must be 8-32 characters with 3 of: "
                                  "uppercase, lowercase, number, special character (not < > & ' : or spaces)."})
        target["password"] = new
        target["failures"] = 0
        self.st.drop_sessions(target["email"], keep=s["token"])
        if target.get("mailbox"):
            self.st.sync_mail_users()
            mailbox.kick(self.st.run_dir, target["email"])
        log.info("password changed for %s by %s", target["email"], me["email"])
        return json_reply(200, {"status": "success", "message": "Password changed", "email": target["email"]})

    def _account_members(self, acct):
        return [a for a in self.st.accounts.values() if a["accountNumber"] == acct and a["active"]]

    def _item(self, a):
        return {"id": a["mailboxId"], "email": a["email"], "firstName": a["firstName"], "lastName": a["lastName"],
                "type": "primary" if a.get("role") in ("pri", "own") else "secondary", "status": "active",
                "quotaInMB": a["quotaMB"], "userId": a["userId"], "accountNumber": a["accountNumber"]}

    def _my_account(self, req):
        s, acc = self.session(req)
        if req.params["acct"] != str(acc["accountNumber"]):
            fail(403, 403, "Not allowed for this account")
        return s, acc

    def user_info(self, req):
        s, acc = self._my_account(req)
        user = next((a for a in self._account_members(acc["accountNumber"])
                     if str(a["userId"]) == req.params["userId"]), None)
        if not user:
            fail(404, 404, "No such user")
        owner = self.st.owner_of(user)
        members = self._account_members(acc["accountNumber"])
        return json_reply(200, {"userId": user["userId"], "accountNumber": user["accountNumber"],
                                "firstName": user["firstName"], "lastName": user["lastName"], "email": user["email"],
                                "role": user.get("role"), "mailboxCount": len(members),
                                "maxAllowedMailboxes": owner.get("maxAllowedMailboxes", 8),
                                "extraMailboxRate": owner.get("extraMailboxRate", 1.95)})

    def mailboxes(self, req):
        s, acc = self._my_account(req)
        items = [self._item(a) for a in self._account_members(acc["accountNumber"])]
        return json_reply(200, {"items": items, "count": len(items)})

    def mailbox_by_email(self, req):
        s, acc = self._my_account(req)
        email = decode_b64_email(req.params["enc"])
        a = next((a for a in self._account_members(acc["accountNumber"]) if a["email"] == email), None)
        if not a:
            fail(404, 404, "No such mailbox")
        return json_reply(200, self._item(a))

    def deactivate(self, req):
        s, acc = self._my_account(req)
        if acc.get("role") not in ("pri", "own"):
            raise HttpError(403, {"code": "MA002", "message": "Only the primary user can delete mailboxes."})
        a = next((a for a in self._account_members(acc["accountNumber"])
                  if str(a["mailboxId"]) == req.params["mailboxId"]), None)
        if not a:
            raise HttpError(404, {"code": "MA002", "message": "No such mailbox."})
        if a.get("role") in ("pri", "own"):
            raise HttpError(400, {"code": "MA002", "message": "The primary mailbox cannot be deleted."})
        a["active"] = False
        self.st.drop_sessions(a["email"])
        if a.get("mailbox"):
            self.st.sync_mail_users()
            mailbox.kick(self.st.run_dir, a["email"])
        log.info("mailbox %s deactivated by %s", a["email"], acc["email"])
        return json_reply(200, {"status": "deactivated", "id": a["mailboxId"], "email": a["email"]})

    # ------------------------------------------------------------------ contacts / groups

    def _contact_out(self, acc, c, includes):
        if includes is None:
            return {"id": c["id"], "createdAt": c["createdAt"], "updatedAt": c["updatedAt"]}
        inc = {x.strip() for x in includes.split(",") if x.strip()}
        full = "all" in inc
        out = {k: c[k] for k in ("id", "createdAt", "updatedAt") + STR_FIELDS}
        for f in LIST_FIELDS:
            out[f] = copy.deepcopy(c[f]) if full or f in inc else []
        out["groups"] = [{"id": g["id"], "name": g["name"], "createdAt": g["createdAt"], "updatedAt": g["updatedAt"],
                          "delete": False}
                         for g in acc["groups"].values() if c["id"] in g["contactIds"]] if full or "groups" in inc else []
        return out

    def _contact_or_404(self, acc, cid):
        c = acc["contacts"].get(cid)
        if not c:
            fail(404, 404, "Contact not found")
        return c

    def _apply_groups(self, acc, cid, items):
        for g in items or []:
            if not isinstance(g, dict):
                continue
            grp = acc["groups"].get(g.get("id") or "")
            if not grp and g.get("name"):
                grp = next((x for x in acc["groups"].values() if x["name"].lower() == g["name"].lower()), None)
                if not grp and not g.get("delete"):
                    gid = new_id("g")
                    grp = acc["groups"][gid] = {"id": gid, "name": g["name"], "contactIds": [],
                                                "createdAt": now_iso(), "updatedAt": now_iso()}
            if not grp:
                continue
            if g.get("delete"):
                if cid in grp["contactIds"]:
                    grp["contactIds"].remove(cid)
            elif cid not in grp["contactIds"]:
                grp["contactIds"].append(cid)
            grp["updatedAt"] = now_iso()

    def _check_contact(self, c):
        if not any((c.get(f) or "").strip() for f in ("firstName", "lastName", "formattedName", "nickname")) \
                and not any((e.get("email") or "").strip() for e in c.get("emails") or []):
            fail(400, 400, "A contact needs a name or an email address")

    def contacts(self, req):
        s, acc = self.by_uuid(req)
        inc = req.query.get("includes")
        return json_reply(200, [self._contact_out(acc, c, inc) for c in acc["contacts"].values()])

    def contact_details(self, req):
        s, acc = self.by_uuid(req)
        c = self._contact_or_404(acc, req.params["cid"])
        return json_reply(200, self._contact_out(acc, c, req.query.get("includes", "all")))

    def add_contact(self, req):
        s, acc = self.by_uuid(req)
        body = req.json({}) or {}
        self._check_contact(body)
        cid = new_id("c")
        acc["contacts"][cid] = self.st._new_contact(body, cid)
        self._apply_groups(acc, cid, body.get("groups"))
        log.info("contact %s added for %s", cid, acc["email"])
        return json_reply(200, self._contact_out(acc, acc["contacts"][cid], "all"))

    def update_contact(self, req):
        s, acc = self.by_uuid(req)
        c = self._contact_or_404(acc, req.params["cid"])
        body = req.json({}) or {}
        for f in STR_FIELDS:
            if f in body and body[f] is not None:
                c[f] = body[f]
        for f in LIST_FIELDS:
            for item in body.get(f) or []:
                if not isinstance(item, dict):
                    continue
                iid = item.get("id")
                idx = next((i for i, x in enumerate(c[f]) if iid and x.get("id") == iid), None)
                if item.get("delete"):
                    if idx is not None:
                        c[f].pop(idx)
                elif idx is not None:
                    c[f][idx] = dict(item, delete=False)
                else:
                    c[f].append(dict(item, id=new_id(f[:3]), delete=False))
        self._apply_groups(acc, c["id"], body.get("groups"))
        self._check_contact(c)
        c["updatedAt"] = now_iso()
        return json_reply(200, self._contact_out(acc, c, "all"))

    def _check_ab_session(self, acc, session_id):
        if session_id and not any(s["sessionId"] == session_id for s in self.st.sessions.values()
                                  if s["email"] == acc["email"]):
            fail(401, 3001, "Invalid address book session")

    def delete_contacts(self, req):
        s, acc = self.by_uuid(req)
        body = req.json({}) or {}
        self._check_ab_session(acc, body.get("session"))
        deleted = []
        for cid in body.get("ids") or []:
            if acc["contacts"].pop(cid, None):
                deleted.append(cid)
                for g in acc["groups"].values():
                    if cid in g["contactIds"]:
                        g["contactIds"].remove(cid)
        return json_reply(200, {"ids": deleted, "deletedCount": len(deleted)})

    def _group_out(self, g, full):
        out = {"id": g["id"], "name": g["name"]}
        if full:
            out["contactIds"] = list(g["contactIds"])
        return out

    def groups(self, req):
        s, acc = self.by_uuid(req)
        full = req.query.get("includes") is not None
        return json_reply(200, [self._group_out(g, full) for g in acc["groups"].values()])

    def _check_group_name(self, acc, name, gid=None):
        name = (name or "").strip()
        if not name:
            fail(400, 400, "A group needs a name")
        if any(g["name"].lower() == name.lower() and g["id"] != gid for g in acc["groups"].values()):
            fail(409, 409, "A group with that name already exists")
        return name

    def add_group(self, req):
        s, acc = self.by_uuid(req)
        body = req.json({}) or {}
        name = self._check_group_name(acc, body.get("name"))
        gid = new_id("g")
        members = [c for c in body.get("contactIds") or [] if c in acc["contacts"]]
        acc["groups"][gid] = {"id": gid, "name": name, "contactIds": members,
                              "createdAt": now_iso(), "updatedAt": now_iso()}
        return json_reply(200, self._group_out(acc["groups"][gid], True))

    def update_group(self, req):
        s, acc = self.by_uuid(req)
        g = acc["groups"].get(req.params["gid"])
        if not g:
            fail(404, 404, "Group not found")
        body = req.json({}) or {}
        if body.get("name") is not None:
            g["name"] = self._check_group_name(acc, body["name"], g["id"])
        if body.get("contactIds") is not None:
            g["contactIds"] = [c for c in body["contactIds"] if c in acc["contacts"]]
        g["updatedAt"] = now_iso()
        return json_reply(200, self._group_out(g, True))

    def delete_groups(self, req):
        s, acc = self.by_uuid(req)
        body = req.json({}) or {}
        self._check_ab_session(acc, body.get("session"))
        deleted = [gid for gid in body.get("ids") or [] if acc["groups"].pop(gid, None)]
        return json_reply(200, {"ids": deleted, "deletedCount": len(deleted)})

    # ------------------------------------------------------------------ mail settings / sync

    def mfu(self, req):
        s, acc = self.by_uuid(req)
        return json_reply(200, acc["mfu"])

    def _block_out(self, acc):
        b = acc["block"]
        return {"bytes": sum(len(x) + 1 for x in b["list"]), "createDate": b["createDate"],
                "declined": b["declined"], "lines": len(b["list"]), "list": list(b["list"]),
                "maxLines": b["maxLines"], "modifyDate": b["modifyDate"], "processed": b["processed"]}

    def block_get(self, req):
        s, acc = self.by_uuid(req)
        return json_reply(200, self._block_out(acc))

    def block_put(self, req):
        s, acc = self.by_uuid(req)
        body = req.json({}) or {}
        entries = []
        for x in body.get("list") or []:
            x = str(x).strip().lower()
            if not x:
                continue
            # an address, or a domain; the app writes a domain as "*domain" ("*" = any sender there)
            if not re.fullmatch(r"([^@\s]+@|\*\.?)?[a-z0-9.-]+\.[a-z0-9-]+|[^@\s]+@[a-z0-9.-]+", x):
                fail(400, 400, "Not an email address or domain: %s" % x)
            if x not in entries:
                entries.append(x)
        if len(entries) > acc["block"]["maxLines"]:
            fail(400, 400, "The block list holds at most %d entries" % acc["block"]["maxLines"])
        acc["block"]["list"] = entries
        acc["block"]["modifyDate"] = int(time.time())
        return json_reply(200, self._block_out(acc))

    def mail_prefs(self, req):
        s, acc = self.by_uuid(req)
        return json_reply(200, acc["mailPrefs"])

    def _need_mailbox(self, acc):
        if not acc.get("mailbox"):
            fail(404, 404, "This account has no mailbox")

    def quota(self, req):
        s, acc = self.by_uuid(req)
        self._need_mailbox(acc)
        try:
            used, limit = mailbox.quota_kb(self.st.run_dir, acc["email"], acc["password"])
        except mailbox.MailError as e:
            log.warning("quota for %s: %s", acc["email"], e)
            fail(502, 502, "Mail server unavailable")
        return json_reply(200, {"limit": limit, "used": used})

    def _report(self, req, spam):
        s, acc = self.by_uuid(req)
        self._need_mailbox(acc)
        body = req.json({}) or {}
        frm = (body.get("from") or "").strip().lower()
        if frm and frm != acc["email"]:
            fail(403, 403, "Reports must come from the mailbox owner")
        source = req.query.get("path") or mailbox.INBOX
        if spam:
            dest = mailbox.SPAM_FOLDER
        else:
            dest = mailbox.INBOX
            if source == mailbox.INBOX:      # the app's default: the messages sit in the spam folder
                source = mailbox.SPAM_FOLDER
        ids = [str(x) for x in body.get("messages") or []]
        if source == dest:
            return json_reply(200, {"moved": False, "path": dest})
        try:
            n = mailbox.move_messages(self.st.run_dir, acc["email"], acc["password"], source, dest, ids,
                                      by_uid=bool(body.get("uid", True)))
        except mailbox.MailError as e:
            msg = str(e)
            if "no such folder" in msg:
                fail(404, 404, msg)
            log.warning("%s for %s: %s", "spam" if spam else "notspam", acc["email"], e)
            fail(502, 502, "Mail server unavailable")
        log.info("%s: moved %d of %d message(s) for %s from %r to %r", "spam" if spam else "notspam", n, len(ids),
                 acc["email"], source, dest)
        return json_reply(200, {"moved": n > 0, "path": dest})

    def report_spam(self, req):
        return self._report(req, True)

    def report_not_spam(self, req):
        return self._report(req, False)


# ---------------------------------------------------------------------- QR image

_ONE_PIXEL_PNG = ("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")


def qr_png_b64(text):
    """QR code PNG of text made by the `qrencode` tool (installed by start.sh)."""
    try:
        out = subprocess.run(["qrencode", "-o", "-", "-t", "PNG", "-s", "6", text], capture_output=True,
                             timeout=10, check=True).stdout
        return base64.b64encode(out).decode("ascii")
    except Exception as e:  # qrencode missing: an image the app can still decode
        log.warning("qrencode failed (%s); sending a placeholder image", e)
        return _ONE_PIXEL_PNG
