#!/usr/bin/env python3
"""Builds the packaged plant catalogue: src/main/res/raw/rostok (a zip holding the one SQLite file
rostok.db3, which DatabaseHelper unpacks on first run) and one placeholder drawable per plant,
named after its photoName (PlantDateUtils.getPlantDrawableId). Run from the project root.

The rows hold plain names and care texts only. The frequency and date columns stay empty: the
schedules rest on the hidden configuration. user_version stays 0, so DatabaseHelper.onUpgrade
creates alarm_table and sets the version to 3 on first open. shortInfo uses the "Label: value.\n"
form, with the labels PlantFormAdapter and PlantInfoShortAdapter read.
"""
import os, sqlite3, struct, tempfile, zipfile, zlib

COLUMNS = ("rusName latName plantAnalog shortInfo plantFamily generalDescription kinds watering "
           "climate fertilize cutting replanting reproduction problems benefits toxicity careTips "
           "sourceLink searchData myPlants freqWatering freqSpray freqCut freqFertilizing "
           "freqTransplant dateWatering dateSpraing dateCutting dateFertilizing dateReplant "
           "dateAddToMy imagePath stringImage plantCopyLink carantine photoName photoLink").split()

# _id, common name, Latin name, family, origin, categories, colour of the placeholder, then the
# info columns: plantAnalog, generalDescription, kinds, watering, climate, fertilize, cutting,
# replanting, reproduction, problems, benefits, toxicity, careTips.
PLANTS = [
    (1, "Aloe vera", "Aloe vera", "Asphodelaceae", "Arabian Peninsula", "succulent, medicinal", "6b9e78",
     "Haworthia, Gasteria", "A stemless succulent with thick grey-green leaves full of a clear gel.",
     "Aloe vera var. chinensis has narrower, spotted leaves.",
     "Water deeply, then let the soil dry out completely; in winter water about once a month.",
     "Bright light with some direct sun; 18-27 °C, not below 10 °C; dry air is fine.",
     "Cactus feed at half strength once a month in spring and summer.",
     "Cut off dry or damaged leaves at the base.",
     "Every two to three years in spring, into a wide pot with gritty cactus soil.",
     "Pups that grow at the base; let them dry for a day before potting.",
     "Soft brown leaves mean too much water; pale stretched leaves mean too little light.",
     "The gel soothes small burns and dry skin.",
     "Mildly toxic to cats and dogs if eaten.",
     "Use a clay pot with a drainage hole."),
    (2, "Snake plant", "Dracaena trifasciata", "Asparagaceae", "Tropical West Africa", "foliage, succulent, air purifying", "3e6b48",
     "ZZ plant, Dracaena", "Stiff upright sword-shaped leaves with grey-green bands.",
     "'Laurentii' has yellow edges; 'Hahnii' is a small rosette.",
     "Let the soil dry out between waterings; in winter water every four to six weeks.",
     "Any light from shade to sun; 15-29 °C; dry air is fine.",
     "General feed at half strength once a month in spring and summer.",
     "Cut damaged leaves off at soil level.",
     "Only when the roots crowd the pot, in spring.",
     "Division, or leaf cuttings set in damp sand.",
     "Root rot from overwatering is the main danger.",
     "Very hardy; tolerates neglect and low light.",
     "Toxic to cats and dogs; may cause vomiting.",
     "Never let water stand in the leaf rosette."),
    (3, "Spider plant", "Chlorophytum comosum", "Asparagaceae", "Southern Africa", "foliage, hanging, pet safe, air purifying", "9ccb6b",
     "Ophiopogon, Liriope", "Arching striped leaves and long runners that carry small plantlets.",
     "'Vittatum' has a white central stripe; 'Variegatum' has white edges.",
     "Keep the soil lightly moist in summer, drier in winter.",
     "Bright indirect light; 13-27 °C; average humidity.",
     "General feed every two weeks in spring and summer.",
     "Trim brown leaf tips and spent runners.",
     "Each spring when the fleshy roots fill the pot.",
     "Pot up the plantlets from the runners.",
     "Brown tips come from dry air or fluoride in tap water.",
     "Easy to grow and to share.",
     "Non-toxic to cats and dogs.",
     "A hanging basket shows the runners best."),
    (4, "Peace lily", "Spathiphyllum wallisii", "Araceae", "Tropical Americas", "flowering, foliage, air purifying", "e8e1c8",
     "Anthurium, Aglaonema", "Glossy dark leaves and white flower spathes on tall stems.",
     "'Mauna Loa' is larger; 'Domino' has variegated leaves.",
     "Keep evenly moist; the leaves droop when it needs water.",
     "Medium to bright indirect light, no direct sun; 18-27 °C; likes humid air.",
     "Flowering-plant feed every six weeks in spring and summer.",
     "Cut faded flower stems at the base.",
     "Every one to two years in spring.",
     "Division of the clump when repotting.",
     "Yellow leaves mean overwatering; no flowers mean too little light.",
     "Flowers indoors for months.",
     "Toxic to cats and dogs; its sap irritates the mouth.",
     "Spray the leaves in dry, heated rooms."),
    (5, "Golden pothos", "Epipremnum aureum", "Araceae", "Mo'orea, French Polynesia", "climber, foliage, hanging", "c9c24a",
     "Philodendron, Scindapsus", "A fast climbing vine with heart-shaped leaves marbled in gold.",
     "'Marble Queen' is white and green; 'Neon' is bright lime.",
     "Water when the top third of the soil is dry.",
     "Bright indirect light, tolerates shade; 15-29 °C; average humidity.",
     "General feed once a month in spring and summer.",
     "Pinch or cut long vines to keep it bushy.",
     "Every two years in spring.",
     "Stem cuttings with a node root easily in water.",
     "Variegation fades in low light.",
     "Trails or climbs a moss pole.",
     "Toxic to cats and dogs; its sap irritates the mouth.",
     "Turn the pot now and then for even growth."),
    (6, "Swiss cheese plant", "Monstera deliciosa", "Araceae", "Southern Mexico to Panama", "climber, foliage", "2f7d4f",
     "Philodendron, Rhaphidophora", "A large climber whose leaves split and hole as they mature.",
     "'Thai Constellation' and 'Albo Variegata' have cream variegation.",
     "Water when the top of the soil is dry; less in winter.",
     "Bright indirect light; 18-27 °C; likes humid air.",
     "General feed every two to four weeks in spring and summer.",
     "Cut off old leaves and tie in aerial roots.",
     "Every two years in spring, with a moss pole for support.",
     "Stem cuttings with a node and an aerial root.",
     "Leaves without splits mean too little light.",
     "A striking large plant for a room.",
     "Toxic to cats and dogs; the unripe fruit irritates.",
     "Wipe the large leaves with a damp cloth."),
    (7, "Weeping fig", "Ficus benjamina", "Moraceae", "Southern Asia and northern Australia", "tree, foliage", "5e8c31",
     "Ficus elastica, Ficus lyrata", "A small indoor tree with slender drooping branches and glossy leaves.",
     "'Starlight' has white-edged leaves; 'Natasha' is a dwarf form.",
     "Water when the top of the soil is dry; keep it even.",
     "Bright light with no draughts; 16-24 °C; average humidity.",
     "General feed once a month in spring and summer.",
     "Shape it in late winter; the cut stems bleed a milky sap.",
     "Every two to three years in spring.",
     "Stem cuttings in warm, humid air.",
     "It drops leaves after a move, a draught or a change of light.",
     "Grows into a tree-like plant indoors.",
     "The sap irritates the skin; mildly toxic to pets.",
     "Find it one bright spot and leave it there."),
    (8, "Jade plant", "Crassula ovata", "Crassulaceae", "South Africa and Mozambique", "succulent, tree", "7ba05b",
     "Portulacaria afra, Echeveria", "A shrubby succulent with thick stems and round fleshy leaves.",
     "'Gollum' has tube-shaped leaves; 'Hummel's Sunset' turns red and yellow.",
     "Let the soil dry out between waterings; very little in winter.",
     "Full sun to bright light; 15-24 °C, cooler in winter; dry air is fine.",
     "Cactus feed every six weeks in spring and summer.",
     "Prune in spring to keep it compact and tree-shaped.",
     "Every three years, into a heavy pot with cactus soil.",
     "Leaf or stem cuttings, dried for a few days first.",
     "Wrinkled leaves mean thirst; soft stems mean rot.",
     "Lives for decades and can be trained like a bonsai.",
     "Toxic to cats and dogs.",
     "A cool, bright winter helps it flower."),
    (9, "Boston fern", "Nephrolepis exaltata", "Nephrolepidaceae", "Tropical Americas", "fern, hanging, pet safe", "4ca64c",
     "Asparagus fern, maidenhair fern", "A lush fern with long arching fronds of small leaflets.",
     "'Bostoniensis' is the classic form; 'Fluffy Ruffles' is frilly.",
     "Keep the soil moist all the time, never soggy.",
     "Bright indirect light; 16-24 °C; needs humid air.",
     "Balanced feed at half strength once a month in spring and summer.",
     "Cut off brown fronds at the base.",
     "Every year or two in spring.",
     "Division, or the plantlets on its runners.",
     "Dry air browns the fronds and drops leaflets.",
     "Cleans indoor air and softens a room.",
     "Non-toxic to cats and dogs.",
     "Spray it daily or stand it on a tray of wet pebbles."),
    (10, "Moth orchid", "Phalaenopsis amabilis", "Orchidaceae", "Southeast Asia to Australia", "flowering, epiphyte, pet safe", "d67bb0",
     "Dendrobium, Cattleya", "An epiphytic orchid with broad leaves and long sprays of flat flowers.",
     "Countless hybrids in white, pink, yellow and spotted forms.",
     "Soak the bark once a week, then drain fully; the roots turn silvery when dry.",
     "Bright indirect light; 18-29 °C by day, a little cooler at night; likes humid air.",
     "Orchid feed at quarter strength every other watering.",
     "Cut the spent spike above a node to get a second flush.",
     "Every two years after flowering, into fresh orchid bark.",
     "Keikis, small plantlets that grow on the flower spike.",
     "Wrinkled leaves mean dry or rotten roots.",
     "Flowers last two to three months.",
     "Non-toxic to cats and dogs.",
     "A clear pot lets you see when the roots need water."),
    (11, "ZZ plant", "Zamioculcas zamiifolia", "Araceae", "Eastern Africa", "foliage, air purifying", "1f5e3a",
     "Snake plant, Aglaonema", "Upright stems of glossy dark leaflets rising from water-storing rhizomes.",
     "'Raven' has near-black leaves; 'Zamicro' is compact.",
     "Let the soil dry out fully between waterings.",
     "Low to bright indirect light; 15-26 °C; average humidity.",
     "General feed at half strength two or three times in summer.",
     "Remove yellow stems at the base.",
     "When the rhizomes crowd the pot, in spring.",
     "Division of the rhizomes, or single leaflets in damp soil.",
     "Yellow leaves mean overwatering.",
     "Thrives in low light and with little care.",
     "Toxic to cats and dogs; wear gloves when handling it.",
     "Water less when it grows slowly in winter."),
    (12, "Areca palm", "Dypsis lutescens", "Arecaceae", "Madagascar", "palm, pet safe, air purifying", "a3b84c",
     "Kentia palm, parlour palm", "A clumping palm with feathery arching fronds on yellowish canes.",
     "Sold as a clump of several seedlings in one pot.",
     "Keep the soil lightly moist; let the top dry a little.",
     "Bright indirect light; 18-27 °C; likes humid air.",
     "Palm feed once a month in spring and summer.",
     "Cut fully brown fronds only; leave yellowing ones to finish.",
     "Every two to three years; it likes a snug pot.",
     "Division of the clump, or seed.",
     "Brown tips come from dry air or salts in the soil.",
     "A tall green screen for a bright room.",
     "Non-toxic to cats and dogs.",
     "Rinse the fronds now and then to keep spider mites away."),
]

