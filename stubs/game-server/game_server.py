#!/usr/bin/env python3
"""Stand-in for the game server that HttpUtils talks to (a game's server, not rebuilt here).

    python3 game_server.py DATA.json

Listens on 127.0.0.1:80 and serves the endpoints of HttpUtils from the data file's "matches",
"questions", "players" and "users", and from what is posted, which it keeps in memory. Every
request that posts something is also printed to standard output as one JSON line.
"""
import base64
import itertools
import json
import sys
import threading
import xml.etree.ElementTree as ET
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

MATCH_FIELDS = ('id team1name team2name team1code team2code team1runs team2runs team1wickets team2wickets '
                'team1overs team2overs team1flag team2flag starts_at ended_at match_result sport_id '
                'created_at updated_at').split()
QUESTION_FIELDS = ('id match_id title q_type a_type a_range_low a_range_high answer_by template_id code '
                   'res_team_code res_player_code res_int res_float res_tf created_at updated_at').split()
PLAYER_FIELDS = 'name player_code created_at updated_at'.split()
ANSWER_FIELDS = 'a_team_code a_player_code a_int a_float a_tf'.split()
RESULTS = dict(zip(ANSWER_FIELDS, 'res_team_code res_player_code res_int res_float res_tf'.split()))
MEDALS = ('gold', 'silver', 'bronze')

lock = threading.Lock()
ids = itertools.count(1)
data = {}
users = {}      # email -> {"id", "name", "email", "password"}
answers = []    # {"id", "user_id", "question_id", "match_id", a_* fields, "created_at", "updated_at"}


def filled(obj, fields):
    return {f: obj.get(f, '') for f in fields}


def when(text):
    return datetime.strptime(text, '%Y-%m-%dT%H:%M:%SZ').replace(tzinfo=timezone.utc) if text else None


def now_text():
    return datetime.now(timezone.utc).strftime('%Y-%m-%dT%H:%M:%SZ')


def add_user(name, email, password):
    users[email] = {'id': next(ids), 'name': name, 'email': email, 'password': password}


def right(answer):
    """True when one of the answer's values equals its question's result."""
    question = next((q for q in data['questions'] if str(q['id']) == str(answer['question_id'])), {})
    for field, result in RESULTS.items():
        mine, theirs = str(answer.get(field, '')), str(question.get(result, ''))
        if mine and theirs:
            try:
                if float(mine) == float(theirs):
                    return True
            except ValueError:
                if mine == theirs:
                    return True
    return False


def points(user, match_id=None):
    return sum(1 for a in answers if a['user_id'] == user['id'] and right(a)
               and (match_id is None or str(a['match_id']) == str(match_id)))


def current_match():
    now = datetime.now(timezone.utc)
    started = [m for m in data['matches'] if when(m.get('starts_at')) and when(m['starts_at']) <= now]
    later = [m for m in data['matches'] if m not in started]
    match = max(started, key=lambda m: when(m['starts_at'])) if started else \
        min(later, key=lambda m: m.get('starts_at', '')) if later else None
    if match is None:
        return None
    out = filled(match, MATCH_FIELDS)
    ended = when(match.get('ended_at'))
    out['ended'] = 'true' if ended and ended <= now else 'false'
    return out


