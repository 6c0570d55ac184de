#!/usr/bin/env python3
"""Stand-in for a serial receipt/label printer (a device, not rebuilt).

Opens a pseudo-terminal and prints its name under /dev (e.g. pts/3, what OpenPort takes) as the
first line, then one line of upper-case hex for each chunk it receives. Each status request
DLE EOT n (10 04 n) is answered with one status byte: 0x12 with paper, 0x72 with --no-paper.
The handshake gets no answer.
"""
import os
import pty
import sys
import tty

status = b"\x72" if "--no-paper" in sys.argv[1:] else b"\x12"
master, slave = pty.openpty()
tty.setraw(slave)
print(os.ttyname(slave)[len("/dev/"):], flush=True)
tail = b""
while True:
    try:
        chunk = os.read(master, 4096)
    except OSError:
        break
    if not chunk:
        break
    print(chunk.hex().upper(), flush=True)
    data = tail + chunk
    start = 0
    while True:
        i = data.find(b"\x10\x04", start)
        if i < 0 or i + 2 >= len(data):
            break
        os.write(master, status)
        start = i + 3
    tail = data[max(start, len(data) - 2):]