SICKNESSES = [
    ("Spider mites", "Tiny mites under the leaves leave pale speckles and fine webs. Rinse the plant, "
     "raise the humidity and spray with insecticidal soap every five days until clean."),
    ("Mealybugs", "White cottony clusters in leaf joints and on roots. Dab them with alcohol on a "
     "cotton swab and spray with insecticidal soap weekly."),
    ("Scale insects", "Brown or grey bumps on stems and leaves, with sticky honeydew. Scrape them off, "
     "wipe with soapy water and treat with horticultural oil."),
    ("Fungus gnats", "Small black flies over wet soil; their larvae feed on roots. Let the top of the "
     "soil dry out and use yellow sticky traps."),
    ("Root rot", "Wilting in wet soil, with soft dark roots. Unpot, cut away the rotten roots, repot in "
     "fresh mix and water less."),
    ("Powdery mildew", "A white powdery coat on the leaves. Remove the worst leaves, give more air and "
     "treat with a fungicide."),
]


def photo_name(latin):
    return latin.lower().replace(" ", "_")


def rows():
    for (pid, common, latin, family, origin, cats, _, analog, descr, kinds, watering, climate,
         fertilize, cutting, replanting, reproduction, problems, benefits, toxicity, tips) in PLANTS:
        light, temp = climate.split("; ")[:2]
        short = "Семейство: %s.\nРодина: %s.\nСвет: %s.\nТемпература: %s.\n" % (family, origin, light, temp)
        values = dict(rusName=common, latName=latin, plantAnalog=analog, shortInfo=short,
                      plantFamily=family, generalDescription=descr, kinds=kinds, watering=watering,
                      climate=climate, fertilize=fertilize, cutting=cutting, replanting=replanting,
                      reproduction=reproduction, problems=problems, benefits=benefits,
                      toxicity=toxicity, careTips=tips, myPlants="0", photoName=photo_name(latin),
                      searchData="%s, %s, %s, %s" % (common, latin, family, cats))
        yield (pid,) + tuple(values.get(c) for c in COLUMNS)


