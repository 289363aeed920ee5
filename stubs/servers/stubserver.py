#!/usr/bin/env python3
"""HTTPS front of the stand-ins. One process, standard library only (http.server + ssl + threads).

Replaces, for tests and local runs:
  * port 8443 (https://localhost:8443/): the provider's consumer API -> consumer_api.py,
    plus /__admin/* helpers for tests (see below);
  * port 443: the fixed hosts the app names (portal.mailportal.example, files.newsfeed.example,
    files.mailportal.example, files.example, api.weather.com, custom.factsetdigitalsolutions.com),
    chosen by the Host header -> feeds.py. The JVM reaches them through -Djdk.net.hosts.file.

Admin endpoints on 8443 (loopback only):
  GET  /__admin/health                 -> {"ok": true}
  POST /__admin/reset                  reload stubs/data/accounts.json (drops sessions, codes, changes)
  GET|PUT|DELETE /__admin/appconfig    overrides for appconfig.js values, e.g. PUT
                                       {"REACT_APP_LEGACY_ANDROID_MIN_VERSION":"2.0"}
  GET  /__admin/sms/<email>            last SMS code sent for that email
  GET  /__admin/totp/<email>           current authenticator code for that account's secret
  PUT|DELETE /__admin/outage/news      the news hosts answer 503 until DELETE (or reset)

Started by stubs/start.sh:
  stubserver.py --run-dir DIR --data-dir stubs/data [--api-port 8443] [--feeds-port 443]
"""
import argparse
import json
import logging
import os
import socket
import ssl
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

sys.dont_write_bytecode = True
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))

import consumer_api  # noqa: E402
import feeds  # noqa: E402
import totp  # noqa: E402
from web import HttpError, Reply, Request, Router, json_reply  # noqa: E402

log = logging.getLogger("stubserver")


class Admin:
    def __init__(self, store, overrides, outages):
        self.store = store
        self.overrides = overrides
        self.outages = outages
        self.router = Router()
        r = self.router.add
        r("GET", "/__admin/health", lambda req: json_reply(200, {"ok": True}))
        r("POST", "/__admin/reset", self.reset)
        r("GET", "/__admin/appconfig", lambda req: json_reply(200, self.overrides))
        r("PUT", "/__admin/appconfig", self.put_config)
        r("POST", "/__admin/appconfig", self.put_config)
        r("DELETE", "/__admin/appconfig", self.clear_config)
        r("GET", "/__admin/sms/{email}", self.sms)
        r("GET", "/__admin/totp/{email}", self.totp)
        r("PUT", "/__admin/outage/{feed}", lambda req: self.outage(req, True))
        r("DELETE", "/__admin/outage/{feed}", lambda req: self.outage(req, False))

    def reset(self, req):
        self.outages.clear()
        self.store.reset()
        self.store.sync_mail_users()
        return json_reply(200, {"reset": True})

    def put_config(self, req):
        body = req.json({}) or {}
        if not isinstance(body, dict):
            raise HttpError(400, {"error": {"msg": "JSON object expected"}})
        self.overrides.update({str(k): v for k, v in body.items()})
        return json_reply(200, self.overrides)

    def clear_config(self, req):
        self.overrides.clear()
        return json_reply(200, self.overrides)

    def outage(self, req, down):
        feed = req.params["feed"]
        if down:
            self.outages.add(feed)
        else:
            self.outages.discard(feed)
        return json_reply(200, sorted(self.outages))

    def sms(self, req):
        with self.store.lock:
            p = self.store.sms.get(req.params["email"].lower())
        if not p:
            raise HttpError(404, {"error": {"msg": "no code pending"}})
        return json_reply(200, {"code": p["code"], "expiresIn": int(p["expires"] - time.time())})

    def totp(self, req):
        acc = self.store.account(req.params["email"])
        if not acc or not (acc["authenticatorSecret"] or acc["pendingSecret"]):
            raise HttpError(404, {"error": {"msg": "no authenticator secret"}})
        secret = acc["pendingSecret"] or acc["authenticatorSecret"]
        return json_reply(200, {"code": totp.code_at(secret), "secret": secret})


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "MyEarthLinkStub/1.0"
    timeout = 60

    def setup(self):
        super().setup()
        try:
            self.request.do_handshake()
        except (ssl.SSLError, OSError) as e:
            log.debug("TLS handshake failed: %s", e)
            self.close_connection = True
            raise ConnectionAbortedError()

    def log_message(self, fmt, *args):  # access log goes through handle_one() instead
        pass

    def _read_body(self):
        if (self.headers.get("Transfer-Encoding") or "").lower() == "chunked":
            chunks = []
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    self.rfile.readline()
                    break
                chunks.append(self.rfile.read(size))
                self.rfile.readline()
            return b"".join(chunks)
        n = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(n) if n > 0 else b""

    def _handle(self):
        started = time.time()
        body = self._read_body()
        req = Request(self.command, self.path, self.headers, body, self.server.server_address[1])
        try:
            reply = self.server.app(req)
            if reply is None:
                reply = json_reply(404, {"error": {"code": 404, "message": "Not found", "msg": "Not found"}})
        except HttpError as e:
            reply = e.reply()
        except Exception:
            log.exception("error handling %s %s", self.command, self.path)
            reply = json_reply(500, {"error": {"code": 500, "message": "Internal error", "msg": "Internal error"}})
        self.send_response(reply.status)
        if reply.content_type and reply.body:
            self.send_header("Content-Type", reply.content_type)
        for k, v in reply.headers.items():
            self.send_header(k, v)
        self.send_header("Content-Length", str(len(reply.body)) if reply.status not in (204, 304) else "0")
        self.end_headers()
        if self.command != "HEAD" and reply.status not in (204, 304):
            self.wfile.write(reply.body)
        log.info("%s %s%s -> %d (%d ms)", self.command, req.host + ":" + str(req.port) + " " if req.port == 443 else "",
                 self.path, reply.status, (time.time() - started) * 1000)

    do_GET = do_POST = do_PUT = do_DELETE = do_PATCH = do_HEAD = _handle


