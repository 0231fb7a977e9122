#!/usr/bin/env python3
"""Placeholder art and sounds (not the product's own art): writes each missing file as one solid shape.

  python3 tools/placeholders.py [project root]

Writes only files that don't exist yet, so real art put in their place stays:
  src/main/res/drawable/*.png   the drawables the code names (R.drawable.*, tea1..tea4 by name)
  src/main/res/raw/*.wav        the sounds the code names (R.raw.*), 0.1 s of silence each
  src/main/assets/...           the images the code opens by a literal name, and those that the rows of
                                item.csv, aroundVillage*.csv (TAB) and comeFamous.csv name (a data file
                                that doesn't exist yet is skipped: rerun after adding the data)
One colour per asset folder, so that kinds can be told apart, and one per building (item/4, from its number).
A button's picture carries the word of what it does, written in the app's font (TKaisho-GT01.ttc) in black or
white, whichever reads better. Python 3 standard library, and Pillow for those words (Debian: python3-pil).
"""
import colorsys, os, struct, sys, wave, zlib

ROOT = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(__file__), '..'))
RES = os.path.join(ROOT, 'src/main/res')
ASSETS = os.path.join(ROOT, 'src/main/assets')


def inside(shape, x, y, w, h):
    if shape == 'circle':
        return (x + 0.5 - w / 2) ** 2 / (w / 2) ** 2 + (y + 0.5 - h / 2) ** 2 / (h / 2) ** 2 <= 1
    if shape in ('tile', 'lot'):  # isometric: a diamond in the lower half (the village hit-tests there)
        k = 1 if shape == 'tile' else 0.85  # an empty lot a little smaller than the pitch, so lots show apart
        return abs(x + 0.5 - w / 2) / (w / 2 * k) + abs(y + 0.5 - h * 3 / 4) / (h / 4 * k) <= 1
    return True


def lettered(pixels, w, h, rgb, word):
    """The RGBA pixels with word (its lines) in the middle, as large as fits, in black or white: the clearer."""
    from PIL import Image, ImageDraw, ImageFont
    lum = [(c / 255) / 12.92 if c <= 10 else ((c / 255 + 0.055) / 1.055) ** 2.4 for c in rgb.to_bytes(3, 'big')]
    ink = (0, 0, 0, 255) if 0.2126 * lum[0] + 0.7152 * lum[1] + 0.0722 * lum[2] > 0.179 else (255, 255, 255, 255)
    image = Image.frombytes('RGBA', (w, h), pixels)
    draw = ImageDraw.Draw(image)
    for size in range(int(h * 0.45), 0, -1):
        font = ImageFont.truetype(os.path.join(ASSETS, 'TKaisho-GT01.ttc'), size)
        left, top, right, bottom = draw.textbbox((w / 2, h / 2), word, font=font, anchor='mm')
        if right - left <= w * 0.88 and bottom - top <= h * 0.8:
            break
    draw.text((w / 2, h / 2), word, font=font, fill=ink, anchor='mm')
    return image.tobytes()


def png(path, w, h, rgb, shape='rect', word=None):
    """An RGBA PNG of w x h with one shape of colour rgb (0xRRGGBB), transparent around it, and the word on it."""
    if os.path.exists(path):
        return
    os.makedirs(os.path.dirname(path), exist_ok=True)
    on = struct.pack('>I', rgb << 8 | 0xFF)
    pixels = b''.join(on if inside(shape, x, y, w, h) else b'\0\0\0\0' for y in range(h) for x in range(w))
    if word:
        pixels = lettered(pixels, w, h, rgb, word)
    rows = b''.join(b'\0' + pixels[y * w * 4:(y + 1) * w * 4] for y in range(h))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def silence(path):
    if os.path.exists(path):
        return
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with wave.open(path, 'wb') as f:
        f.setnchannels(1)
        f.setsampwidth(1)
        f.setframerate(8000)
        f.writeframes(b'\x80' * 800)


