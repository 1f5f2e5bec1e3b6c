#!/usr/bin/env python3
"""Stand-in for the two HTTP services the monitor talks to, which can't be had here.

- The Splunk Observability (SignalFx) ingest API: POST /v2/datapoint. A request without the
  expected X-SF-TOKEN is refused with 401, a body that isn't a datapoint document with 400;
  otherwise each datapoint taken is printed and the answer is 200.
- HashiCorp Vault: POST /v1/auth/approle/login checks role_id and secret_id and answers a new client
  token; GET on the secret path answers SIEBEL_USER and SIEBEL_PASS to a token it issued, 403 to any
  other. The login defaults to the one of the srvrmgr stand-in (stubs/siebel/enterprise.json).

It serves HTTP on --port and, given --https-port, --cert and --key, HTTPS too. Defaults match
config.yml.
"""
import argparse
import json
import os
import secrets
import ssl
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))


def is_datapoint(point):
    return (isinstance(point, dict) and isinstance(point.get("metric"), str)
            and isinstance(point.get("value"), (int, float)) and not isinstance(point.get("value"), bool)
            and isinstance(point.get("dimensions"), dict)
            and all(isinstance(v, str) for v in point["dimensions"].values())
            and isinstance(point.get("timestamp"), int) and not isinstance(point.get("timestamp"), bool))


def is_datapoint_document(body):
    return (isinstance(body, dict) and set(body) <= {"gauge", "counter"}
            and all(isinstance(body[kind], list) and all(is_datapoint(p) for p in body[kind]) for kind in body))


class Handler(BaseHTTPRequestHandler):
    settings = None
    tokens = set()

    def answer(self, code, body=None):
        data = json.dumps(body, separators=(",", ":")).encode() if body is not None else b""
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def read_json(self):
        try:
            return json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"null")
        except ValueError:
            return None

    def do_POST(self):
        s = self.settings
        if self.path == "/v2/datapoint":
            if self.headers.get("X-SF-TOKEN") != s.token:
                return self.answer(401, {"error": "invalid token"})
            body = self.read_json()
            if not is_datapoint_document(body):
                return self.answer(400, {"error": "not a datapoint document"})
            for kind in ("gauge", "counter"):
                for p in body.get(kind, []):
                    print("%s %s %s %s %s" % (kind, p["metric"], p["value"], json.dumps(p["dimensions"]), p["timestamp"]), flush=True)
            return self.answer(200, "OK")
        if self.path == "/v1/auth/approle/login":
            body = self.read_json()
            if not isinstance(body, dict) or "role_id" not in body or "secret_id" not in body:
                return self.answer(400, {"errors": ["missing role_id or secret_id"]})
            if body["role_id"] != s.role_id or body["secret_id"] != s.secret_id:
                return self.answer(403, {"errors": ["invalid role or secret ID"]})
            token = "hvs." + secrets.token_urlsafe(24)
            self.tokens.add(token)
            return self.answer(200, {"auth": {"client_token": token, "lease_duration": 3600}})
        self.answer(404, {"errors": ["no handler for " + self.path]})

    def do_GET(self):
        s = self.settings
        if self.path != s.secret_path:
            return self.answer(404, {"errors": ["no handler for " + self.path]})
        if self.headers.get("X-Vault-Token") not in self.tokens:
            return self.answer(403, {"errors": ["permission denied"]})
        self.answer(200, {"data": {"SIEBEL_USER": s.siebel_user, "SIEBEL_PASS": s.siebel_pass}})

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))


def main():
    with open(os.path.join(HERE, "siebel", "enterprise.json")) as f:
        enterprise = json.load(f)
    p = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    p.add_argument("--host", default="127.0.0.1")
    p.add_argument("--port", type=int, default=8088)
    p.add_argument("--https-port", type=int)
    p.add_argument("--cert")
    p.add_argument("--key")
    p.add_argument("--token", default="stand-in-ingest-token", help="the expected X-SF-TOKEN")
    p.add_argument("--role-id", default="siebel-monitor-role")
    p.add_argument("--secret-id", default="siebel-monitor-secret")
    p.add_argument("--secret-path", default="/v1/app/crmkafka/uat/secret")
    p.add_argument("--siebel-user", default=enterprise["user"])
    p.add_argument("--siebel-pass", default=enterprise["password"])
    Handler.settings = p.parse_args()
    s = Handler.settings
    servers = [ThreadingHTTPServer((s.host, s.port), Handler)]
    if s.https_port:
        https = ThreadingHTTPServer((s.host, s.https_port), Handler)
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(s.cert, s.key)
        https.socket = context.wrap_socket(https.socket, server_side=True)
        servers.append(https)
    for server in servers[1:]:
        threading.Thread(target=server.serve_forever, daemon=True).start()
    print("serving on %s" % ", ".join("%s:%d" % srv.server_address for srv in servers), flush=True)
    servers[0].serve_forever()


if __name__ == "__main__":
    main()