class TlsServer(ThreadingHTTPServer):
    daemon_threads = True
    allow_reuse_address = True

    def __init__(self, addr, app, ctx):
        super().__init__(addr, Handler)
        self.app = app
        self.socket = ctx.wrap_socket(self.socket, server_side=True, do_handshake_on_connect=False)

    def handle_error(self, request, client_address):
        exc = sys.exc_info()[1]
        if isinstance(exc, (ConnectionError, ssl.SSLError, socket.timeout, TimeoutError)):
            return
        log.exception("connection error from %s", client_address)


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--run-dir", required=True)
    ap.add_argument("--data-dir", required=True)
    ap.add_argument("--bind", default="127.0.0.1")
    ap.add_argument("--api-port", type=int, default=8443)
    ap.add_argument("--feeds-port", type=int, default=443)
    a = ap.parse_args()

    logging.basicConfig(level=logging.INFO, stream=sys.stdout,
                        format="%(asctime)s %(name)s %(levelname)s %(message)s")
    certs = os.path.join(a.run_dir, "certs")
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(certs, "server.crt"), os.path.join(certs, "server.key"))

    store = consumer_api.Store(os.path.join(a.data_dir, "accounts.json"), a.run_dir)
    store.sync_mail_users(reload=False)   # start.sh wrote the same file before Dovecot started
    api = consumer_api.ConsumerApi(store)
    overrides = {}
    outages = set()
    admin = Admin(store, overrides, outages)
    feed = feeds.Feeds(a.data_dir, overrides, outages)

    def api_app(req):
        if req.path.startswith("/__admin/"):
            return admin.router.dispatch(req)
        return api.handle(req)

    servers = [TlsServer((a.bind, a.api_port), api_app, ctx)]
    if a.feeds_port:
        servers.append(TlsServer((a.bind, a.feeds_port), feed.handle, ctx))
    for s in servers:
        threading.Thread(target=s.serve_forever, daemon=True).start()
        log.info("listening on https://%s:%d/", a.bind, s.server_address[1])
    try:
        while True:
            time.sleep(3600)
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
