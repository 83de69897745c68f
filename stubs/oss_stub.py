#!/usr/bin/env python3
"""Stand-in for Aliyun OSS on this machine, not the real service: a small HTTP server that
stores the body of PUT /{bucket}/{key} under a folder and serves it back on GET (with Range),
as the OSS SDK calls it when its endpoint is http://localhost:PORT.
Usage: oss_stub.py [port] [folder]   (defaults: 9000, /tmp/oss_stub)"""
import hashlib
import mimetypes
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

ROOT = sys.argv[2] if len(sys.argv) > 2 else "/tmp/oss_stub"


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def path_of(self):
        key = self.path.split("?")[0].lstrip("/")
        return os.path.join(ROOT, os.path.normpath("/" + key).lstrip("/"))

    def answer(self, code, body=b"", headers=()):
        self.send_response(code)
        for name, value in headers:
            self.send_header(name, value)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def do_PUT(self):
        data = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        path = self.path_of()
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "wb") as f:
            f.write(data)
        self.answer(200, headers=[("ETag", '"%s"' % hashlib.md5(data).hexdigest().upper())])

    def do_GET(self):
        path = self.path_of()
        if not os.path.isfile(path):
            return self.answer(404, b"NoSuchKey")
        with open(path, "rb") as f:
            data = f.read()
        headers = [("Content-Type", mimetypes.guess_type(path)[0] or "application/octet-stream"),
                   ("Accept-Ranges", "bytes")]
        spec = self.headers.get("Range", "")
        if spec.startswith("bytes=") and "," not in spec:
            first, last = spec[6:].split("-")
            start = int(first) if first else max(len(data) - int(last), 0)
            end = int(last) if first and last else len(data) - 1
            headers.append(("Content-Range", "bytes %d-%d/%d" % (start, end, len(data))))
            return self.answer(206, data[start:end + 1], headers)
        self.answer(200, data, headers)

    do_HEAD = do_GET


if __name__ == "__main__":
    ThreadingHTTPServer(("localhost", int(sys.argv[1]) if len(sys.argv) > 1 else 9000), Handler).serve_forever()
