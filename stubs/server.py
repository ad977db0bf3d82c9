# Stand-in for the app's web service (the mp_*.php scripts), for running and testing the app on this
# machine: Python 3 standard library only, data in memory, made anew at each start.
# Usage: python3 stubs/server.py PORT    (login "operator", password "polaris")
import datetime, json, sys, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

USERS = {"operator": "polaris"}
sessions, notify = set(), {}
today = datetime.date.today()
# mailing code -> (date, name); message code -> [mailing, phone, text, status]
mailings = {"1": (today, "Акция дня"), "2": (today, "Напоминание о записи"),
            "3": (today - datetime.timedelta(days=3), "Новости недели"),
            "4": (today - datetime.timedelta(days=10), "Опрос клиентов")}
messages = {
    "101": ["1", "+79001110001", "Скидка 10% только сегодня", "new"],
    "102": ["1", "+79001110002", "Скидка 10% только сегодня", "new"],
    "103": ["1", "+79001110003", "Скидка 10% только сегодня", "sent"],
    "201": ["2", "+79001110004", "Напоминаем о записи к врачу завтра в 10:00. При невозможности прийти "
                                 "позвоните по телефону регистратуры, чтобы перенести приём.", "new"],
    "301": ["3", "+79001110005", "Новости недели: открыт новый офис", "sent"],
    "401": ["4", "+79001110006", "Оцените нашу работу от 1 до 5", "sent"],
}


def set_statuses(body):
    for code in body["messagesstarted"] + body["messagessent"]:
        if code in messages:
            messages[code][3] = "sent" if code in body["messagessent"] else "started"


def message_list(codes):
    return [{"code": c, "phone": messages[c][1], "text": messages[c][2], "status": messages[c][3]} for c in codes]


def answer(script, body):
    if script == "mp_login.php":
        if USERS.get(body["login"]) != body["password"]:
            return {"result": "error", "message": "Неверный логин или пароль"}
        session = uuid.uuid4().hex
        sessions.add(session)
        return {"result": "ok", "session": session}
    if body.get("session") not in sessions:
        return {"result": "error", "message": "Сессия не найдена, войдите снова"}
    if script == "mp_mailings.php":
        start, end = (datetime.date.fromisoformat(body[k]) for k in ("datestart", "dateend"))
        found = []
        for code, (date, name) in sorted(mailings.items()):
            if start <= date <= end:
                statuses = [m[3] for m in messages.values() if m[0] == code]
                found.append({"date": date.isoformat(), "code": code, "name": name, "quantity": len(statuses),
                              "sent": statuses.count("sent"), "delivered": statuses.count("delivered"),
                              "not_delivered": statuses.count("not_delivered")})
        return {"result": "ok", "mailings": found}
    if script == "mp_messages.php":
        return {"result": "ok", "messages": message_list(c for c in sorted(messages) if messages[c][0] == body["mailing"])}
    if script == "mp_notify_admin.php":
        notify[body["session"]] = body["notify"]
        return {"result": "ok", "notify": notify[body["session"]]}
    if script in ("mp_new_messages_exist.php", "mp_new_messages.php", "mp_set_statuses.php"):
        set_statuses(body)
        new = [c for c in sorted(messages) if messages[c][3] == "new"]
        if script == "mp_new_messages_exist.php":
            return {"result": "ok", "exist": bool(new)}
        if script == "mp_new_messages.php":
            return {"result": "ok", "messages": message_list(new)}
        return {"result": "ok", "success": True}
    return {"result": "error", "message": "Неизвестный скрипт " + script}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        try:
            reply = answer(self.path.strip("/"), json.loads(self.rfile.read(int(self.headers["Content-Length"]))))
        except (ValueError, KeyError, TypeError) as e:
            reply = {"result": "error", "message": "Неверный запрос: %r" % e}
        data = json.dumps(reply, ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
