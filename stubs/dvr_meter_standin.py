#!/usr/bin/env python3
"""Stand-in for the two devices the phone app talks to over Wi-Fi sockets: the motorcycle video
recorder (DVR, "T7", ConnectThread on the phone) and the instrument cluster (meter, "YB",
TickThread on the phone). Not the real devices: a plain program on this machine, loopback only.

As the DVR it serves a folder of recordings named like 2019-10-29-05-05-02-front.mp4 / -rear.mp4:
it lists them as the SQLite table camera(filename, filesize in KB), sends them, deletes them (one,
or a delfile.txt list with progress) and reports restore-SD / reset-data progress. Restore SD and
reset data only report progress; they change no file.
As the meter it answers each {8,1} heartbeat with 15 bytes (speed, UI version, MCU version, car
type from the command line), {4,1,0xf1} with its SN, and takes a firmware transfer ({1,1} T5 or
{3,1} MCU, 8-byte length, bytes), reporting progress triples up to 100 and saving the bytes as
<folder>/received-t5.bin or received-mcu.bin.

  python3 stubs/dvr_meter_standin.py FOLDER [--mode 0|1] [--dvr-port 9600] [--meter-port 9601]
      [--speed 0] [--ui 9000] [--mcu 512] [--car-type 2] [--sn SN0123456789]

--mode 0 (hot-spot connection): the phone listens, the stand-in connects to 127.0.0.1 and
reconnects whenever the link drops. --mode 1 (scan-code / Wi-Fi Direct): the stand-in is the group
owner and listens on 127.0.0.1. The ports are PhoneService.DVR_PORT and PhoneService.YB_PORT.
Python 3 standard library only.
"""
import argparse
import os
import queue
import re
import socket
import sqlite3
import struct
import sys
import tempfile
import threading
import time

HEAD = b'\x55\x44\x33'
# The phone takes a DVR frame only when one read returns exactly its 5 bytes, and parses meter
# replies as one read each, so every write is followed by a pause.
GAP = 0.3
METER_GAP = 0.1
VIDEO = re.compile(r'^\d{4}(-\d{2}){5}-(front|rear)\.mp4$')
SIDES = {1: 'front', 2: 'rear'}


def log(who, *text):
    sys.stderr.write(' '.join([time.strftime('%H:%M:%S'), who] + [str(t) for t in text]) + '\n')
    sys.stderr.flush()


def recv_exact(sock, n):
    data = b''
    while len(data) < n:
        chunk = sock.recv(n - len(data))
        if not chunk:
            raise EOFError
        data += chunk
    return data


