#!/usr/bin/env python3
"""Stand-in for the school's API server: serves POST /exam/upload as UploadExam calls it.
Usage: upload_server.py PORT TOKEN FOLDER. Answers 401 unless Authorization is TOKEN; else stores
the exam part in FOLDER/<profile_id>/<file name> and answers {"success": "SUCCESS"}."""
import email
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

PORT, TOKEN, FOLDER = int(sys.argv[1]), sys.argv[2], sys.argv[3]


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        url = urlsplit(self.path)
        body = self.rfile.read(int(self.headers["Content-Length"]))
        if url.path != "/exam/upload":
            return self.send_error(404)
        if self.headers["Authorization"] != TOKEN:
            return self.send_error(401)
        parts = {}
        for chunk in body.split(b"--" + self.headers.get_param("boundary").encode())[1:-1]:
            head, _, data = chunk[2:-2].partition(b"\r\n\r\n")
            part = email.message_from_bytes(head)
            parts[part.get_param("name", header="content-disposition")] = (part.get_filename(), data)
        profile = parse_qs(url.query)["profile_id"][0]
        name, data = parts["exam"]
        os.makedirs(os.path.join(FOLDER, profile), exist_ok=True)
        path = os.path.join(FOLDER, profile, os.path.basename(name))
        with open(path, "wb") as f:
            f.write(data)
        print(f"stored profile {profile}, exam {parts['exam_name'][1].decode()!r}: {path}, {len(data)} bytes", flush=True)
        reply = json.dumps({"success": "SUCCESS"}).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(reply)))
        self.end_headers()
        self.wfile.write(reply)


HTTPServer(("localhost", PORT), Handler).serve_forever()