# res/drawable: name -> (width, height, colour, shape[, word of a button's picture])
DRAWABLES = {
    'around_village_battle_back7': (64, 64, 0xE0D0F0, 'rect'),
    'attack_back': (64, 32, 0xFFF3D6, 'rect'),
    'button_white': (64, 32, 0xF5F5F5, 'rect'),
    'check': (24, 24, 0xE02020, 'circle'),
    'flag1': (16, 24, 0x2050E0, 'rect'),
    'flag2': (16, 24, 0x20A040, 'rect'),
    'flag3': (16, 24, 0xF08000, 'rect'),
    'china_enemy2': (96, 96, 0xB03060, 'rect'),
    'enemy2': (96, 96, 0xA04040, 'rect'),
    'enemy3': (96, 96, 0x806030, 'rect'),
    'enemy4': (96, 96, 0x405080, 'rect'),
    'enemy5': (96, 96, 0x608040, 'rect'),
    'facebook': (40, 40, 0x3B5998, 'rect', 'Face\nbook'),  # share buttons that the code builds as ImageButtons
    'twitter': (40, 40, 0x14171A, 'rect', 'Twitter'),
    'line': (40, 40, 0x00B900, 'rect', 'LINE'),
    'bg_seller': (44, 44, 0x2E8B7A, 'rect', '商人'),  # village and paddy buttons
    'bg_carpenter': (44, 44, 0xD2691E, 'rect', '移動'),
    'bg_break': (44, 44, 0x5A5A5A, 'rect', '破壊'),
    'bg_rank': (44, 44, 0x2C3E73, 'rect', '官位'),
    'game_over2': (96, 96, 0x503030, 'rect'),
    'game_over2_2': (96, 96, 0x604040, 'rect'),
    'game_over2_3': (96, 96, 0x705050, 'rect'),
    'game_over2_4': (96, 96, 0x806060, 'rect'),
    'god2': (96, 96, 0xF0E68C, 'circle'),
    'ine0': (28, 32, 0x8B6B3D, 'rect'),  # sizes the 30 plants (30 dp apart, rows 35 dp apart)
    'ine1': (28, 32, 0x9ACD32, 'rect'),
    'ine2': (28, 32, 0x228B22, 'rect'),
    'ine3': (28, 32, 0xC8C832, 'rect'),
    'ine4': (28, 32, 0xDAA520, 'rect'),
    'man50': (50, 50, 0x4682B4, 'circle', 'タイトル'),  # the paddy's spouse: a tap goes back to the title
    'woman50': (50, 50, 0xDB7093, 'circle', 'タイトル'),
    'woman100': (100, 100, 0xDB7093, 'circle'),
    'smile_man': (48, 48, 0x87CEFA, 'circle'),
    'smile_woman': (48, 48, 0xFFB6C1, 'circle'),
    'music_on': (48, 48, 0x30B030, 'circle'),
    'music_off': (48, 48, 0x909090, 'circle'),
    'notification_transparent': (24, 24, 0xFFFFFF, 'circle'),
    'office_rank293': (48, 48, 0xCD7F32, 'rect', '官位'),
    'office_rank295': (48, 48, 0xC0C0C0, 'rect', '官位'),
    'office_rank296': (48, 48, 0xFFD700, 'rect', '官位'),
    'office_rank297': (48, 48, 0x9370DB, 'rect', '官位'),
    'office_rank298': (48, 48, 0x8A2BE2, 'rect', '官位'),
    'office_rank299': (48, 48, 0x800080, 'rect', '官位'),
    'sanctuary': (64, 32, 0x6B5A48, 'rect'),  # behind white text: dark enough to read, on apart from off
    'sanctuary_on': (64, 32, 0xB45309, 'rect'),
    'tab_around_village_disable': (64, 32, 0x6E6E6E, 'rect'),
    'tab_harvest2': (64, 32, 0x00695C, 'rect'),
    'tab_village1': (64, 32, 0xB45309, 'rect'),
    'tab_village2': (64, 32, 0x1565C0, 'rect'),
    'unity1': (96, 96, 0x6A5ACD, 'rect'),
    'unity2': (96, 96, 0x7B68EE, 'rect'),
    'unity3': (96, 96, 0x9370DB, 'rect'),
    'tea1': (96, 96, 0x556B2F, 'circle'),
    'tea2': (96, 96, 0x6B8E23, 'circle'),
    'tea3': (96, 96, 0x808000, 'circle'),
    'tea4': (96, 96, 0x8FBC8F, 'circle'),
    # frames of the <animation-list> drawable/special_seller.xml
    'special_seller_frame1': (96, 96, 0xFF7043, 'circle'),
    'special_seller_frame2': (96, 96, 0xFFCA28, 'circle'),
    'special_seller_frame3': (96, 96, 0x66BB6A, 'circle'),
}

SOUNDS = ['chiheisen_wo_koete', 'coin05', 'coins', 'correct_answer2', 'ending', 'extracting_knife', 'hakusai',
          'hit01', 'jump09', 'kendo_girls05', 'knocking_wood_door2', 'poka03', 'samurai_sword', 'special_seller',
          'yurari_yurari']

