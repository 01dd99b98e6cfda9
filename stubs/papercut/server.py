#!/usr/bin/env python3
# Stand-in for the print server that the program's PapercutService talks to, for development and
# tests. It answers every /api/internal/... call PapercutService makes with the JSON shapes of the
# program's DTOs (com.brarorex.barista.integration and integration.domain), working from a data file
# (users, balances, shared accounts, server info, email settings). Balances and print-room
# registrations live in memory and reset on restart. Every request except GET
# /api/internal/server-info (which PapercutService sends without a key) must carry the key of the
# key file, exactly, in its Authorization header; otherwise 401. The licence grants no published room
# of any type, always: the zeros are fixed in LICENSE below and nothing can change them.
# Python 3 standard library only.
#
#   python3 stubs/papercut/server.py [--port 9192] [--data stubs/papercut/data.json]
#                                    [--secret stubs/papercut/papercut.secret] [--host 127.0.0.1]
import argparse
import json
import os
import sys
import threading
import time
from decimal import Decimal, InvalidOperation
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
# LicenseRaw: the licence grants no published room of any type. Fixed; never read from anywhere.
LICENSE = {"printRooms": 0, "fabLabs": 0, "miniRooms": 0}
NO_KEY_PATHS = {"/api/internal/server-info"}  # PapercutService.serverInfo sends no Authorization
SELECTION_KEYS = ("personalAccountAllowed", "sharedAccountListAllowed", "sharedAccountPinAllowed")


class Store:
    """Data file contents; balances and registrations are changed in memory under one lock."""

    def __init__(self, path):
        with open(path, encoding="utf-8") as f:
            data = json.load(f, parse_float=Decimal)
        self.lock = threading.Lock()
        self.users = {int(u["id"]): u for u in data.get("users", [])}
        self.shared = {int(a["id"]): a for a in data.get("sharedAccounts", [])}
        for acc in list(self.users.values()) + list(self.shared.values()):
            acc["balance"] = Decimal(str(acc.get("balance", 0)))
        self.server_info = {"shareUsageData": bool(data.get("serverInfo", {}).get("shareUsageData", False))}
        mail = data.get("emailSettings", {})
        # EmailSettings: the local SMTP sink (GreenMail), plain SMTP on localhost.
        self.email = {"host": "localhost", "port": int(mail.get("port") or 3025),
                      "username": mail.get("username"), "password": mail.get("password"),
                      "ssl": False, "startTls": False, "fromAddress": mail.get("fromAddress")}
        self.rooms = {}  # print-room id -> name, as last registered


def user_json(u):  # UserDetailsResponse
    return {"id": int(u["id"]), "username": u["username"], "fullName": u.get("fullName"),
            "email": u.get("email"), "operator": bool(u.get("operator", False))}


def shared_json(a):  # SharedAccount
    return {"id": int(a["id"]), "name": a["name"], "pin": a.get("pin")}


def errors(code, message):  # PapercutErrors: only the "errors" key (read by a strict mapper)
    return {"errors": [{"code": code, "message": message}]}


def limit_of(query, name):
    """None when absent or empty (PapercutService sends an empty value for a null limit)."""
    raw = query.get(name, [""])[0].strip()
    if raw == "":
        return None
    n = int(raw)  # ValueError -> 400
    if n < 0:
        raise ValueError(name)
    return n


