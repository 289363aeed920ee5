#!/usr/bin/env python3
"""TOTP (RFC 6238: HMAC-SHA1, 30 s steps, 6 digits) for the authenticator-app second factor.

Replaces the authenticator app a user would have on the phone, and the provider's TOTP check
(used by consumer_api.py). Run as a tool to get the current code for a secret:

    python3 stubs/servers/totp.py GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ      # prints e.g. 287082
"""
import base64
import hashlib
import hmac
import secrets
import struct
import sys
import time

STEP = 30
DIGITS = 6


def _key(secret_b32):
    s = secret_b32.strip().replace(" ", "").upper()
    s += "=" * (-len(s) % 8)
    return base64.b32decode(s)


def code_at(secret_b32, t=None, step_offset=0):
    counter = int((time.time() if t is None else t) // STEP) + step_offset
    mac = hmac.new(_key(secret_b32), struct.pack(">Q", counter), hashlib.sha1).digest()
    off = mac[-1] & 0x0F
    val = (struct.unpack(">I", mac[off:off + 4])[0] & 0x7FFFFFFF) % (10 ** DIGITS)
    return str(val).zfill(DIGITS)


def verify(secret_b32, code, window=1, t=None):
    """True when code matches the current step or one step either side (clock drift)."""
    code = (code or "").strip()
    if len(code) != DIGITS or not code.isdigit():
        return False
    return any(hmac.compare_digest(code_at(secret_b32, t, o), code) for o in range(-window, window + 1))


def new_secret():
    return base64.b32encode(secrets.token_bytes(20)).decode("ascii").rstrip("=")


if __name__ == "__main__":
    if len(sys.argv) != 2:
        print("usage: totp.py BASE32SECRET", file=sys.stderr)
        sys.exit(2)
    print(code_at(sys.argv[1]))
