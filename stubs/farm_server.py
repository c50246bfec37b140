#!/usr/bin/env python3
"""Stand-in for the farm server (outside code: the server that commands the irrigation controllers).

It answers every call of the app from farm_data.json beside it and keeps what the calls change
(irrigation commands, settings) while it runs:

    python3 stubs/farm_server.py [--port 8080] [--data stubs/farm_data.json]
"""
import argparse
import json
import os
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = {"farms": []}
COMMANDS = {"/irrigation/start": ("start", "on"), "/irrigation/pause": ("pause", "off"),
            "/irrigation/cancel": ("cancel", "off")}


def now():
    return datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def find_farm(pl):
    return next((farm for farm in DATA["farms"] if farm["user"]["pl"] == pl), None)


class Handler(BaseHTTPRequestHandler):
    def reply(self, body, code=200):
        raw = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")

    def farm_or_refuse(self, pl):
        farm = find_farm(pl)
        if farm is None:
            self.reply({"success": False, "message": f"등록되지 않은 PL입니다: {pl}"})
        return farm

    def do_GET(self):
        url = urlparse(self.path)
        farm = self.farm_or_refuse(parse_qs(url.query).get("pl", [None])[0])
        if farm is None:
            return
        if url.path == "/sensor/latest":
            self.reply({"success": True, "user": farm["user"], "data": farm["sensor"]})
        elif url.path == "/irrigation/logs":
            self.reply({"success": True, "logs": farm["logs"]})
        elif url.path == "/vcsetting":
            self.reply({"success": True, "vcsettingdatas": [farm["settings"]]})
        elif url.path == "/pldata":
            self.reply({"success": True, "pldata": farm["pldata"]})
        else:
            self.reply({"success": False, "message": "not found"}, 404)

    def do_POST(self):
        path = urlparse(self.path).path
        form = {key: values[0] for key, values in parse_qs(self.body()).items()}
        if path == "/login":
            farm = next((f for f in DATA["farms"] if f["user"]["cell"] == form.get("cell")), None)
            if farm is None or farm["password"] != form.get("password"):
                self.reply({"success": False, "message": "전화번호 또는 비밀번호가 맞지 않습니다."})
            else:
                self.reply({"success": True, "user": farm["user"], "data": farm["sensor"]})
        elif path in COMMANDS:
            farm = self.farm_or_refuse(form.get("pl"))
            if farm is None:
                return
            command, action = COMMANDS[path]
            farm["logs"].insert(0, {"event_time": now(), "event_type": "manual", "command": command,
                                    "mode": "manual", "action": action, "valve_number": None,
                                    "duration_min": None, "repeat_count": None})
            self.reply({"success": True, "message": f"{command} 명령을 보냈습니다."})
        else:
            self.reply({"success": False, "message": "not found"}, 404)

    def do_PATCH(self):
        path = urlparse(self.path).path
        if not path.startswith("/vcsetting/"):
            return self.reply({"success": False, "message": "not found"}, 404)
        farm = self.farm_or_refuse(path[len("/vcsetting/"):])
        if farm is None:
            return
        changes = json.loads(self.body() or "{}")
        changed_by = changes.pop("changed_by", None)
        farm["settings"].update(changes)
        farm["settings"]["rdate"] = now()
        self.reply({"success": True, "message": f"{len(changes)}개 항목 변경 ({changed_by})"})


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(__file__), "farm_data.json"))
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as data:
        DATA.update(json.load(data))
    server = ThreadingHTTPServer(("localhost", args.port), Handler)
    print(f"farm server stand-in on http://localhost:{args.port}/", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
