#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources: the tables GameData reads at start,
sprite sheets, maps, scripts, the cut-scene and blank placeholder images (one flat colour each).
Run from the project root: python3 tools/gendata.py"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


class Out:
    """Big-endian writer in java.io.DataOutputStream's formats."""

    def __init__(self):
        self.b = bytearray()

    def byte(self, v): self.b += struct.pack('>b', v); return self
    def bool(self, v): self.b += struct.pack('>?', v); return self
    def short(self, v): self.b += struct.pack('>h', v); return self
    def int(self, v): self.b += struct.pack('>i', v); return self

    def utf(self, s):
        data = s.encode('utf-8')
        self.b += struct.pack('>H', len(data)) + data
        return self


def save(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(bytes(data))


def png(name, w, h, rgb):
    """A flat-colour RGB PNG."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    row = b'\0' + bytes(rgb) * w
    save(name, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
         + chunk(b'IDAT', zlib.compress(row * h)) + chunk(b'IEND', b''))


# ---------------------------------------------------------------- sprite sheets
def sheet(name, frames, actions):
    """frames: list of (pieces [(x, y, w, h, rgb)], boxes [(kind, left, top, w, h)]); every piece is
    a flat-colour filled rectangle. actions: list of [(frame, ms), ...]."""
    o = Out().byte(0)
    parts = []
    for pieces, _ in frames:
        for p in pieces:
            parts.append(p)
    o.short(len(parts))
    for x, y, w, h, rgb in parts:
        o.byte(3).int(rgb).short(w).short(h)
    o.short(len(frames))
    n = 0
    for pieces, boxes in frames:
        o.short(len(pieces))
        for x, y, w, h, rgb in pieces:
            o.short(n).short(x).short(y).byte(0)
            n += 1
        o.byte(len(boxes))
        for kind, left, top, w, h in boxes:
            o.short(kind).short(left).short(top).short(w).short(h)
    o.short(len(actions))
    for steps in actions:
        o.byte(0).short(len(steps))
        for frame, ms in steps:
            o.short(frame).short(ms)
    save(name, o.b)


def ui_sheet(name, frames, count, actions=()):
    """frames: index -> (pieces, boxes [(left, top, w, h)]); missing indexes are empty frames."""
    sheet(name, [(frames.get(i, ([], []))[0], [(0,) + b for b in frames.get(i, ([], []))[1]]) for i in range(count)], actions)


def bubble(name, tag):
    """Speech bubble: style 0 at the bottom, style 1 at the top; boxes 0 and 1 are the text lines,
    box 2 the speaker's name."""
    frames = {0: ([(-118, 84, 236, 72, 0xF4ECD8), (-112, 62, 84, 22, tag)], [(-110, 96, 220, 16), (-110, 120, 220, 16), (-112, 64, 84, 18)]),
              1: ([(-118, -156, 236, 72, 0xF4ECD8), (-112, -84, 84, 22, tag)], [(-110, -144, 220, 16), (-110, -120, 220, 16), (-112, -82, 84, 18)])}
    ui_sheet(name, frames, 2, [[(0, 100)], [(1, 100)]])


def body(w, h, rgb, mark=None):
    """A standing figure anchored at its feet, with an optional mark showing where it faces."""
    pieces = [(-(w >> 1), -h, w, h, rgb)]
    if mark is not None:
        pieces.append(mark)
    return pieces


def character_sheet(name, rgb):
    # facing 0 down, 1 up, 2 left, 3 right; actions 0-3 stand, 4-7 walk
    marks = [(-2, -5, 4, 3, 0xffffff), (-2, -15, 4, 3, 0x000000), (-7, -12, 3, 4, 0xffffff), (4, -12, 3, 4, 0xffffff)]
    frames = [(body(12, 16, rgb, m), []) for m in marks]
    frames += [(body(12, 15, rgb, m), []) for m in marks]
    sheet(name, frames, [[(d, 200)] for d in range(4)] + [[(d, 120), (d + 4, 120)] for d in range(4)])


def effect_sheet(name, rgb, actions):
    """Hit effects: the middle frame carries a kind-1 box, where the damage lands."""
    frames = [([(-8, -8, 16, 16, rgb)], []), ([(-14, -14, 28, 28, rgb)], [(1, -14, -14, 28, 28)]), ([(-6, -6, 12, 12, rgb)], [])]
    sheet(name, frames, [[(0, 100), (1, 100), (2, 100)]] * actions)


# ---------------------------------------------------------------- scripts
S_COUNTS = [1, 1, 1, 1, -1, 0, 0, 0, 0, 1, 0, 2, 0, 0, 0, -1, 0, 3, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 1, 0,
            1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 2, 1, 1, 1, 0, 0, 0, 0, 1, 0, 2, 0, -1, 0, 1, 1, 0, 1, 1]
I_COUNTS = [1, 2, 2, 2, 0, 3, 3, 2, 3, 2, 0, 0, 0, 1, 1, 0, 0, 0, 0, -1, 1, 1, 1, 3, 8, 0, 2, 2, 2, 0, 2, 1, 1, 0, 1, 1, 0, 1, 6, 3,
            1, 0, 2, 1, 2, 1, 3, 1, 1, 1, 3, 0, 0, 2, 0, 0, 0, 11, 1, 5, 1, 0, 0, 0, 0, 1, 0, 0, 2, 1, 1, -1, 4, 2, 0, 0, 2, 2]


def script(name, lines, variables=()):
    """lines: (cmd, [strings], [ints]) or a label string; an int given as a label name jumps there.
    A closing end line is added, since a script's last line never runs."""
    labels, body_lines = {}, []
    for line in lines:
        if isinstance(line, str):
            labels[line] = len(body_lines)
        else:
            body_lines.append(line)
    body_lines.append((52, [], []))
    o = Out().short(len(body_lines))
    for cmd, strings, ints in body_lines:
        ints = [labels[i] if isinstance(i, str) else i for i in ints]
        assert S_COUNTS[cmd] in (-1, len(strings)) and I_COUNTS[cmd] in (-1, len(ints)), (name, cmd)
        o.short(cmd)
        if S_COUNTS[cmd] == -1:
            o.int(len(strings))
        if I_COUNTS[cmd] == -1:
            o.int(len(ints))
        for s in strings:
            o.utf(s)
        for i in ints:
            o.int(i)
    o.short(0).short(len(variables))
    for var, value in variables:
        o.utf(var).int(value)
    o.short(0)
    save(name + '.sc', o.b)


def map_file(name, title, key, grid, tiles, npcs=(), chests=(), entry='', decorations=(), items=()):
    """grid: rows of characters: '.' floor, '#' wall, ',' grass; npcs: (type, col, row, facing, mode)."""
    kinds = {'.': 0, '#': 1, ',': 2, 'o': 3}
    assert all(len(row) == len(grid[0]) for row in grid), name
    o = Out().utf(title).utf(key).short(len(grid[0])).short(len(grid))
    o.byte(len(tiles))
    for t in tiles:
        o.utf(t)
    for row in grid:
        for c in row:
            o.byte(kinds[c])
    for row in grid:
        for c in row:
            o.byte(1 if c in '#o' else 0)
    o.byte(len(decorations))
    for sheet_name, action, x, y, layer in decorations:
        o.utf(sheet_name).byte(action).short(x).short(y).byte(layer)
    o.byte(len(items))
    for image, x, y in items:
        o.utf(image).short(x).short(y)
    o.byte(len(npcs))
    for kind, col, row, facing, mode in npcs:
        o.short(kind).short(col).short(row).byte(facing).byte(mode)
    o.byte(len(chests))
    for c in chests:
        o.byte(c)
    o.utf(entry)
    save(name + '.map', o.b)


def scene(name, delay_limit, map_name, sprites, cues, zones):
    """A cut-scene, timed in ticks. sprites: (layer, first, last, [(x, y, action, tick)], sheet);
    cues: ('talk', tick, speaker, style, text) or ('flash', tick, colour, colour, ticks, flash, shake,
    shake ticks); zones (camera): ('move', first, last, width %, height %, x0, y0, x1, y1) or
    ('follow', first, last, width %, height %, sprite)."""
    o = Out().short(delay_limit).utf(map_name).byte(len(sprites))
    for layer, first, last, points, sheet_name in sprites:
        o.byte(layer).short(first).short(last).short(len(points))
        for x, y, action, tick in points:
            o.short(x).short(y).short(action).short(tick)
        o.utf(sheet_name)
    o.byte(len(cues))
    for cue in cues:
        if cue[0] == 'talk':
            o.byte(0).short(cue[1]).byte(cue[2]).byte(cue[3]).utf(cue[4])
        else:
            o.byte(1).short(cue[1]).int(cue[2]).int(cue[3]).int(cue[4]).bool(cue[5]).bool(cue[6]).int(cue[7])
    o.byte(len(zones))
    for zone in zones:
        o.byte(1 if zone[0] == 'move' else 0).byte(0).byte(0).short(zone[1]).short(zone[2]).short(zone[3]).short(zone[4])
        if zone[0] == 'move':
            o.short(zone[5]).short(zone[6]).short(zone[7]).short(zone[8])
        else:
            o.byte(zone[5])
    save(name + '.scene', o.b)


# ---------------------------------------------------------------- tables
def tables():
    save('setting.ini', b'usePng true\r\n')
    save('Magic.bin', Out().utf('magic').int(0).b)
    save('Buf.bin', Out().utf('buf').int(0).b)

    # id = index: name, kind (1 heals HP, 2 MP), description, level (heal %), price
    items = [('草药', 1, '恢复三成生命', 30, 50), ('蜂蜜', 2, '恢复三成灵力', 30, 60),
             ('鹿茸', 1, '恢复六成生命', 60, 120), ('紫芝', 2, '恢复六成灵力', 60, 150),
             ('凝魄元晶', 0, '灵交时提高成功几率', 0, 200), ('驱魔香', 0, '使用后不再遇到野生鬼魅', 0, 100)]
    o = Out().int(0).int(len(items))
    for i, (name, kind, text, level, price) in enumerate(items):
        o.int(i).utf(name).int(kind).utf(text).int(level).int(0).int(0).int(0).utf('').int(0).int(price)
    save('item.bin', o.b)

    # taskId = index; kind 0 shows notices, kind 5 opens the fusion chart when done
    tasks = [('拜见村长', 0, '去村子北边和村长谈谈。'), ('初识鬼魅', 0, '在村里打败一只野生鬼魅。'),
             ('灵交图谱', 5, '完成后可按0键查看灵交图谱。'), ('封鬼之术', 1, '已可以捕捉鬼魅，并保存进度。'),
             ('喂养之道', 0, '向饲养师学习喂养鬼魅。'), ('灵交之术', 0, '把灵交师给的长青蛇和血鸟灵交成海蛇精。')]
    o = Out().utf('mission').int(len(tasks))
    for i, (title, kind, text) in enumerate(tasks):
        o.int(i).int(kind).utf(title).utf(text)
    save('Mission.bin', o.b)

    # index = character type and dialogue speaker: name, sprite sheet, description
    npcs = [('英雄', 'hero'), ('村长', 'npc'), ('店主', 'npc'), ('守护者', 'npc'), ('路人', 'npc'),
            ('小孩', 'npc'), ('老人', 'npc'), ('灵交师', 'npc'), ('饲养师', 'npc')]
    o = Out().utf('npc').int(len(npcs))
    for name, key in npcs:
        o.utf(name).utf(key).utf('')
    save('Npc.bin', o.b)

    # chests: name, kind (0 lists what it gives), cell, locked, items (id, type, quality, count, flag), gold
    chests = [('宝箱', 0, 2, 8, [(0, 2)], 100)]
    o = Out().utf('box').int(len(chests))
    for name, kind, col, row, content, gold in chests:
        o.utf(name).byte(kind).int(col).int(row).bool(False).byte(len(content))
        for item, count in content:
            o.int(item).byte(0).byte(0).byte(count).byte(0)
        o.int(gold).int(gold)
    save('Box.bin', o.b)



# ---------------------------------------------------------------- monsters, skills, encounters
def monsters():
    # monster templates; the fusion table of the pet menu joins 21+15=26, 5+9=24, 7+18=23,
    # 10+12=25, 13+20=27, 25+26=28, 23+27=29, 28+29=30
    names = {21: '长青蛇', 15: '血鸟', 5: '白虎', 9: '牛鬼', 7: '舞鬼', 18: '尸鬼', 10: '豺怪', 12: '豺豹兽',
             13: '猪怪', 20: '翠翡雕', 26: '海蛇精', 24: '杀猎魔', 23: '倾城妖姬', 25: '九尾狐', 27: '彩猬怪',
             28: '夜魔兽', 29: '妖魅娘', 30: '夜血狂魔'}
    others = ['鼠怪', '赤鹿', '猕猴', '七彩猿', '山灵', '怨灵', '雷门坊主', '青斑羚', '江熊怪', '眼镜蛇', '暴雪魔神',
              '翼虎', '狮兽', '腾翼兽', '无头王', '烛龙', '海精', '九头蛇', '豺豚', '白狮', '长蛇', '青翼', '麒麟',
              '阎罗', '雪魔', '狂狮', '彩凤']
    stage = lambda i: '玄魔期' if i in (30, 41, 42, 43) else '天魔期' if i in (28, 29) or 36 <= i <= 40 else \
        '鬼魔期' if 23 <= i <= 27 or 31 <= i <= 35 else '散魔期'
    # a pet of grade n rises a grade by fusion when its speed reaches Hero's 10, 20, 40 or 160
    speed = {'散魔期': 10, '鬼魔期': 20, '天魔期': 40, '玄魔期': 160}
    o = Out().int(0).int(44)
    for i in range(44):
        name = names.get(i) or others.pop(0)
        t = i % 3
        # id, name, text; base HP, attack, defense, MP, speed; growth of HP, MP, attack, defense;
        # 3 skills, 3 drops, hit effect, sheet, grade
        o.int(i).utf(name).utf(name).int(60 + 4 * i).int(12 + i).int(4 + i // 2).int(20 + i).int(speed[stage(i)] + i % 7)
        o.int(8).int(3).int(2).int(1)
        o.int(3 * t).int(3 * t + 1).int(3 * t + 2).int(0).int(1).int(2)
        o.int(0).utf('mon').utf(stage(i))
    save('Guaiwu.bin', o.b)

    # skills: id (its tier is id % 3), name, level needed, MP cost, effect sheet, effect action
    skills = ['赤炎', '寒冰', '雷霆', '风刃', '落石', '鬼火', '血咒', '魔音', '天罚']
    o = Out().int(0).int(len(skills))
    for i, name in enumerate(skills):
        o.int(i).utf(name).int([1, 3, 6][i % 3]).int([5, 10, 20][i % 3]).int(0).utf('TXjn').int(0).utf(name).int(0)
    save('jineng.bin', o.b)

    # encounters: map key, monster ids, kind, level, chance in 100 per step
    refresh = [('map01', '1 2 3', 0, 2, 4), ('map02', '4 6 8', 0, 4, 6)]
    o = Out().int(0).int(len(refresh))
    for key, ids, kind, level, rarity in refresh:
        o.utf(key).utf(ids).byte(kind).byte(level).byte(rarity).utf('').short(0).short(0).byte(0)
    save('MonsRefresh.bin', o.b)


# ---------------------------------------------------------------- images
def images():
    flat = [('gameLogo0.png', 200, 80, (150, 40, 30)), ('gameLogo1.png', 200, 40, (90, 30, 20)),
            ('soundAsk.png', 240, 60, (40, 40, 60)), ('bg.png', 240, 320, (20, 20, 30)),
            ('logo51.png', 48, 48, (200, 160, 60)), ('logo52.png', 48, 48, (220, 190, 90)),
            ('fengmian.png', 240, 320, (60, 30, 40)), ('moreGame.png', 100, 30, (200, 120, 40)),
            ('last.png', 240, 320, (30, 30, 50)), ('UI_fengmian.png', 240, 320, (60, 30, 40)),
            ('moneyImg.png', 60, 20, (200, 170, 60)), ('picture01.png', 40, 20, (120, 80, 50)),
            ('picture02.png', 40, 20, (80, 120, 50)), ('dialog0.png', 60, 90, (230, 210, 170)),
            ('dialog1.png', 50, 90, (230, 210, 170)), ('bg0.png', 240, 320, (40, 60, 40)),
            ('CG00.png', 300, 200, (50, 40, 60)), ('cg0.png', 240, 320, (30, 20, 20)),
            ('fog.png', 60, 60, (90, 90, 100)), ('fog01.png', 80, 40, (160, 160, 170)), ('fog02.png', 60, 30, (180, 180, 190)),
            ('floor.png', 16, 16, (150, 130, 90)), ('wall.png', 16, 16, (70, 60, 60)), ('grass.png', 16, 16, (60, 130, 60)),
            ('well.png', 16, 16, (90, 110, 160))]
    flat += [('logo%d.png' % i, 48, 48, (180, 60 + 20 * i, 40)) for i in range(6)]
    # glyph strips: cell width x height times the glyphs each FontRenderer method knows
    strips = [('UI_num2.png', 8, 11, 10), ('UI_num4.png', 8, 11, 11), ('hurtNum2.png', 10, 14, 13), ('hurtNum3.png', 12, 16, 11),
              ('magicNum.png', 7, 10, 13), ('money.png', 8, 11, 11), ('bloodFont.png', 9, 12, 11), ('bloodFont2.png', 9, 12, 11),
              ('UI_font4.png', 22, 20, 48), ('jinengFont.png', 21, 21, 27), ('Font_jinenghui.png', 21, 21, 27),
              ('UI_pinjiFont.png', 22, 22, 5), ('UI_font6.png', 22, 22, 4), ('UI_font1.png', 22, 18, 10),
              ('UI_guaimingiz.png', 26, 22, 90), ('UI_font3.png', 22, 22, 78)]
    for name, w, h, rgb in flat:
        png(name, w, h, rgb)
    for name, w, h, n in strips:
        png(name, w * n, h, (240, 230, 200))


# ---------------------------------------------------------------- sprites
def sprites():
    character_sheet('hero', 0x3050c0)
    character_sheet('npc', 0xc07030)
    sheet('Nxz', [([(-7, -12, 14, 12, 0x8b5a2b)], []), ([(-7, -12, 14, 12, 0xd0a040)], [])], [[(0, 200)], [(1, 200)]])
    sheet('Emo00', [([(-5, -10, 10, 10, c)], []) for c in (0xff4040, 0xffff40, 0x40ff40, 0x4040ff)],
          [[(i, 150)] * 4 for i in range(4)])
    sheet('Sprite_huaban', [([(0, 0, 4, 4, 0xffb0c0)], [])], [[(0, 100)]])
    # pets and monsters: actions 0-5 = own/wild idle, attack, hurt
    sheet('mon', [([(-12, -24, 24, 24, c)], []) for c in (0x806080, 0x906090, 0x705070, 0xa070a0, 0x806080, 0x604060)],
          [[(0, 200)], [(0, 200)], [(1, 100), (3, 100)], [(1, 100), (3, 100)], [(2, 100), (5, 100)], [(2, 100), (5, 100)]])
    effect_sheet('TXgongji1', 0xffffff, 2)
    effect_sheet('TXjn', 0xff6020, 1)
    effect_sheet('TXsiwang', 0x404040, 4)
    effect_sheet('TXpixiu', 0xffd040, 4)
    effect_sheet('TXfire', 0xff8000, 1)


# ---------------------------------------------------------------- UI sheets
# Frame index -> (pieces, boxes); boxes are relative to the screen centre; frames not listed are empty.
UI_CON = {
    # F0 pet status page
    0: ([(-120, -160, 240, 320, 0xEAD9B5), (-112, -150, 96, 96, 0xF2E2C0), (-104, 4, 208, 10, 0x404040)],
        [(-112, -150, 96, 96), (-8, -122, 120, 16), (-8, -102, 120, 16), (-8, -62, 120, 16), (-8, -42, 120, 16), (-8, -150, 120, 24), (-104, 4, 208, 10), (-8, -82, 120, 16), (-8, -22, 120, 16), (-104, 24, 208, 20), (-104, 48, 208, 20), (-104, 72, 208, 20)]),
    # F1 pet action popup (灵交/设置/喂养)
    1: ([(-64, 94, 128, 2, 0xFFE080), (-64, 158, 128, 2, 0xFFE080), (-64, 94, 2, 66, 0xFFE080), (62, 94, 2, 66, 0xFFE080)],
        [(-60, 98, 120, 18), (-60, 118, 120, 18), (-60, 138, 120, 18)]),
    # F2 bag page
    2: ([(-120, -160, 240, 320, 0xEAD9B5), (86, -132, 8, 120, 0x8A6A4A), (-104, 6, 208, 92, 0xF2E2C0)],
        [(-100, -132, 180, 30), (-100, -100, 180, 30), (-100, -68, 180, 30), (-100, -36, 180, 30), (-100, 10, 200, 84), (86, -132, 8, 120), (-100, 110, 60, 22), (-30, 110, 130, 22)]),
    # F3 save-slot list
    3: ([(-120, -160, 240, 320, 0x3A2A1C)],
        [(-96, -102, 192, 18), (-96, -78, 192, 18), (-96, -22, 192, 18), (-96, 2, 192, 18), (-96, 58, 192, 18), (-96, 82, 192, 18), (-100, -110, 200, 60), (-100, -30, 200, 60), (-100, 50, 200, 60)]),
    # F4 empty-slot mark (无记录)
    4: ([(-30, 0, 60, 14, 0x808080)],
        []),
    # F6 paid-feature menu
    6: ([(-82, -62, 164, 120, 0x2B1A10)],
        [(-70, -50, 140, 28), (-70, -16, 140, 28), (-70, 18, 140, 28)]),
    # F7 system menu
    7: ([(-72, -128, 144, 260, 0x2B1A10)],
        [(-60, -116, 120, 26), (-60, -86, 120, 26), (-60, -56, 120, 26), (-60, -26, 120, 26), (-60, 4, 120, 26), (-60, 34, 120, 26), (-60, 64, 120, 26), (-60, 94, 120, 26)]),
    # F8 help page
    8: ([(-120, -160, 240, 320, 0xF2E2C0)],
        [(-104, -130, 208, 266)]),
    # F10 pet grid
    10: ([(-120, -160, 240, 320, 0xD8C8A0)],
        [(-100, -140, 80, 70), (-100, -66, 80, 22), (-108, -30, 20, 28), (-108, 2, 20, 28), (-108, 34, 20, 28), (-108, 66, 20, 28), (-108, 98, 20, 28), (-108, 130, 20, 28), (-84, -30, 28, 28), (-52, -30, 28, 28), (-20, -30, 28, 28), (12, -30, 28, 28), (44, -30, 28, 28), (76, -30, 28, 28), (-84, 66, 28, 28), (-52, 66, 28, 28), (-20, 66, 28, 28), (12, 66, 28, 28), (44, 66, 28, 28), (76, 66, 28, 28), (-84, 2, 28, 28), (-52, 2, 28, 28), (-20, 2, 28, 28), (12, 2, 28, 28), (44, 2, 28, 28), (76, 2, 28, 28), (-84, 98, 28, 28), (-52, 98, 28, 28), (-20, 98, 28, 28), (12, 98, 28, 28), (44, 98, 28, 28), (76, 98, 28, 28), (-84, 34, 28, 28), (-52, 34, 28, 28), (-20, 34, 28, 28), (12, 34, 28, 28), (44, 34, 28, 28), (76, 34, 28, 28), (-84, 130, 28, 28), (-52, 130, 28, 28), (-20, 130, 28, 28), (12, 130, 28, 28), (44, 130, 28, 28), (76, 130, 28, 28)]),
    # F11 row mark, row open
    11: ([(-8, -8, 16, 16, 0x40A040)],
        []),
    # F12 occupied pet cell (drawn 3 px higher when selected)
    12: ([(-12, -12, 24, 24, 0xE08030)],
        []),
    # F13 row mark, row locked
    13: ([(-8, -8, 16, 16, 0x606060)],
        []),
    # F14 empty cell (also dead pet in battle)
    14: ([(-12, -12, 24, 24, 0xB0A080)],
        []),
    # F17 fusion page
    17: ([(-120, -160, 240, 320, 0xEAD9B5), (-110, -150, 100, 110, 0xF2E2C0)],
        [(-100, -50, 200, 20), (-100, -20, 200, 16), (-100, 4, 200, 16), (-100, 28, 200, 16), (-4, -146, 116, 24)]),
    # F20 item sub-menu panel, renderItemMenu 1896 (states 8,14,15
    20: ([(-60, -40, 120, 80, 0x2B1A10)],
        []),
    # F21 item sub-menu tab 0 highlight, renderItemMenu 1898 (unreachable)
    21: ([(-50, -34, 100, 20, 0xE8B04A)],
        []),
    # F22 monster album list
    22: ([(-120, -160, 240, 320, 0x7A5A3A), (80, -120, 8, 216, 0x8A6A4A)],
        [(-90, -120, 160, 26), (-90, -92, 160, 26), (-90, -64, 160, 26), (-90, -36, 160, 26), (-90, -8, 160, 26), (-90, 20, 160, 26), (-90, 48, 160, 26), (-90, 76, 160, 26), (80, -120, 8, 216)]),
    # F23 full-screen background
    23: ([(-120, -160, 240, 320, 0xF2E2C0)],
        []),
    # F24 pet-target panel, renderPetSelect 1772 (state 15
    24: ([(-60, -60, 120, 120, 0x2B1A10)],
        []),
    # F25 pet-target highlight 0, renderPetSelect 1773 (unreachable)
    25: ([(-50, -50, 100, 28, 0xE8B04A)],
        []),
    # F26 pet-target highlight 1, renderPetSelect 1773 (unreachable)
    26: ([(-50, -16, 100, 28, 0xE8B04A)],
        []),
    # F27 confirm dialog
    27: ([(-90, -40, 180, 2, 0xFFE080), (-90, 38, 180, 2, 0xFFE080), (-90, -40, 2, 80, 0xFFE080), (88, -40, 2, 80, 0xFFE080)],
        [(-90, -40, 180, 20), (-90, -20, 180, 20), (-90, 0, 180, 20), (-90, 20, 180, 20)]),
    # F29 summon chart (鬼魅图谱)
    29: ([(-110, -130, 44, 22, 0x9E7B50), (-110, -104, 44, 22, 0x9E7B50), (-110, -78, 44, 22, 0x9E7B50), (-110, -52, 44, 22, 0x9E7B50), (-110, -26, 44, 22, 0x9E7B50), (-110, 0, 44, 22, 0x9E7B50), (-110, 26, 44, 22, 0x9E7B50), (-110, 52, 44, 22, 0x9E7B50), (-110, 78, 44, 22, 0x9E7B50), (-110, 104, 44, 22, 0x9E7B50), (-50, -128, 44, 22, 0x9E7B50), (-50, -76, 44, 22, 0x9E7B50), (-50, -24, 44, 22, 0x9E7B50), (-50, 28, 44, 22, 0x9E7B50), (-50, 80, 44, 22, 0x9E7B50), (10, -102, 44, 22, 0x9E7B50), (10, 2, 44, 22, 0x9E7B50), (70, -50, 44, 22, 0x9E7B50)],
        [(-110, -130, 44, 22), (-110, -104, 44, 22), (-110, -78, 44, 22), (-110, -52, 44, 22), (-110, -26, 44, 22), (-110, 0, 44, 22), (-110, 26, 44, 22), (-110, 52, 44, 22), (-110, 78, 44, 22), (-110, 104, 44, 22), (-50, -128, 44, 22), (-50, -76, 44, 22), (-50, -24, 44, 22), (-50, 28, 44, 22), (-50, 80, 44, 22), (10, -102, 44, 22), (10, 2, 44, 22), (70, -50, 44, 22), (-100, 130, 200, 24)]),
    # F30 list cursor bar, drawn at the centre of the selected row BEFORE the row text
    30: ([(-60, -9, 120, 18, 0xCA825D)],
        []),
    # F33 scroll thumb, drawn at (track centre-x, track top + h*cursor/(n-1))
    33: ([(-4, -4, 8, 8, 0xFFD040)],
        []),
    # F34 task page
    34: ([(-120, -160, 240, 320, 0xEAD9B5), (86, -132, 8, 120, 0x8A6A4A), (-104, 6, 208, 92, 0xF2E2C0)],
        [(-100, -132, 180, 30), (-100, -100, 180, 30), (-100, -68, 180, 30), (-100, -36, 180, 30), (-100, 10, 200, 84), (86, -132, 8, 120)]),
    # F35 shop quantity dialog
    35: ([(-90, -50, 180, 100, 0xF2E2C0)],
        [(-80, -42, 160, 22), (-40, -12, 80, 18), (-60, 16, 120, 22)]),
    # F36 shop page
    36: ([(-120, -160, 240, 320, 0xEAD9B5), (86, -132, 8, 120, 0x8A6A4A), (-104, 6, 208, 92, 0xF2E2C0)],
        [(-100, -132, 180, 30), (-100, -100, 180, 30), (-100, -68, 180, 30), (-100, -36, 180, 30), (-100, 10, 200, 84), (86, -132, 8, 120), (-100, 110, 60, 22), (-30, 110, 130, 22)]),
    # F37 sprite/grade panel of the pet grid
    37: ([(-110, -150, 100, 110, 0xFFF4DC)],
        []),
    # F38 summon-chart selection
    38: ([(-44, -22, 44, 22, 0xFFD040)],
        []),
    # F39 exp bar
    39: ([(-104, -5, 208, 10, 0x40C040)],
        []),
}
UI_00 = {
    # F0 highlight 开始游戏, GameMenuScreen 506 (state 2)
    0: ([(-50, 2, 100, 20, 0xE8B04A)],
        []),
    # F1 highlight 继续游戏, 511 (state 3)
    1: ([(-50, 24, 100, 20, 0xE8B04A)],
        []),
    # F2 highlight 关于, 534 (state 7)
    2: ([(-50, 112, 100, 20, 0xE8B04A)],
        []),
    # F3 highlight 帮助, 529 (state 6)
    3: ([(-50, 90, 100, 20, 0xE8B04A)],
        []),
    # F5 highlight 音乐 with music OFF, 523 (state 5, musicEnabled false); grey knob
    5: ([(-50, 68, 100, 20, 0xE8B04A), (32, 72, 12, 12, 0x606060)],
        []),
    # F6 highlight 音乐 with music ON, 523 (state 5, musicEnabled true); green knob
    6: ([(-50, 68, 100, 20, 0xE8B04A), (32, 72, 12, 12, 0x40A040)],
        []),
    # F7 highlight 退出, 539 (state 8)
    7: ([(-50, 134, 100, 20, 0xE8B04A)],
        []),
    # F8 title menu panel, painted over fengmian.png every menu frame, 500-502
    8: ([(-56, -4, 112, 162, 0x2B1A10), (-50, 2, 100, 20, 0x6B4A2E), (-50, 24, 100, 20, 0x6B4A2E), (-50, 46, 100, 20, 0x6B4A2E), (-50, 68, 100, 20, 0x6B4A2E), (-50, 90, 100, 20, 0x6B4A2E), (-50, 112, 100, 20, 0x6B4A2E), (-50, 134, 100, 20, 0x6B4A2E)],
        []),
    # F9 B0 = more-games entry (moreGameButton 192-195; moreGame.png drawn centred on it in state 4
    9: ([],
        [(-50, 46, 100, 20)]),
}
U02 = {
    # F13 deposit/withdraw list
    13: ([(-120, -160, 240, 320, 0x7A5A3A), (-90, -140, 180, 26, 0x2B1A10), (88, -100, 8, 136, 0x8A6A4A)],
        [(-90, -140, 180, 26), (-120, 136, 50, 24), (70, 136, 50, 24), (-100, -100, 180, 32), (-100, -64, 180, 32), (-100, -28, 180, 32), (-100, 8, 180, 32), (-110, -110, 220, 160), (88, -100, 8, 136)]),
    # F15 row 0 highlight (cursorRow=0), painted at the centre, PetStorageScreen 186/208
    15: ([(-100, -100, 180, 32, 0xCA825D)],
        []),
    # F16 row 1 highlight (cursorRow=1), painted at the centre, PetStorageScreen 186/208
    16: ([(-100, -64, 180, 32, 0xCA825D)],
        []),
    # F17 row 2 highlight (cursorRow=2), painted at the centre, PetStorageScreen 186/208
    17: ([(-100, -28, 180, 32, 0xCA825D)],
        []),
    # F18 row 3 highlight (cursorRow=3), painted at the centre, PetStorageScreen 186/208
    18: ([(-100, 8, 180, 32, 0xCA825D)],
        []),
    # F19 scroll thumb (188/210), drawn at (centre + B8.left, centre + B8.top + h*index/(n-1)) = track LEFT edge
    19: ([(0, -4, 8, 8, 0xFFD040)],
        []),
    # F20 storage menu (寄存/领取/返回)
    20: ([(-62, -62, 124, 120, 0x2B1A10), (-50, -50, 100, 28, 0x6B4A2E), (-50, -16, 100, 28, 0x6B4A2E), (-50, 18, 100, 28, 0x6B4A2E)],
        [(-50, -50, 100, 28), (-50, -16, 100, 28), (-50, 18, 100, 28)]),
    # F21 menu entry 0 highlight (selected=0), 172
    21: ([(-50, -50, 100, 28, 0xE8B04A)],
        []),
    # F22 menu entry 1 highlight (selected=1), 172
    22: ([(-50, -16, 100, 28, 0xE8B04A)],
        []),
    # F23 menu entry 2 highlight (selected=2), 172
    23: ([(-50, 18, 100, 28, 0xE8B04A)],
        []),
}
UI_BATTLE = {
    # F0 battle item menu
    0: ([(-110, 18, 220, 142, 0xEAD9B5), (86, 24, 8, 100, 0x8A6A4A)],
        [(-100, 24, 180, 24), (-100, 50, 180, 24), (-100, 76, 180, 24), (-100, 102, 180, 24), (-100, 130, 190, 28), (86, 24, 8, 100)]),
    # F6 battle HUD
    6: ([(-118, -158, 114, 74, 0xD8C8A0), (4, -158, 114, 74, 0xD8C8A0)],
        [(-116, -156, 110, 22), (6, -156, 110, 22), (-116, -132, 24, 14), (6, -132, 24, 14), (-90, -132, 84, 14), (32, -132, 84, 14), (-116, -116, 110, 6), (6, -116, 110, 6), (-90, -108, 84, 14), (32, -108, 84, 14), (-116, -92, 110, 6), (6, -92, 110, 6), (-100, -8, 80, 80), (-110, -28, 100, 100), (-100, -8, 80, 80), (20, -8, 80, 80), (10, -28, 100, 100), (20, -8, 80, 80)]),
    # F7 skill menu (state 5, paintSkillMenu 1291-1309
    7: ([(-70, 62, 140, 2, 0xFFE080), (-70, 156, 140, 2, 0xFFE080), (-70, 62, 2, 96, 0xFFE080), (68, 62, 2, 96, 0xFFE080)],
        [(-70, 62, 140, 24), (-70, 86, 140, 24), (-70, 110, 140, 24), (-70, 134, 140, 24)]),
    # F8 boxes 0-4 read and discarded (load 1405); must exist. Not painted
    8: ([],
        [(-12, 82, 24, 24), (-38, 108, 24, 24), (-12, 108, 24, 24), (14, 108, 24, 24), (-12, 134, 24, 24)]),
    # F10 command cross
    10: ([(-12, 82, 24, 24, 0x6B4A2E), (-38, 108, 24, 24, 0x6B4A2E), (-12, 108, 24, 24, 0x6B4A2E), (14, 108, 24, 24, 0x6B4A2E), (-12, 134, 24, 24, 0x6B4A2E)],
        [(-12, 82, 24, 24), (-38, 108, 24, 24), (-12, 108, 24, 24), (14, 108, 24, 24), (-12, 134, 24, 24)]),
    # F11 selected command 0, drawn at the centre of F10 B0 over the action-1 cursor, 874
    11: ([(-12, -12, 24, 24, 0xE8B04A)],
        []),
    # F12 selected command 1, drawn at the centre of F10 B1 over the action-1 cursor, 874
    12: ([(-12, -12, 24, 24, 0xE8B04A)],
        []),
    # F13 selected command 2, drawn at the centre of F10 B2 over the action-1 cursor, 874
    13: ([(-12, -12, 24, 24, 0xE8B04A)],
        []),
    # F14 selected command 3, drawn at the centre of F10 B3 over the action-1 cursor, 874
    14: ([(-12, -12, 24, 24, 0xE8B04A)],
        []),
    # F15 selected command 4, drawn at the centre of F10 B4 over the action-1 cursor, 874
    15: ([(-12, -12, 24, 24, 0xE8B04A)],
        []),
    # F16 row cursor
    16: ([(-66, -11, 132, 22, 0xCA825D)],
        []),
    # F17 item scroll thumb, 1323
    17: ([(-4, -4, 8, 8, 0xFFD040)],
        []),
    # F18 party-screen overlay when the active pet is alive (can go back), 1394
    18: ([(-120, 146, 40, 14, 0x40A040), (80, 146, 40, 14, 0xC04040)],
        []),
    # F19 party-screen overlay when the active pet is dead (must choose), 1398
    19: ([(-120, 146, 40, 14, 0x40A040)],
        []),
    # F20 command cursor, step 1 of action 1 (setAction(1,-1), drawn at the selected F10 box centre 
    20: ([(-14, -14, 28, 28, 0xFFFFFF)],
        []),
    # F21 command cursor, step 2 of action 1
    21: ([(-14, -14, 28, 28, 0xFFD040)],
        []),
    # F24 pet-select panel, paintPetSelect 1011 (state 21
    24: ([(-60, -60, 120, 120, 0x2B1A10)],
        []),
    # F25 pet-select highlight 0, 1012 (unreachable)
    25: ([(-50, -56, 100, 18, 0xE8B04A)],
        []),
    # F26 pet-select highlight 1, 1012 (unreachable)
    26: ([(-50, -37, 100, 18, 0xE8B04A)],
        []),
    # F27 pet-select highlight 2, 1012 (unreachable)
    27: ([(-50, -18, 100, 18, 0xE8B04A)],
        []),
    # F28 pet-select highlight 3, 1012 (unreachable)
    28: ([(-50, 1, 100, 18, 0xE8B04A)],
        []),
    # F29 pet-select highlight 4, 1012 (unreachable)
    29: ([(-50, 20, 100, 18, 0xE8B04A)],
        []),
    # F30 pet-select highlight 5, 1012 (unreachable)
    30: ([(-50, 39, 100, 18, 0xE8B04A)],
        []),
}


def ui_sheets():
    ui_sheet('UI_CON', UI_CON, 41)
    ui_sheet('UI_00', UI_00, 10)
    ui_sheet('U02', U02, 24)
    ui_sheet('UI_zhandou', UI_BATTLE, 31, [[(20, 100)], [(20, 200), (21, 200)]])
    for i, tag in enumerate((0x2A4A8A, 0x2A8A4A, 0x8A2A2A, 0x505050, 0x6A3A8A)):
        bubble('UI_duihua%d' % (i + 1), tag)


# ---------------------------------------------------------------- maps and scripts
def world():
    tiles = ['floor.png', 'wall.png', 'grass.png', 'well.png']
    village = ['#' * 20] + ['#' + '.' * 18 + '#' for _ in range(22)] + ['#' * 10 + '.' + '#' * 9]
    village[8] = '#.......#..........#'
    village[6] = '#.........######...#'
    village[10] = '#....,,,,.....o....#'
    village[11] = '#....,,,,..........#'
    # characters: 1 elder, 2 shopkeeper, 3 pet keeper, 4 passer-by, 5 child, 6 old man, 7 fusion master,
    # 8 feeder (type = Npc.bin index = actor id)
    map_file('map01', '青石镇', 'map01', village, tiles, npcs=[(1, 5, 2, 0, 0), (2, 9, 2, 0, 0), (3, 13, 2, 0, 0), (4, 3, 14, 0, 0),
             (5, 7, 14, 0, 0), (6, 11, 14, 0, 0), (7, 15, 14, 0, 0), (8, 16, 9, 2, 0)], chests=[0], entry='map01_enter')
    outskirts = ['#' * 10 + '.' + '#' * 9] + ['#' + ',' * 18 + '#' for _ in range(22)] + ['#' * 20]
    map_file('map02', '青石郊外', 'map02', outskirts, tiles, entry='map02_enter')

    # events: type (0 step on each time, 2 talk to the owner, 3 examine the cell, 4 step on once),
    # rectangle in pixels, passable, owner actor id, loop, script
    talks = ['/talk_elder', '/talk_shop', '/talk_keeper', '/talk_passerby', '/talk_child', '/talk_oldman', '/talk_fusion', '/talk_feeder']
    script('map01_enter', [(24, [name], [2, 0, 0, 0, 0, 0, i + 1, 0]) for i, name in enumerate(talks)] + [
        (24, ['/examine_sign'], [3, 128, 128, 16, 16, 0, 0, 0]),
        (24, ['/step_flowers'], [4, 80, 160, 16, 16, 0, 0, 0]),
        (24, ['/to_map02'], [0, 160, 368, 16, 16, 0, 0, 1]),
        (24, ['/well_story'], [3, 224, 160, 16, 16, 0, 0, 0]),
        (50, [], [0, 0, 0])])
    script('map02_enter', [
        (24, ['/to_map01'], [0, 160, 0, 16, 16, 0, 0, 1]),
        (50, [], [1, 3, 2])])
    script('init', [
        (0, ['childDone'], [0]),
        (71, [], [5, 200]),
        (27, ['map01'], [80, 80])])
    script('to_map02', [(27, ['map02'], [160, 16])])
    script('to_map01', [(27, ['map01'], [160, 352])])
    script('talk_elder', [
        (0, ['choice'], [0]),
        (9, ['年轻人，最近村子附近常有鬼魅出没，大家都不敢出门了，连孩子们也只能整天待在家里。听说你会一些封鬼的本事，你愿意帮村里这个忙，去看看情况吗？村外的路不好走，鬼魅又多，你要是答应了，我就把村里的一只鬼魅送给你防身。'], [1, 0]),
        (15, ['你愿意帮忙吗？', '愿意', '不愿意'], []),
        (73, ['choice'], [0, 'yes']),
        (9, ['唉，那你再考虑考虑吧。'], [1, 0]),
        (14, [], ['end']),
        'yes',
        (20, [], [0]),
        (20, [], [3]),
        (71, [], [15, 1, 3]),
        (9, ['太好了！这只赤鹿就送给你了，先去打开村里的宝箱看看吧。'], [1, 0]),
        'end'])
    script('examine_sign', [(9, ['告示：村外鬼魅横行，出村务必小心。'], [0, 0])])
    script('step_flowers', [(35, ['你踩到了一片花丛。'], [0])])


# ---------------------------------------------------------------- battles
def battle_scripts():
    # op 9: template 2 at level 5, not catchable (every enemy hit fells the pet, a loss heals it);
    # battleResult is 1 after a win, stays 0 after the loss
    script('talk_passerby', [
        (9, ['来和我的鬼魅比试一下吧！'], [4, 0]),
        (71, [], [9, 2, 5, 0, 0, 0]),
        (73, ['battleResult'], [1, 'won']),
        (9, ['哈哈，你还得多练练。'], [4, 0]),
        (14, [], ['end']),
        'won',
        (9, ['好厉害，我输了！'], [4, 0]),
        'end'])
    # op 16 stage 0: the tutorial battle against template 1 at level 5, ending in a capture
    script('talk_child', [
        (73, ['childDone'], [1, 'again']),
        (9, ['大哥哥，村长爷爷要教你怎么和鬼魅战斗。'], [5, 0]),
        (71, [], [16, 0]),
        (73, ['battleResult'], [1, 'caught']),
        (14, [], ['end']),
        'caught',
        (0, ['childDone'], [1]),
        (9, ['你捉到了一只鬼魅！'], [5, 0]),
        (14, [], ['end']),
        'again',
        (9, ['谢谢你陪我玩！'], [5, 0]),
        'end'])


# ---------------------------------------------------------------- the pet menu
def pet_scripts():
    # the old man gives items and the fusion chart (task 2, kind 5: key 0 opens the chart once it is done)
    script('talk_oldman', [
        (3, ['灵交图谱'], [1, 'again']),
        (9, ['年轻人，好好干。这些东西你拿去用吧，还有这张灵交图谱，以后按0键就能查看。'], [6, 0]),
        (20, [], [2]),
        (4, ['草药', '草药', '3', '+'], []),
        (4, ['驱魔香', '驱魔香', '1', '+'], []),
        (4, ['凝魄元晶', '凝魄元晶', '2', '+'], []),
        (21, [], [2]),
        (14, [], ['end']),
        'again',
        (9, ['年轻人，好好干。'], [6, 0]),
        'end'])
    # the fusion master: tutorial stage 2 opens fusion, then task 5 (fuse 长青蛇 21 and 血鸟 15 into 海蛇精 26)
    script('talk_fusion', [
        (3, ['灵交之术'], [1, 'started']),
        (9, ['灵交之术，博大精深。我先教你怎么灵交。'], [7, 0]),
        (71, [], [16, 2]),
        (9, ['这只长青蛇和血鸟送给你，去把它们灵交成海蛇精给我看看。'], [7, 0]),
        (20, [], [5]),
        (71, [], [15, 21, 1]),
        (71, [], [15, 15, 1]),
        (14, [], ['end']),
        'started',
        (3, ['灵交之术'], [2, 'done']),
        (71, [], [17, 26]),
        (73, ['hasPet'], [1, 'complete']),
        (9, ['把长青蛇和血鸟灵交成海蛇精再来找我。'], [7, 0]),
        (14, [], ['end']),
        'complete',
        (21, [], [5]),
        (9, ['不错，你已经掌握灵交之术了。'], [7, 0]),
        (14, [], ['end']),
        'done',
        (9, ['灵交之术，博大精深。'], [7, 0]),
        'end'])
    # the feeder: gives a pet to feed (task 4), then tutorial stage 1 opens feeding; needs the elder's pet first
    script('talk_feeder', [
        (3, ['喂养之道'], [1, 'again']),
        (2, ['拜见村长'], [0, 'nopet']),
        (9, ['鬼魅也要吃饱才有力气。这只鼠怪给你当饲料，我来教你怎么喂养。'], [8, 0]),
        (20, [], [4]),
        (71, [], [15, 0, 1]),
        (71, [], [16, 1]),
        (9, ['学会了吧？以后在鬼魅壶里就可以喂养鬼魅了。'], [8, 0]),
        (21, [], [4]),
        (14, [], ['end']),
        'nopet',
        (9, ['你还没有鬼魅，先去见见村长吧。'], [8, 0]),
        (14, [], ['end']),
        'again',
        (9, ['鬼魅也要吃饱才有力气。'], [8, 0]),
        'end'])


# ---------------------------------------------------------------- shop, pet storage, saving
def shop_scripts():
    script('talk_shop', [(9, ['欢迎光临，看看需要些什么吧。'], [2, 0]), (37, [], [0])])
    script('talk_keeper', [(9, ['我可以替你照看鬼魅。'], [3, 0]), (22, [], [11])])


# ---------------------------------------------------------------- cut-scenes and map effects
def scene_scripts():
    # examining the well on map01 plays the cut-scene on the same map
    script('well_story', [(51, ['story'], []), (9, ['刚才……是幻觉吗？'], [0, 0])])
    scene('story', 80, 'map01', [
        (1, 0, 80, [(88, 120, 4, 0), (88, 200, 0, 40), (88, 200, 0, 80)], 'npc'),
        (1, 0, 80, [(40, 200, 7, 0), (72, 200, 3, 40), (72, 200, 3, 80)], 'hero')],
        [('talk', 45, 1, 1, '你终于来了，我等你很久了。'), ('flash', 60, 0xffffff, 0xff0000, 6, True, True, 8)],
        [('move', 0, 80, 100, 100, 120, 160, 160, 190)])


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    tables()
    images()
    sprites()
    ui_sheets()
    monsters()
    world()
    battle_scripts()
    pet_scripts()
    shop_scripts()
    scene_scripts()
