#!/usr/bin/env python3
"""Stand-in for the servers that the app calls and that can't be reached here: the Veltabex music API
(log in, favourites, album search, album detail, stream URLs, and the audio and cover files those
URLs name), the RSS feeds of gonzai.com, www.tsugi.fr and www.magicrpm.com, and the Last.fm web
service (artist.getSimilar, artist.getTopTags). Every answer is computed from the files in data/.
It serves HTTPS on 127.0.0.1:443; stubs/hosts maps the host names here.

Usage: standin.py CERT KEY
"""
import hashlib, hmac, json, math, re, ssl, struct, sys, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlparse
from xml.sax.saxutils import escape

DATA = Path(__file__).parent / "data"
MUSIC = json.loads((DATA / "veltabex.json").read_text())
FEEDS = json.loads((DATA / "feeds.json").read_text())
LASTFM = json.loads((DATA / "lastfm.json").read_text())
API = "https://api.veltabex.com"
ALBUMS = {a["id"]: a for a in MUSIC["albums"]}


def token_for(user):
    return hmac.new(MUSIC["token_secret"].encode(), str(user["id"]).encode(), hashlib.sha256).hexdigest()


def album_json(album):
    image = {size: f"{API}/files/covers/{album['id']}_{px}.png" for size, px in (("small", 300), ("large", 600), ("thumbnail", 50))}
    artist = {"id": int(hashlib.md5(album["artist"].lower().encode()).hexdigest()[:6], 16), "name": album["artist"]}
    return {"id": album["id"], "title": album["title"], "artist": artist, "image": image,
            "release_date_original": album["release_date_original"], "tracks_count": len(album["tracks"]),
            "duration": sum(d for _, d in album["tracks"]), "genre": {"id": 1, "name": album["genre"]},
            "label": {"id": 1, "name": album["label"]}, "hires": album["hires"], "hires_streamable": album["hires"]}


def track_id(album, number):
    return int(album["id"][1:]) * 100 + number


def words(text):
    return re.findall(r"\w+", text.lower())


