#!/usr/bin/env python3
"""Writes the event sounds of src/main/res/raw: short two-tone beeps, 16-bit PCM mono WAV at 16 kHz.

Each event gets its own pair of tones (rising for "on/start/join", falling for "off/stop/leave"),
so the events can be told apart by ear. Run from the project folder: python3 scripts/sounds.py
"""
import math
import os
import struct
import wave

RATE = 16000
LENGTH = 0.12  # seconds

# event -> (first tone Hz, second tone Hz)
SOUNDS = {
    'logged_on': (660, 990), 'logged_off': (990, 660),
    'newuser': (520, 780), 'removeuser': (780, 520),
    'serverlost': (440, 220),
    'user_message': (880, 1175), 'user_msg_sent': (1175, 880),
    'channel_message': (740, 988), 'channel_message_sent': (988, 740),
    'broadcast_message': (1320, 1320),
    'typing': (1500, 1500),
    'voiceact_on': (600, 900), 'voiceact_off': (900, 600),
    'vox_enable': (700, 1050), 'vox_disable': (1050, 700),
    'vox_me_enable': (800, 1200), 'vox_me_disable': (1200, 800),
    'txqueue_start': (500, 1000), 'txqueue_stop': (1000, 500),
    'fileupdate': (620, 620), 'filetx_complete': (620, 930),
    'desktopaccessreq': (350, 700), 'desktopsession': (450, 450),
    'videosession': (550, 550), 'questionmode': (840, 1260),
    'mute_all': (400, 300), 'unmute_all': (300, 400),
    'intercept': (1000, 1400), 'interceptend': (1400, 1000),
    'on': (950, 1425), 'off': (1425, 950),
}


def samples(f1, f2):
    n = int(RATE * LENGTH)
    fade = int(RATE * 0.01)
    phase = 0.0
    for i in range(n):
        freq = f1 if i < n // 2 else f2
        phase += 2 * math.pi * freq / RATE
        gain = min(1.0, i / fade, (n - 1 - i) / fade)
        yield int(12000 * gain * math.sin(phase))


def main():
    out = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'res', 'raw')
    os.makedirs(out, exist_ok=True)
    for name, (f1, f2) in sorted(SOUNDS.items()):
        with wave.open(os.path.join(out, name + '.wav'), 'wb') as w:
            w.setnchannels(1)
            w.setsampwidth(2)
            w.setframerate(RATE)
            w.writeframes(b''.join(struct.pack('<h', s) for s in samples(f1, f2)))


if __name__ == '__main__':
    main()
