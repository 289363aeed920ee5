"""Stand-in for the fixed third-party hosts the app calls (served on HTTPS port 443, chosen by Host).

Replaces:
  * https://portal.mailportal.example/account/appconfig.js        (ConfigApi; JsConfigParser format)
  * https://files.newsfeed.example/api/reuters/<topic>-news.json,
    .../reuters/single/<guid>.json and the thumbnails they name     (NewsRepositoryImpl; also answered on
    files.mailportal.example, the NewsRetrofit base, and files.example, Constants.IMAGE_BASE_URL)
  * https://api.weather.com/v3/location/search, v3/wx/observations/current,
    v3/wx/forecast/daily/5day                                         (WeatherApi)
  * https://custom.factsetdigitalsolutions.com/custom/earthlink-xml/xml-multiquote.asp?symb=...  (StocksApi)

Data: stubs/data/appconfig.json (re-read on each request, plus in-memory overrides set through
PUT https://localhost:8443/__admin/appconfig), news.json, weather.json, stocks.json. Every answer is
computed from the request: the topic or guid, the nearest city to a geocode or the cities matching a
search, the symbols asked for. Unknown things get the 404 / empty answers the app handles.
"""
import colorsys
import datetime
import email.utils
import hashlib
import json
import math
import os
import re
import struct
import threading
import time
import zlib
from xml.sax.saxutils import escape

from web import HttpError, Reply, json_reply

CONFIG_HOSTS = {"portal.mailportal.example"}
NEWS_HOSTS = {"files.newsfeed.example", "files.mailportal.example", "files.example"}
WEATHER_HOSTS = {"api.weather.com"}
STOCK_HOSTS = {"custom.factsetdigitalsolutions.com"}
ALL_HOSTS = sorted(CONFIG_HOSTS | NEWS_HOSTS | WEATHER_HOSTS | STOCK_HOSTS)


def _h(*parts):
    """Stable pseudo-random number in [0, 1) from the parts."""
    d = hashlib.sha256("|".join(str(p) for p in parts).encode()).digest()
    return int.from_bytes(d[:8], "big") / 2 ** 64


def not_found(msg="Not found"):
    raise HttpError(404, {"error": {"code": 404, "message": msg, "msg": msg}})