class Handler(BaseHTTPRequestHandler):

    def reply(self, code, body, headers=()):
        raw = (body if isinstance(body, str) else json.dumps(body)).encode()
        self.send_response(code)
        for name, value in headers:
            self.send_header(name, value)
        self.send_header('Content-Length', str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def user(self):
        """The user of a valid Basic Authorization header, or None."""
        auth = self.headers.get('Authorization', '')
        if not auth.startswith('Basic '):
            return None
        email, _, password = base64.b64decode(auth[6:]).decode().partition(':')
        user = users.get(email)
        return user if user and user['password'] == password else None

    def do_GET(self):
        self.serve('GET')

    def do_POST(self):
        self.serve('POST')

    def serve(self, method):
        url = urlsplit(self.path)
        path = url.path.strip('/')
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode()
        with lock:
            if path in ('postAnswers', 'getAnswersForUserForMatch', 'getScoreForUser', 'addFeedback',
                        'addFriends', 'addFbID', 'inviteFriends'):
                user = self.user()
                if user is None:
                    return self.reply(401, 'unauthorized', [('WWW-Authenticate', 'Basic realm="game"')])
            else:
                user = None
            if method == 'POST':
                print(json.dumps({'path': path, 'query': query, 'body': body,
                                  'user': user and user['email']}), flush=True)
            code, out = self.answer(path, query, body, user)
        self.reply(code, out)

    def answer(self, path, query, body, user):
        if path == 'addNewUserByAPI':
            if query.get('email', '') in users:
                return 200, 'failed'
            add_user(query.get('name', ''), query.get('email', ''), query.get('pass', ''))
            return 200, 'success'
        if path == 'loginByAPI':
            known = users.get(query.get('email', ''))
            return 200, 'true' if known and known['password'] == query.get('password') else 'false'
        if path == 'getMatchesForSport':
            return 200, [{'match': filled(m, MATCH_FIELDS)} for m in data['matches']]
        if path == 'getQuestionsByMatch':
            return 200, [{'question': filled(q, QUESTION_FIELDS)} for q in data['questions']
                         if str(q['match_id']) == query.get('match')]
        if path == 'getPlayersForTeam':
            return 200, [{'player': dict(filled(p, PLAYER_FIELDS), id=p['id'], team_id=p.get('team_id', 0))}
                         for p in data['players'] if p.get('team_code') == query.get('team')]
        if path == 'getCurrentMatchInfo':
            match = current_match()
            return (200, {'match': match}) if match else (404, 'no match')
        if path == 'postAnswers':
            for element in ET.fromstring(body).iter('answer'):
                posted = {child.tag: (child.text or '') for child in element}
                old = next((a for a in answers if a['user_id'] == user['id']
                            and a['question_id'] == posted['question_id']), None)
                if old is None:
                    old = {'id': next(ids), 'user_id': user['id'], 'created_at': now_text()}
                    answers.append(old)
                old.update({f: '' for f in ANSWER_FIELDS})
                old.update({k: v for k, v in posted.items() if k != 'id'}, updated_at=now_text())
            return 201, 'created'
        if path == 'getAnswersForUserForMatch':
            return 200, [{'answer': dict(a, question_id=int(a['question_id']))} for a in answers
                         if a['user_id'] == user['id'] and str(a['match_id']) == query.get('match_id')]
        if path == 'getScoreForUser':
            match_id = query.get('match_id')
            return 200, {'total': points(user), 'match_total': points(user, match_id) if match_id else 0}
        if path == 'getLeaderBoard':
            board = sorted(users.values(), key=points, reverse=True)
            return 200, [{'name': u['name'], 'total': points(u)} for u in board]
        if path == 'getWinnersForMatch':
            match_id = query.get('match_id')
            players = [u for u in users.values()
                       if any(a['user_id'] == u['id'] and str(a['match_id']) == match_id for a in answers)]
            board = sorted(players, key=lambda u: points(u, match_id), reverse=True)
            return 200, [{'medal': medal, 'name': u['name'], 'points': points(u, match_id)}
                         for medal, u in zip(MEDALS, board)]
        if path in ('addFeedback', 'addFriends', 'addFbID', 'inviteFriends'):
            return 200, 'ok'
        return 404, 'not found'


def main():
    with open(sys.argv[1]) as f:
        data.update(json.load(f))
    for key in ('matches', 'questions', 'players', 'users'):
        data.setdefault(key, [])
    for u in data['users']:
        add_user(u['name'], u['email'], u['password'])
    ThreadingHTTPServer(('127.0.0.1', 80), Handler).serve_forever()


if __name__ == '__main__':
    main()