class DvrLink:
    def __init__(self, sock, folder):
        self.sock = sock
        self.folder = folder
        self.jobs = queue.Queue()
        self.cancel = threading.Event()

    def videos(self, side):
        """Recordings of one side (front/rear) now in the folder: {name: size in bytes}."""
        return {name: os.path.getsize(os.path.join(self.folder, name))
                for name in sorted(os.listdir(self.folder))
                if VIDEO.match(name) and name.endswith('-%s.mp4' % side)}

    def send(self, *parts):
        for part in parts:
            self.sock.sendall(part)
            time.sleep(GAP)

    def frame(self, cmd, sub, payload=None):
        self.send(HEAD + bytes([cmd, sub]), *([payload] if payload is not None else []))

    def read_utf(self):
        length = struct.unpack('>H', recv_exact(self.sock, 2))[0]
        return recv_exact(self.sock, length).decode('utf-8')

    def serve(self):
        sender = threading.Thread(target=self.run_jobs, daemon=True)
        sender.start()
        head = b''
        try:
            while True:
                head = (head + recv_exact(self.sock, 5 - len(head)))[-5:]
                if head[:3] != HEAD:
                    head = head[1:]          # resynchronise on the next 55 44 33
                    continue
                cmd, sub = head[3], head[4]
                head = b''
                if cmd == 0x02:
                    name = self.read_utf()
                    self.cancel.clear()
                    self.jobs.put((self.send_video, sub, name))
                elif cmd == 0x03:
                    self.jobs.put((self.delete_one, sub, self.read_utf()))
                elif cmd == 0x05:
                    self.jobs.put((self.progress, 0x02, 'restore SD'))
                elif cmd == 0x06:
                    self.jobs.put((self.progress, 0x04, 'reset data'))
                elif cmd == 0x07:
                    self.jobs.put((self.frame, 0x07, 0x01))
                elif cmd == 0x08:
                    length = struct.unpack('>i', recv_exact(self.sock, 4))[0]
                    names = recv_exact(self.sock, length).decode('utf-8').split()
                    self.jobs.put((self.delete_many, sub, names))
                elif cmd == 0x09:
                    self.jobs.put((self.send_db, sub))
                elif cmd == 0x12:
                    log('DVR', 'cancel download')
                    self.cancel.set()
                else:
                    log('DVR', 'unknown command %02x %02x' % (cmd, sub))
        except (EOFError, OSError) as e:
            log('DVR', 'link closed', repr(e))
        finally:
            self.jobs.put(None)
            self.sock.close()

    def run_jobs(self):
        while True:
            job = self.jobs.get()
            if job is None:
                return
            try:
                job[0](*job[1:])
            except OSError as e:
                log('DVR', 'send failed', repr(e))
                return

    def send_video(self, sub, name):
        size = self.videos(SIDES.get(sub, '')).get(name)
        if size is None:
            log('DVR', 'no such file', name)
            self.frame(0x04, 0x01)
            return
        log('DVR', 'sending', name, size)
        self.frame(0x02, sub)
        utf = name.encode('utf-8')
        self.sock.sendall(struct.pack('>H', len(utf)) + utf + struct.pack('>i', size))
        with open(os.path.join(self.folder, name), 'rb') as f:
            last = False
            while not last:
                # the chunk in flight when a cancel arrives still goes: the phone checks after a read
                last = self.cancel.is_set()
                chunk = f.read(64 * 1024)
                if not chunk:
                    break
                self.sock.sendall(chunk)
                time.sleep(0.01)
        log('DVR', 'cancelled' if self.cancel.is_set() else 'sent', name)
        self.cancel.clear()
        time.sleep(GAP)

    def delete_one(self, sub, name):
        if name in self.videos(SIDES.get(sub, '')):
            os.remove(os.path.join(self.folder, name))
            log('DVR', 'deleted', name)
        else:
            self.frame(0x04, 0x01)

    def delete_many(self, sub, names):
        side = SIDES.get(sub, '')
        for i, name in enumerate(names):
            if name in self.videos(side):
                os.remove(os.path.join(self.folder, name))
                log('DVR', 'deleted', name)
            self.frame(0x08, sub, struct.pack('>i', (i + 1) * 100 // len(names)))
        if not names:
            self.frame(0x08, sub, struct.pack('>i', 100))

    def send_db(self, sub):
        side = SIDES.get(sub, '')
        videos = self.videos(side)
        if not videos:
            self.frame(0x04, 0x02 + sub)     # 04 03 no front DB, 04 04 no rear DB
            return
        fd, path = tempfile.mkstemp(suffix='.db')
        os.close(fd)
        try:
            db = sqlite3.connect(path)
            db.execute('CREATE TABLE camera (filename TEXT, filesize INTEGER)')
            db.executemany('INSERT INTO camera (filename, filesize) VALUES (?, ?)',
                           [(name, size // 1024) for name, size in videos.items()])
            db.commit()
            db.close()
            with open(path, 'rb') as f:
                data = f.read()
        finally:
            os.remove(path)
        log('DVR', 'sending %s list: %d files' % (side, len(videos)))
        self.frame(0x09, sub, struct.pack('>i', len(data)) + data)

    def progress(self, sub, what):
        for p in range(20, 101, 20):
            self.frame(0x05, sub, struct.pack('>i', p))
        if sub == 0x02:
            self.frame(0x05, 0x03)
        log('DVR', what, 'done')


class MeterLink:
    def __init__(self, sock, args):
        self.sock = sock
        self.args = args

    def send(self, data):
        self.sock.sendall(data)
        time.sleep(METER_GAP)

    def serve(self):
        a = self.args
        try:
            while True:
                cmd = recv_exact(self.sock, 2)
                if cmd == b'\x08\x01':
                    self.send(struct.pack('>BBBiii', 8, 1, a.speed, a.ui, a.mcu, a.car_type))
                elif cmd == b'\x04\x01':
                    what = recv_exact(self.sock, 1)[0]
                    if what == 0xf1:
                        self.send(b'\x04\x01\x01' + a.sn.encode('utf-8'))
                    elif what == 0x02:
                        log('meter', 'password', struct.unpack('>i', recv_exact(self.sock, 4))[0])
                        self.send(b'\x04\x01\x02')
                    elif what == 0x03:
                        self.send(b'\x04\x01\x03')
                elif cmd in (b'\x01\x01', b'\x03\x01'):
                    self.firmware(cmd)
                else:
                    log('meter', 'unknown command', cmd.hex())
        except (EOFError, OSError) as e:
            log('meter', 'link closed', repr(e))
        finally:
            self.sock.close()

    def firmware(self, cmd):
        length = struct.unpack('>q', recv_exact(self.sock, 8))[0]
        name = 'received-t5.bin' if cmd[0] == 1 else 'received-mcu.bin'
        log('meter', 'receiving', name, length)
        got, sent, last = 0, -1, 0.0
        with open(os.path.join(self.args.folder, name), 'wb') as f:
            while got < length:
                chunk = self.sock.recv(min(256 * 1024, length - got))
                if not chunk:
                    raise EOFError
                f.write(chunk)
                got += len(chunk)
                p = got * 100 // length
                if p != sent and (p == 100 or time.time() - last > 0.2):
                    self.send(cmd + bytes([p]))
                    sent, last = p, time.time()
        if length == 0:
            self.send(cmd + bytes([100]))
        log('meter', 'received', name)


def client_loop(who, port, make_link):
    while True:
        try:
            sock = socket.create_connection(('127.0.0.1', port))
        except OSError:
            time.sleep(2)
            continue
        log(who, 'connected to 127.0.0.1:%d' % port)
        make_link(sock).serve()
        time.sleep(1)


def server_loop(who, port, make_link):
    srv = socket.socket()
    srv.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    srv.bind(('127.0.0.1', port))
    srv.listen(1)
    log(who, 'listening on 127.0.0.1:%d' % port)
    while True:
        sock, _ = srv.accept()
        log(who, 'phone connected')
        make_link(sock).serve()


def main():
    p = argparse.ArgumentParser(description='DVR + meter stand-in (loopback only)')
    p.add_argument('folder', help='folder of recordings (…-front.mp4 / …-rear.mp4)')
    p.add_argument('--mode', type=int, choices=(0, 1), default=0,
                   help='0: connect to the phone (hot spot), 1: listen (Wi-Fi Direct group owner)')
    p.add_argument('--dvr-port', type=int, default=9600)
    p.add_argument('--meter-port', type=int, default=9601)
    p.add_argument('--speed', type=int, default=0, help='meter speed, 0-255')
    p.add_argument('--ui', type=int, default=9000, help='meter UI (T5) version')
    p.add_argument('--mcu', type=int, default=512, help='meter MCU version')
    p.add_argument('--car-type', type=int, default=2, help='meter car type')
    p.add_argument('--sn', default='SN0123456789', help='meter SN, 3/6/9/12/15 characters')
    args = p.parse_args()
    if len(args.sn.encode('utf-8')) % 3 or len(args.sn.encode('utf-8')) > 15:
        p.error('the SN reply is read as one frame of at most 18 bytes, a multiple of 3')
    loop = client_loop if args.mode == 0 else server_loop
    threads = [threading.Thread(target=loop, daemon=True, args=(
                   'DVR', args.dvr_port, lambda s: DvrLink(s, args.folder))),
               threading.Thread(target=loop, daemon=True, args=(
                   'meter', args.meter_port, lambda s: MeterLink(s, args)))]
    for t in threads:
        t.start()
    try:
        while True:
            time.sleep(3600)
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