class Feeds:
    def __init__(self, data_dir, config_overrides, outages):
        self.data_dir = data_dir
        self.config_overrides = config_overrides
        self.outages = outages  # feeds that answer 503 ("news"), set through /__admin/outage
        self.lock = threading.Lock()
        self.day_range = {}     # (symbol, date) -> [low, high] seen so far today

    def _load(self, name):
        with open(os.path.join(self.data_dir, name), encoding="utf-8") as f:
            return json.load(f)

    def handle(self, req):
        if req.method not in ("GET", "HEAD"):
            raise HttpError(405, {"error": {"code": 405, "message": "Method not allowed"}})
        if req.host in CONFIG_HOSTS:
            return self.config(req)
        if req.host in NEWS_HOSTS:
            if "news" in self.outages:
                raise HttpError(503, {"error": {"code": 503, "message": "Service unavailable"}})
            return self.news(req)
        if req.host in WEATHER_HOSTS:
            return self.weather(req)
        if req.host in STOCK_HOSTS:
            return self.stocks(req)
        return None

    # ------------------------------------------------------------------ app config

    def config(self, req):
        if req.path != "/account/appconfig.js":
            not_found()
        values = dict(self._load("appconfig.json").get("values", {}))
        values.update(self.config_overrides)
        parts = []
        for k, v in values.items():
            if not re.fullmatch(r"[A-Za-z_][A-Za-z0-9_]*", k):
                continue
            parts.append("%s:%s" % (k, json.dumps(v)))
        body = "window.AppConfig={%s};\n" % ",".join(parts)
        return Reply(200, body, content_type="application/javascript; charset=utf-8",
                     headers={"Cache-Control": "no-cache"})

    # ------------------------------------------------------------------ news

    def news(self, req):
        data = self._load("news.json")
        m = re.fullmatch(r"/api/reuters/single/([^/]+)\.json", req.path)
        if m:
            a = data["articles"].get(m.group(1))
            if not a:
                not_found("No such article")
            return json_reply(200, self._article(m.group(1), a, full=True))
        m = re.fullmatch(r"/api/reuters/([a-z]+-news)\.json", req.path)
        if m:
            guids = data["feeds"].get(m.group(1))
            if guids is None:
                not_found("No such feed")
            return json_reply(200, {g: self._article(g, data["articles"][g], full=False)
                                    for g in guids if g in data["articles"]})
        m = re.fullmatch(r"/api/reuters/images/([A-Za-z0-9_-]+)\.png", req.path)
        if m and data["articles"].get(m.group(1), {}).get("thumbnail"):
            return Reply(200, make_png(m.group(1)), content_type="image/png",
                         headers={"Cache-Control": "max-age=3600"})
        not_found()

    def _article(self, guid, a, full):
        created = time.time() - 60 * float(a.get("minutesAgo", 60))
        out = {"id": guid, "title": a["title"], "summary": a.get("summary", ""),
               "createdAt": email.utils.formatdate(created, usegmt=True),
               "category": a.get("category", "")}
        if a.get("thumbnail"):
            out["thumbnail"] = "reuters/images/%s.png" % guid
        if full:
            paras = "".join("<p>%s</p>" % escape(p) for p in a.get("body", []))
            out.update({"author": a.get("author", ""), "provider": a.get("provider", "Reuters"),
                        "html": "<h1>%s</h1>%s" % (escape(a["title"]), paras)})
        return out

    # ------------------------------------------------------------------ weather

    def _twc_error(self, status, code, message):
        raise HttpError(status, {"metadata": {"transaction_id": "stub-%d" % int(time.time() * 1000)},
                                 "success": False, "errors": [{"error": {"code": code, "message": message}}]})

    def weather(self, req):
        if not req.query.get("apiKey"):
            self._twc_error(401, "CDN-0001", "Invalid apiKey.")
        cities = self._load("weather.json")["cities"]
        if req.path == "/v3/location/search":
            return self._search(req, cities)
        if req.path in ("/v3/wx/observations/current", "/v3/wx/forecast/daily/5day"):
            m = re.fullmatch(r"\s*(-?\d+(?:\.\d+)?)\s*,\s*(-?\d+(?:\.\d+)?)\s*", req.query.get("geocode", ""))
            if not m or abs(float(m.group(1))) > 90 or abs(float(m.group(2))) > 180:
                self._twc_error(400, "EAE:INV-0001", "Invalid geocode: %s" % req.query.get("geocode", ""))
            lat, lon = float(m.group(1)), float(m.group(2))
            city = min(cities, key=lambda c: _distance(lat, lon, c["latitude"], c["longitude"]))
            metric = req.query.get("units", "e") == "m"
            if req.path.endswith("current"):
                return json_reply(200, current_conditions(city, metric))
            return json_reply(200, forecast(city, metric))
        not_found()

    def _search(self, req, cities):
        q = " ".join(req.query.get("query", "").split()).lower()
        if not q:
            self._twc_error(400, "EAE:INV-0002", "query is required")
        found = []
        for c in cities:
            name = c["city"].lower()
            full = "%s, %s" % (name, c["adminDistrictCode"].lower())
            if (q.isdigit() and c["postalCode"].startswith(q)) or name.startswith(q) or full.startswith(q) \
                    or "%s, %s" % (name, c["adminDistrict"].lower()) == q:
                found.append(c)
        if not found:
            self._twc_error(404, "EAE:LOC-0001", "No locations found for query: %s" % q)
        keys = ("city", "adminDistrict", "adminDistrictCode", "postalCode", "latitude", "longitude")
        loc = {k: [c[k] for c in found] for k in keys}
        loc.update({"address": ["%s, %s %s" % (c["city"], c["adminDistrictCode"], c["postalCode"]) for c in found],
                    "country": ["United States"] * len(found), "countryCode": ["US"] * len(found),
                    "displayName": [c["city"] for c in found], "locale": [None] * len(found),
                    "placeId": [hashlib.sha1(c["postalCode"].encode()).hexdigest() for c in found],
                    "type": ["postal" if q.isdigit() else "city"] * len(found)})
        return json_reply(200, {"location": loc})

    # ------------------------------------------------------------------ stocks

    def stocks(self, req):
        if req.path != "/custom/earthlink-xml/xml-multiquote.asp":
            not_found()
        table = self._load("stocks.json")["symbols"]
        asked = [s for s in re.split(r"[,\s+]+", req.query.get("symb", "").strip()) if s]
        quotes = []
        for s in asked:
            sym = s.upper()
            if sym not in table:   # a search by company name finds the first symbol whose name contains it
                sym = next((k for k, v in table.items() if s.lower() in v["company"].lower()), sym)
            quotes.append(self._quote(sym, table.get(sym)))
        # no whitespace between elements: XmlToJson would keep it as "content" text
        xml = '<?xml version="1.0" encoding="UTF-8"?><QUOTE-LIST>%s</QUOTE-LIST>' % "".join(quotes)
        return Reply(200, xml, content_type="text/xml; charset=utf-8")

    def _quote(self, sym, info):
        if not info:   # unknown symbol: no COMPANY, numbers "n/a" (the app shows "-" / drops it from search)
            return "<QUOTE><SYMBOL>%s</SYMBOL><LAST>n/a</LAST><ERROR>Symbol not found</ERROR></QUOTE>" % escape(sym)
        now = time.time()
        today = datetime.datetime.utcfromtimestamp(now).date()
        base, vol = float(info["base"]), float(info.get("volatility", 0.01))
        prev_close = base * (1 + 0.02 * (_h(sym, today - datetime.timedelta(days=1)) - 0.5))
        open_ = prev_close * (1 + vol * (_h(sym, today, "open") - 0.5))
        secs = now % 86400
        last = open_ * (1 + vol * math.sin(secs / 900.0 + 6.28 * _h(sym)) + vol * 0.5 * math.sin(secs / 97.0))
        with self.lock:
            lo_hi = self.day_range.setdefault((sym, today), [min(open_, last), max(open_, last)])
            lo_hi[0], lo_hi[1] = min(lo_hi[0], last), max(lo_hi[1], last)
            low, high = lo_hi
        volume = int(info.get("volume", 1000000) * (0.2 + 0.8 * secs / 86400))
        fields = [("SYMBOL", sym), ("COMPANY", info["company"]), ("LAST", "%.2f" % last),
                  ("CHANGE", "%.2f" % (last - prev_close)),
                  ("PCT_CHANGE", "%.2f%%" % (100 * (last - prev_close) / prev_close)),
                  ("OPEN", "%.2f" % open_), ("HIGH", "%.2f" % high), ("LOW", "%.2f" % low),
                  ("PREV_CLOSE", "%.2f" % prev_close), ("VOLUME", str(volume)),
                  ("MARKET_CAP", info.get("marketCap", "n/a")), ("PERATIO", info.get("pe", "n/a")),
                  ("HIGH_52WK_CLOSE", "%.2f" % max(float(info["high52"]), high)),
                  ("LOW_52WK_CLOSE", "%.2f" % min(float(info["low52"]), low)),
                  ("YIELD", info.get("yield", "n/a")),
                  ("TRADE_TIME", datetime.datetime.utcfromtimestamp(now).strftime("%Y-%m-%dT%H:%M:%SZ"))]
        return "<QUOTE>%s</QUOTE>" % "".join("<%s>%s</%s>" % (k, escape(str(v)), k) for k, v in fields)


