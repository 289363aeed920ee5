"""Small HTTP helpers shared by the stand-in servers (stubs/servers/*.py).

Replaces nothing by itself: it is the request/reply plumbing (routing on method + path
templates, JSON/form bodies, error replies) used by consumer_api.py (the provider's
"consumer API") and feeds.py (config, news, weather and stock feeds). Standard library only.
"""
import json
import re
import urllib.parse


class Request:
    def __init__(self, method, raw_path, headers, body, port):
        self.method = method
        self.raw_path = raw_path
        split = urllib.parse.urlsplit(raw_path)
        self.path = split.path
        self.query = {k: v[-1] for k, v in urllib.parse.parse_qs(split.query, keep_blank_values=True).items()}
        self.headers = headers
        self.body = body or b""
        self.port = port
        self.params = {}
        host = headers.get("Host", "") or ""
        self.host = host.rsplit(":", 1)[0].lower() if not host.startswith("[") else host

    def json(self, default=None):
        if not self.body:
            return default
        try:
            return json.loads(self.body.decode("utf-8"))
        except (ValueError, UnicodeDecodeError):
            raise HttpError(400, {"error": {"code": 400, "msg": "Malformed JSON body", "message": "Malformed JSON body"}})

    def form(self):
        return {k: v[-1] for k, v in urllib.parse.parse_qs(self.body.decode("utf-8"), keep_blank_values=True).items()}

    def is_form(self):
        return "application/x-www-form-urlencoded" in (self.headers.get("Content-Type") or "")

    def bearer(self):
        auth = self.headers.get("Authorization") or ""
        if auth.lower().startswith("bearer "):
            tok = auth[7:].strip()
            return tok if tok and tok != "null" else None
        return None


class Reply:
    def __init__(self, status=200, body=b"", content_type="application/json; charset=utf-8", headers=None):
        self.status = status
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.body = body
        self.content_type = content_type
        self.headers = headers or {}


def json_reply(status, obj, headers=None):
    return Reply(status, json.dumps(obj, separators=(",", ":")), headers=headers)


def empty(status=204):
    return Reply(status, b"", content_type=None)


class HttpError(Exception):
    """Raised by handlers; becomes a JSON error reply."""

    def __init__(self, status, body):
        super().__init__("HTTP %s" % status)
        self.status = status
        self.body = body

    def reply(self):
        if isinstance(self.body, (dict, list)):
            return json_reply(self.status, self.body)
        return Reply(self.status, str(self.body), content_type="text/plain; charset=utf-8")


class Router:
    def __init__(self):
        self.routes = []

    def add(self, method, template, fn):
        parts = []
        names = []
        for seg in template.strip("/").split("/"):
            if seg.startswith("{") and seg.endswith("}"):
                names.append(seg[1:-1])
                parts.append("([^/]+)")
            else:
                parts.append(re.escape(seg))
        rx = re.compile("^/" + "/".join(parts) + "/?$")
        self.routes.append((method, rx, names, fn))

    def route(self, method, template):
        def deco(fn):
            self.add(method, template, fn)
            return fn
        return deco

    def dispatch(self, req):
        path_matched = False
        for method, rx, names, fn in self.routes:
            m = rx.match(req.path)
            if not m:
                continue
            path_matched = True
            if method != req.method:
                continue
            req.params = {n: urllib.parse.unquote(v) for n, v in zip(names, m.groups())}
            return fn(req)
        if path_matched:
            raise HttpError(405, {"error": {"code": 405, "msg": "Method not allowed"}})
        return None