def png(rgb, size=64):
    """A solid square of one colour."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    raw = (b"\0" + bytes.fromhex(rgb) * size) * size
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def main():
    with tempfile.TemporaryDirectory() as tmp:
        path = os.path.join(tmp, "rostok.db3")
        db = sqlite3.connect(path)
        db.execute("CREATE TABLE rostok_dbname (_id INTEGER PRIMARY KEY, %s)"
                   % ", ".join(c + " TEXT" for c in COLUMNS))
        db.executemany("INSERT INTO rostok_dbname (_id, %s) VALUES (?%s)"
                       % (", ".join(COLUMNS), ", ?" * len(COLUMNS)), rows())
        db.execute("CREATE TABLE carantine_dbname (carantine_name TEXT, carantine_description TEXT)")
        db.executemany("INSERT INTO carantine_dbname VALUES (?, ?)", SICKNESSES)
        db.commit()
        db.execute("VACUUM")
        db.close()
        os.makedirs("src/main/res/raw", exist_ok=True)
        with zipfile.ZipFile("src/main/res/raw/rostok", "w") as zf:
            entry = zipfile.ZipInfo("rostok.db3", date_time=(2024, 1, 1, 0, 0, 0))
            entry.compress_type = zipfile.ZIP_DEFLATED
            zf.writestr(entry, open(path, "rb").read())
    os.makedirs("src/main/res/drawable", exist_ok=True)
    for plant in PLANTS:
        with open("src/main/res/drawable/%s.png" % photo_name(plant[2]), "wb") as f:
            f.write(png(plant[6]))


if __name__ == "__main__":
    main()