class Handler(BaseHTTPRequestHandler):
    server_version = "PapercutStandIn/1.0"
    protocol_version = "HTTP/1.1"

    def log_request(self, code="-", size="-"):
        pass  # one line per request is written by reply()

    def log_message(self, fmt, *args):
        print("%s %s %s" % (time.strftime("%Y-%m-%d %H:%M:%S"), self.client_address[0], fmt % args), flush=True)

    def reply(self, status, body=None, note=""):
        payload = b"" if body is None else json.dumps(body, default=float).encode("utf-8")
        self.send_response(status)
        if body is not None:
            self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)
        self.log_message("%s %s -> %d%s", self.command, self.path, status, (" " + note) if note else "")


    def do_GET(self):
        self.handle_call("GET")

    def do_POST(self):
        self.handle_call("POST")

    def handle_call(self, method):
        url = urlsplit(self.path)
        path, query = url.path.rstrip("/"), parse_qs(url.query, keep_blank_values=True)
        parts = [unquote(p) for p in path.split("/")[1:]]
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length > 0 else b""  # always drained, for keep-alive
        if path not in NO_KEY_PATHS and self.headers.get("Authorization") != self.server.key:
            return self.reply(401, errors("UNAUTHORIZED", "Missing or wrong API key."), "refused: bad key")
        try:
            body = json.loads(raw.decode("utf-8"), parse_float=Decimal) if raw and method == "POST" else None
        except (ValueError, UnicodeDecodeError):
            return self.reply(400, errors("INVALID_REQUEST", "The body is not JSON."))
        if parts[:2] != ["api", "internal"]:
            return self.reply(404, errors("NOT_FOUND", "No such path."))
        try:
            self.route(method, parts[2:], query, body)
        except ValueError as e:
            self.reply(400, errors("INVALID_REQUEST", "Invalid parameter: %s" % e))
        except Exception as e:  # never leave the caller without an answer
            self.reply(500, errors("INTERNAL_ERROR", repr(e)))

    def route(self, method, p, query, body):
        st = self.server.store
        if method == "GET" and p == ["license"]:
            return self.reply(200, dict(LICENSE))
        if method == "GET" and p == ["server-info"]:
            return self.reply(200, st.server_info)
        if method == "GET" and p == ["email-notifications-settings"]:
            return self.reply(200, st.email)
        if method == "GET" and p == ["users"]:
            term = query.get("search-term", [""])[0].strip().lower()
            limit = limit_of(query, "results")
            found = [user_json(u) for u in st.users.values()
                     if not term or any(term in (u.get(k) or "").lower() for k in ("username", "fullName", "email"))]
            return self.reply(200, {"users": found[:limit] if limit is not None else found})
        if method == "POST" and p == ["account-charges"]:
            return self.charge(body)
        if method == "POST" and p == ["jarrah", "print-rooms"]:
            try:
                rooms = {int(r["id"]): str(r["name"]) for r in body["printRooms"]}
            except (TypeError, KeyError, ValueError):
                raise ValueError("printRooms: expected a list of {id, name}")
            with st.lock:
                st.rooms = rooms
                listed = ", ".join("%d=%r" % kv for kv in sorted(st.rooms.items()))
            return self.reply(204, None, "registered print rooms: [%s]" % listed)
        if method == "GET" and p == ["jarrah", "print-rooms"]:  # for checking by hand
            with st.lock:
                return self.reply(200, {"printRooms": [{"id": i, "name": n} for i, n in sorted(st.rooms.items())]})
        if method == "GET" and len(p) >= 2 and p[0] == "users":
            try:
                user = st.users.get(int(p[1]))
            except ValueError:
                user = None
            if user is None:
                return self.reply(404, errors("USER_NOT_FOUND", "No user with id %s." % p[1]))
            if len(p) == 2:
                return self.reply(200, user_json(user))
            if p[2:] == ["account-selection-options"]:
                sel = user.get("accountSelection", {})
                return self.reply(200, {k: bool(sel.get(k, True)) for k in SELECTION_KEYS})
            if p[2:] == ["shared-accounts"]:
                term = query.get("search-term", [""])[0].strip().lower()
                limit = limit_of(query, "limit")
                found = [shared_json(a) for a in st.shared.values() if term in a["name"].lower()]
                return self.reply(200, found[:limit] if limit is not None else found)
            if len(p) == 4 and p[2] == "shared-accounts":
                acc = next((a for a in st.shared.values() if a.get("pin") == p[3]), None)
                if acc is None:
                    return self.reply(404, errors("SHARED_ACCOUNT_NOT_FOUND", "No shared account with that pin."))
                return self.reply(200, shared_json(acc))
        return self.reply(404, errors("NOT_FOUND", "No such path."))

    def charge(self, body):
        """PapercutChargeRequest -> PapercutChargeResponse, or 400 with PapercutErrors."""
        st = self.server.store
        try:
            user_id, account_id = int(body["userId"]), int(body["accountId"])
            kind = body["accountType"]
            amount = Decimal(str(body["amount"]))
            if kind not in ("PERSONAL", "SHARED") or not amount.is_finite() or amount < 0:
                raise ValueError
        except (TypeError, KeyError, ValueError, InvalidOperation):
            return self.reply(400, errors("INVALID_REQUEST", "Expected userId, accountType (PERSONAL|SHARED), "
                                          "accountId and a non-negative amount."))
        if user_id not in st.users:
            return self.reply(400, errors("USER_NOT_FOUND", "No user with id %d." % user_id), "charge refused")
        with st.lock:
            account = (st.users if kind == "PERSONAL" else st.shared).get(account_id)
            if account is None:
                return self.reply(400, errors("ACCOUNT_NOT_FOUND", "No %s account with id %d." % (kind, account_id)),
                                  "charge refused: no %s account %d" % (kind, account_id))
            if account["balance"] < amount:
                return self.reply(400, errors("INSUFFICIENT_BALANCE", "Balance %s is less than the amount %s."
                                              % (account["balance"], amount)),
                                  "charge refused: %s %d balance %s < %s" % (kind, account_id, account["balance"], amount))
            account["balance"] -= amount
            balance = account["balance"]
        return self.reply(200, {"success": True, "balance": balance, "error": None},
                          "charged %s to %s %d for user %d (balance now %s, comment %r)"
                          % (amount, kind, account_id, user_id, balance, body.get("comment")))


def main():
    ap = argparse.ArgumentParser(description="Print-server stand-in for PapercutService (development and tests).")
    ap.add_argument("--port", type=int, default=9192)
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--data", default=os.path.join(HERE, "data.json"))
    ap.add_argument("--secret", default=os.path.join(HERE, "papercut.secret"))
    args = ap.parse_args()
    with open(args.secret, encoding="utf-8") as f:
        key = f.read().strip()  # trimmed, as PapercutSecretProvider reads it
    if not key:
        sys.exit("The key file %s is empty." % args.secret)
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    server.daemon_threads = True
    server.key, server.store = key, Store(args.data)
    print("Print-server stand-in listening on http://%s:%d (data %s, key file %s)"
          % (args.host, args.port, args.data, args.secret), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