# asset folder by item_kind, as the code picks it
ITEM_FOLDER = {'1': 'item/1/', '2': 'item/2/', '3': 'item/2/', '4': 'item/4/', '5': 'item/5/', '6': 'item/6/'}
# one colour per asset folder (item/4, the buildings, take theirs from their numbers)
COLOUR = {'item/1/': 0x7CB342, 'item/2/': 0x5C6BC0, 'item/5/': 0xAB47BC, 'item/6/': 0xE53935,
          '': 0xDAA520, 'commander': 0xC0504D, 'commanderSilhouette': 0x404040, 'comeFamous/': 0xFFB300}

# item images that the code names itself (hand-built item maps), by item_kind
LITERAL_ITEMS = {
    '1': [175, 346],
    '2': [182, 183, 184, 199, 201, 204, 205, 347, 198, 202, 203, 206, 208],
    '4': [174],
    '5': [154, 155, 179, 180, 181, 185, 194, 200, 207, 209, 317, 318, 319, 320, 321, 322, 348, 421]
         + list(range(219, 255)),
}


def item_png(kind, image):
    folder = ITEM_FOLDER.get(kind, '')
    if folder == 'item/4/':  # building sprite: 128x128 px drawn at px/2 dp on the 64x32 dp tile pitch
        hue = int(image.split('.')[0]) * 0.618034 % 1  # a colour of its own for each building
        rgb = int.from_bytes(bytes(round(c * 255) for c in colorsys.hsv_to_rgb(hue, 0.65, 0.8)), 'big')
        png(os.path.join(ASSETS, folder, image), 128, 128, rgb, 'tile')
    else:
        png(os.path.join(ASSETS, folder, image), 32, 32, COLOUR[folder])


def rows(name, sep):
    path = os.path.join(ASSETS, name)
    if not os.path.exists(path):
        return []
    with open(path, encoding='utf-8') as f:
        return [line.rstrip('\r\n').split(sep) for line in f if line.strip()]


def main():
    for name, (w, h, colour, shape, *word) in DRAWABLES.items():
        png(os.path.join(RES, 'drawable', name + '.png'), w, h, colour, shape, *word)
    for name in SOUNDS:
        silence(os.path.join(RES, 'raw', name + '.wav'))

    # literal asset names
    png(os.path.join(ASSETS, 'item/4/0.png'), 128, 128, 0xD7C9A3, 'lot')  # bare ground, apart from any building
    for name in ('ine0.png', 'ine2.png'):  # ine use history rows (item kind "" -> asset root)
        png(os.path.join(ASSETS, name), 32, 32, COLOUR[''])
    for kind, ids in LITERAL_ITEMS.items():
        for i in ids:
            item_png(kind, '%d.png' % i)
    for n in range(1, 9):  # charms: a hue each, so the eight can be told apart
        colour = [0xE57373, 0xF06292, 0xBA68C8, 0x7986CB, 0x4FC3F7, 0x4DB6AC, 0xAED581, 0xFFD54F][n - 1]
        png(os.path.join(ASSETS, 'myoji_omamori/myoji_img_%02d.png' % n), 48, 80, colour)
        png(os.path.join(ASSETS, 'myoji_omamori/myoji_img_%02d_preview.png' % n), 150, 250, colour)

    # names from the data files
    for r in rows('item.csv', ','):
        if len(r) > 6 and r[6]:
            item_png(r[4], r[6])
    for r in rows('comeFamous.csv', ','):
        if len(r) > 3 and r[3]:
            png(os.path.join(ASSETS, 'comeFamous', r[3]), 48, 48, COLOUR['comeFamous/'])
    for n in range(1, 9):
        suffix, sep = ('', '') if n == 1 else (str(n), '_')
        for r in rows('aroundVillage%s.csv' % suffix, '\t'):
            if r and r[0].strip():
                i = r[0].strip()
                png(os.path.join(ASSETS, 'commander%s/aroundVillageEnemy%s%s%s.png' % (suffix, suffix, sep, i)),
                    48, 48, COLOUR['commander'])
                png(os.path.join(ASSETS, 'commanderSilhouette%s/aroundVillageEnemySilhouette%s%s%s.png'
                                 % (suffix, suffix, sep, i)), 48, 48, COLOUR['commanderSilhouette'])


if __name__ == '__main__':
    main()