# ====================================================================== weather model

CONDITIONS = [  # (day icon, night icon, phrase, precip chance)
    (32, 31, "Sunny", 0), (34, 33, "Mostly Sunny", 5), (30, 29, "Partly Cloudy", 10),
    (28, 27, "Mostly Cloudy", 20), (26, 26, "Cloudy", 30), (11, 11, "Showers", 60),
    (12, 12, "Rain", 80), (4, 4, "Thunderstorms", 70)]
SNOW = (16, 16, "Snow", 70)
CARDINALS = ["N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"]


def _distance(lat1, lon1, lat2, lon2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lon2 - lon1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 6371 * 2 * math.asin(math.sqrt(min(1, a)))


def _local_now(city):
    return datetime.datetime.utcnow() + datetime.timedelta(hours=city["utcOffset"])


def _day(city, date):
    """High/low (F), condition, humidity, wind for a city on a date: seasonal normal + stable noise."""
    doy = date.timetuple().tm_yday
    season = -math.cos(2 * math.pi * (doy - 15) / 365.0)
    if city["latitude"] < 0:
        season = -season
    normal = (city["highJan"] + city["highJul"]) / 2.0 + (city["highJul"] - city["highJan"]) / 2.0 * season
    high = round(normal + 12 * (_h(city["city"], date, "t") - 0.5))
    low = round(high - 10 - 10 * _h(city["city"], date, "spread"))
    idx = int(_h(city["city"], date, "c") * len(CONDITIONS))
    day_c = SNOW if high < 34 and CONDITIONS[idx][3] >= 60 else CONDITIONS[idx]
    idx2 = int(_h(city["city"], date, "n") * len(CONDITIONS))
    night_c = SNOW if low < 32 and CONDITIONS[idx2][3] >= 60 else CONDITIONS[idx2]
    hum = int(35 + 55 * _h(city["city"], date, "hum"))
    wind = CARDINALS[int(_h(city["city"], date, "w") * 16)]
    uv = max(0, min(11, round((3 + 6 * (season + 1) / 2) * (1 - day_c[3] / 120.0))))
    return {"high": high, "low": low, "day": day_c, "night": night_c, "hum": hum, "wind": wind, "uv": uv}


def _sun(city, date):
    doy = date.timetuple().tm_yday
    decl = math.radians(23.44) * math.sin(2 * math.pi * (284 + doy) / 365.0)
    x = -math.tan(math.radians(city["latitude"])) * math.tan(decl)
    ha = math.degrees(math.acos(max(-1.0, min(1.0, x))))
    noon = 12.0 - (city["longitude"] - 15 * city["utcOffset"]) / 15.0
    off = city["utcOffset"]
    tz = "%s%02d00" % ("-" if off < 0 else "+", abs(off))

    def fmt(hours):
        t = datetime.datetime.combine(date, datetime.time()) + datetime.timedelta(hours=hours)
        return t.strftime("%Y-%m-%dT%H:%M:%S") + tz
    return fmt(noon - ha / 15.0), fmt(noon + ha / 15.0)


def _t(f, metric):
    return round((f - 32) * 5 / 9) if metric else round(f)


def current_conditions(city, metric):
    now = _local_now(city)
    d = _day(city, now.date())
    hour = now.hour + now.minute / 60.0
    span = d["high"] - d["low"]     # coldest at 06:00, warmest at 15:00 local time
    if 6 <= hour <= 15:
        temp_f = d["low"] + span * (1 - math.cos(math.pi * (hour - 6) / 9.0)) / 2
    else:
        temp_f = d["high"] - span * (1 - math.cos(math.pi * ((hour - 15) % 24) / 15.0)) / 2
    daytime = 7 <= hour < 19
    cond = d["day"] if daytime else d["night"]
    feels = temp_f - 4 if temp_f < 50 else temp_f + (d["hum"] - 40) / 10.0 if temp_f > 80 else temp_f
    rise, sset = _sun(city, now.date())
    return {"cloudCeiling": None, "dayOfWeek": now.strftime("%A"), "dayOrNight": "D" if daytime else "N",
            "iconCode": cond[0] if daytime else cond[1], "relativeHumidity": d["hum"],
            "sunriseTimeLocal": rise, "sunsetTimeLocal": sset,
            "temperature": _t(temp_f, metric), "temperatureFeelsLike": _t(feels, metric),
            "temperatureMax24Hour": _t(d["high"], metric), "temperatureMin24Hour": _t(d["low"], metric),
            "uvIndex": d["uv"] if daytime else 0, "validTimeLocal": now.strftime("%Y-%m-%dT%H:%M:%S"),
            "windDirectionCardinal": d["wind"], "windSpeed": int(3 + 15 * _h(city["city"], now.date(), "ws")),
            "wxPhraseLong": cond[2]}


def forecast(city, metric):
    today = _local_now(city).date()
    days = [today + datetime.timedelta(days=i) for i in range(6)]
    info = [_day(city, d) for d in days]
    suns = [_sun(city, d) for d in days]
    part = {k: [] for k in ("daypartName", "dayOrNight", "iconCode", "narrative", "precipChance",
                            "relativeHumidity", "temperature", "temperatureHeatIndex", "uvIndex",
                            "windDirectionCardinal", "wxPhraseLong")}
    for i, (d, x) in enumerate(zip(days, info)):
        name = "Today" if i == 0 else "Tomorrow" if i == 1 else d.strftime("%A")
        for night in (False, True):
            c = x["night"] if night else x["day"]
            t = x["low"] if night else x["high"]
            part["daypartName"].append(("Tonight" if i == 0 else name + " night") if night else name)
            part["dayOrNight"].append("N" if night else "D")
            part["iconCode"].append(c[1] if night else c[0])
            part["precipChance"].append(c[3])
            part["relativeHumidity"].append(min(100, x["hum"] + (10 if night else 0)))
            part["temperature"].append(_t(t, metric))
            part["temperatureHeatIndex"].append(_t(t + (3 if t > 80 else 0), metric))
            part["uvIndex"].append(0 if night else x["uv"])
            part["windDirectionCardinal"].append(x["wind"])
            part["wxPhraseLong"].append(c[2])
            unit = "C" if metric else "F"
            part["narrative"].append("%s. %s %d%s. Winds %s.%s" % (
                c[2], "Low" if night else "High", _t(t, metric), unit, x["wind"],
                " Chance of precipitation %d%%." % c[3] if c[3] else ""))
    return {"dayOfWeek": [d.strftime("%A") for d in days],
            "validTimeLocal": [d.strftime("%Y-%m-%dT07:00:00") for d in days],
            "temperatureMax": [_t(x["high"], metric) for x in info],
            "temperatureMin": [_t(x["low"], metric) for x in info],
            "sunriseTimeLocal": [s[0] for s in suns], "sunsetTimeLocal": [s[1] for s in suns],
            "narrative": [part["narrative"][2 * i] for i in range(6)],
            "daypart": [part]}


# ====================================================================== thumbnails

def make_png(seed, w=320, h=180):
    """A small PNG (two-colour gradient with a band) derived from the article id."""
    hue = _h(seed, "hue")
    c1 = [int(255 * v) for v in colorsys.hsv_to_rgb(hue, 0.55, 0.95)]
    c2 = [int(255 * v) for v in colorsys.hsv_to_rgb((hue + 0.15) % 1, 0.75, 0.55)]
    rows = []
    for y in range(h):
        row = bytearray([0])
        band = abs(y - h // 2) < h // 10
        for x in range(w):
            t = x / (w - 1)
            px = [int(a + (b - a) * t) for a, b in zip(c1, c2)]
            if band:
                px = [255 - v // 3 for v in px]
            row += bytes(px)
        rows.append(bytes(row))

    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data) & 0xFFFFFFFF)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(b"".join(rows), 9)) + chunk(b"IEND", b""))