def wav(seconds, freq, rate=8000):
    period = b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * i * freq / rate))) for i in range(rate // freq))
    samples = period * (seconds * freq)
    return (b"RIFF" + struct.pack("<I", 36 + len(samples)) + b"WAVEfmt " + struct.pack("<IHHIIHH", 16, 1, 1, rate, rate * 2, 2, 16)
            + b"data" + struct.pack("<I", len(samples)) + samples)


def png(px, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\x00" + bytes(rgb) * px for _ in range(px))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", px, px, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def rss(feed):
    items = []
    for item in feed["items"]:
        parts = [f"<title>{escape(item['title'])}</title>", f"<link>{escape(item['link'])}</link>"]
        if "description" in item:
            parts.append(f"<description>{escape(item['description'])}</description>")
        if "content" in item:
            parts.append(f"<content:encoded><![CDATA[{item['content']}]]></content:encoded>")
        items.append("<item>" + "".join(parts) + "</item>")
    return ('<?xml version="1.0" encoding="UTF-8"?><rss version="2.0" xmlns:content="http://purl.org/rss/1.0/modules/content/">'
            f"<channel><title>{escape(feed['title'])}</title>{''.join(items)}</channel></rss>")


class Handler(BaseHTTPRequestHandler):
    def send(self, status, body, kind="application/json"):
        data = json.dumps(body).encode() if isinstance(body, (dict, list)) else body
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode()).items()}
        if self.headers.get("Host", "").split(":")[0] != "api.veltabex.com" or urlparse(self.path).path != "/v1/user/login":
            return self.send(404, {"status": "error", "code": 404, "message": "Not found"})
        user = next((u for u in MUSIC["users"] if u["email"] == form.get("email") and u["password"] == form.get("password")), None)
        if user is None:
            return self.send(401, {"status": "error", "code": 401, "message": "Invalid email or password"})
        self.send(200, {"user": {"id": user["id"], "login": user["login"], "email": user["email"], "credential": {}},
                        "user_auth_token": token_for(user)})

    def do_GET(self):
        host = self.headers.get("Host", "").split(":")[0]
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if host in FEEDS and url.path == "/feed/":
            return self.send(200, rss(FEEDS[host]).encode(), "application/rss+xml; charset=UTF-8")
        if host == "ws.audioscrobbler.com" and url.path == "/2.0/":
            return self.lastfm(query)
        if host == "api.veltabex.com":
            return self.music(url.path, query)
        self.send(404, {"message": "Not found"})

    def music(self, path, query):
        match = re.fullmatch(r"/files/tracks/(\d+)\.wav", path)
        if match:
            return self.send(200, wav(10, (200, 250, 320, 400, 500)[int(match.group(1)) % 5]), "audio/wav")
        match = re.fullmatch(r"/files/covers/(a\d+)_(\d+)\.png", path)
        if match and match.group(1) in ALBUMS:
            shade = hashlib.md5(match.group(1).encode()).digest()
            return self.send(200, png(int(match.group(2)) // 10, shade[:3]), "image/png")
        user = next((u for u in MUSIC["users"] if hmac.compare_digest(token_for(u), self.headers.get("X-User-Auth-Token", ""))), None)
        if user is None:
            return self.send(401, {"status": "error", "code": 401, "message": "User authentication is required"})
        if path == "/v1/favorite/albums":
            items = [album_json(ALBUMS[i]) for i in MUSIC["favorites"].get(str(user["id"]), [])]
            return self.send(200, {"albums": {"items": items, "total": len(items), "offset": 0, "limit": len(items)}})
        if path == "/v1/album/search":
            wanted = words(query.get("query", ""))
            found = [a for a in MUSIC["albums"] if wanted and all(w in words(a["title"] + " " + a["artist"]) for w in wanted)]
            items = [album_json(a) for a in found[:int(query.get("limit", 10))]]
            return self.send(200, {"albums": {"items": items, "total": len(found), "offset": 0, "limit": len(items)}})
        if path == "/v1/album/get" and query.get("album_id") in ALBUMS:
            album = ALBUMS[query["album_id"]]
            tracks = [{"id": track_id(album, n), "title": title, "duration": duration, "track_number": n,
                       "hires_streamable": album["hires"]} for n, (title, duration) in enumerate(album["tracks"], 1)]
            return self.send(200, dict(album_json(album), tracks={"items": tracks}))
        if path == "/v1/track/stream":
            known = {track_id(a, n) for a in MUSIC["albums"] for n in range(1, len(a["tracks"]) + 1)}
            if int(query.get("track_id", "0")) in known:
                return self.send(200, {"url": f"{API}/files/tracks/{query['track_id']}.wav"})
        self.send(404, {"status": "error", "code": 404, "message": "Not found"})

    def lastfm(self, query):
        if query.get("api_key") not in LASTFM["api_keys"]:
            return self.send(403, {"error": 10, "message": "Invalid API key - You must be granted a valid key by last.fm"})
        artists = {name.lower(): (name, tags) for name, tags in LASTFM["artists"].items()}
        found = artists.get(query.get("artist", "").lower())
        if found is None:
            return self.send(200, {"error": 6, "message": "The artist you supplied could not be found"})
        name, tags = found
        if query.get("method") == "artist.getTopTags":
            return self.send(200, {"toptags": {"tag": [{"name": t, "count": 100 - 10 * i} for i, t in enumerate(tags)],
                                               "@attr": {"artist": name}}})
        if query.get("method") == "artist.getSimilar":
            scored = [(len(set(tags) & set(other)) / len(set(tags) | set(other)), other_name)
                      for other_name, other in LASTFM["artists"].items() if other_name != name]
            scored = sorted((s for s in scored if s[0] > 0), key=lambda s: -s[0])[:int(query.get("limit", 100))]
            return self.send(200, {"similarartists": {"artist": [{"name": n, "match": f"{s:.6f}"} for s, n in scored],
                                                      "@attr": {"artist": name}}})
        self.send(400, {"error": 3, "message": "Invalid Method - No method with that name in this package"})

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(sys.argv[1], sys.argv[2])
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print("stand-in serving on https://127.0.0.1:443", flush=True)
    server.serve_forever()
