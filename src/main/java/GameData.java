/**
 * The game's content: file lists, item, skill and monster tables, level rows, name tables, map
 * messages, encounter tables and the story variables. Every table is static and read by position.
 */
public class GameData {

    // Resources.images: 0-6 map entities, 7-9 monster pictures, 10-18 effect frames.
    public static String[] imageFiles = { "brann.png", "merchant.png", "chest.png", "shrine.png",
            "gate.png", "gate_open.png", "zardum.png", "skeleton.png", "ghoul.png", "boss.png",
            "slash0.png", "slash1.png", "slash2.png", "fire0.png", "fire1.png", "fire2.png",
            "glow0.png", "glow1.png", "glow2.png" };
    // Resources.icons: the tilesets, 8 tiles of 16x16 a row.
    public static String[] iconFiles = { "village_tiles.png", "cave_tiles.png" };
    public static String[] musicFiles = { "/village.mid", "/cave.mid", "/battle.mid" };

    // Per level: stamina (HP cap / 5), strength, agility (accuracy / 5), maxSp (SP cap).
    public static int[][] levelStats = { { 6, 3, 4, 10 }, { 8, 4, 5, 13 }, { 10, 5, 6, 16 },
            { 12, 6, 7, 19 }, { 14, 7, 8, 22 }, { 16, 8, 9, 25 }, { 18, 9, 10, 28 },
            { 20, 10, 11, 31 }, { 22, 11, 12, 34 }, { 24, 12, 13, 37 }, { 26, 13, 14, 40 },
            { 28, 14, 15, 43 }, { 30, 15, 16, 46 }, { 32, 16, 17, 49 }, { 34, 17, 18, 52 },
            { 36, 18, 19, 55 }, { 38, 19, 20, 58 }, { 40, 20, 21, 61 }, { 42, 21, 22, 64 },
            { 44, 22, 23, 67 } };

    // XP to pass level L: expCubic * L^expDegree + expLinear * L + expBase.
    public static int expDegree = 2;
    public static int expCubic = 5;
    public static int expLinear = 10;
    public static int expBase = 20;

    public static int itemCount = 12;
    // Per item: name, weapon min, weapon max, HP, SP, unused, armour defence, price, 0 sold in the
    // shop, pickup cap, type (0 consumable, 1 weapon, 2 armour, 3 quest), unused, description,
    // swing animation set.
    public static int[][] itemStats = {
            { 0, 0, 0, 20, 0, 0, 0, 10, 0, 9, 0, 0, 12, 0 },
            { 1, 0, 0, 0, 10, 0, 0, 20, 0, 9, 0, 0, 13, 0 },
            { 2, 0, 0, 50, 20, 0, 0, 60, 0, 9, 0, 0, 14, 0 },
            { 3, 0, 0, 0, 0, 0, 3, 40, 0, 1, 2, 0, 15, 0 },
            { 4, 3, 6, 0, 0, 0, 0, 30, 0, 1, 1, 0, 16, 0 },
            { 5, 5, 10, 0, 0, 0, 0, 120, 0, 1, 1, 0, 17, 0 },
            { 6, 0, 0, 0, 0, 0, 7, 150, 0, 1, 2, 0, 18, 0 },
            { 7, 8, 14, 0, 0, 0, 0, 300, 1, 1, 1, 0, 19, 0 },
            { 8, 0, 0, 0, 0, 0, 0, 0, 1, 1, 3, 0, 20, 0 },
            { 9, 0, 0, 0, 0, 0, 0, 0, 1, 1, 3, 0, 21, 0 },
            { 10, 0, 0, 0, 0, 0, 0, 0, 1, 1, 3, 0, 22, 0 },
            { 11, 0, 0, 0, 0, 0, 10, 300, 1, 1, 2, 0, 23, 0 } };

    public static int skillCount = 4;
    // Per skill: name, min damage, max damage, HP change, SP change, SP cost, level learnt, unused,
    // description, animation set, its x/y offset, second animation set, its x/y offset.
    public static int[][] skillStats = {
            { 24, 0, 0, 20, 0, 4, 0, 0, 28, 2, 8, 8, -1, 0, 0 },
            { 25, 6, 10, 0, 0, 3, 0, 0, 29, 1, 8, 8, -1, 0, 0 },
            { 26, 0, 0, 0, 8, 0, 1, 0, 30, 2, 8, 8, -1, 0, 0 },
            { 27, 12, 20, 0, 0, 8, 2, 0, 31, 1, 0, 0, 0, 16, 16 } };

    // Animation set s is the image ids frameIndices[frameBase[s] .. + 2]: 0 slash, 1 fire, 2 glow.
    public static int[] frameBase = { 0, 3, 6 };
    public static int[] frameIndices = { 10, 11, 12, 13, 14, 15, 16, 17, 18 };

    // 0-11 item names, 12-23 item descriptions, 24-27 skill names, 28-31 skill descriptions.
    public static String[] englishNames = { "Potion", "Ether", "Elixir", "Leather", "Sword", "Axe",
            "Mail", "Rune Blade", "Sun Key", "Moon Key", "Star Key", "Shield",
            "Restores 20 HP.|", "Restores 10 SP.|", "Restores 50 HP|and 20 SP.|",
            "Light armour.|Defence 3.|", "A plain sword.|Damage 3 to 6.|",
            "A heavy axe.|Damage 5 to 10.|", "Chain mail.|Defence 7.|",
            "An old blade.|Damage 8 to 14.|", "A golden key.|", "A silver key.|",
            "A crystal key.|", "An old shield.|Defence 10.|",
            "Heal", "Fire", "Focus", "Thunder",
            "Restores 20 HP.|Costs 4 SP.|", "Burns the enemy.|Costs 3 SP.|",
            "Restores 8 SP.|", "Strikes hard.|Costs 8 SP.|" };
    public static String[] portugueseNames = { "Po\u00e7\u00e3o", "\u00c9ter", "Elixir", "Couro",
            "Espada", "Machado", "Malha", "L\u00e2mina", "Chave Sol", "Chave Lua", "Chave Astro",
            "Escudo",
            "Recupera 20 HP.|", "Recupera 10 SP.|", "Recupera 50 HP|e 20 SP.|",
            "Armadura leve.|Defesa 3.|", "Uma espada.|Dano 3 a 6.|",
            "Um machado.|Dano 5 a 10.|", "Cota de malha.|Defesa 7.|",
            "Uma l\u00e2mina antiga.|Dano 8 a 14.|", "Uma chave de ouro.|",
            "Uma chave de prata.|", "Uma chave de cristal.|", "Um escudo antigo.|Defesa 10.|",
            "Curar", "Fogo", "Foco", "Trov\u00e3o",
            "Recupera 20 HP.|Custa 4 SP.|", "Queima o inimigo.|Custa 3 SP.|",
            "Recupera 8 SP.|", "Golpe forte.|Custa 8 SP.|" };
    public static String[] activeNames = englishNames;

    public static String[] enemyNames = { "Skeleton", "Ghoul", "Zardum" };

    public static String[] messages = {
            "Brann: They took|everyone to the cave|in the north. Open|the chest for the|three keys of the|seal. Go, save them!|",
            "The shrine's light|restores you.|",
            "A sealed gate. It|needs three keys.|",
            "You set the three|keys. The gate opens!|",
            "Zardum: None leaves|this cave alive!|" };

    // Per monster: name, HP, min damage, max damage, XP, gold, defence, level, accuracy, unused,
    // picture, battle music.
    public static int[][] monsterStats = { { 0, 15, 2, 5, 12, 10, 3, 1, 15, 0, 7, 2 },
            { 1, 22, 3, 6, 18, 15, 5, 2, 18, 0, 8, 2 },
            { 2, 50, 3, 8, 100, 200, 8, 4, 20, 0, 9, 2 } };

    // Per map: chance in percent that a step starts a battle, and (monster, weight) pairs.
    public static int[] encounterRates = { 0, 15 };
    public static int encounterCount = 2;
    public static byte[][] encounterTable = { { 0, 0, 0, 0 }, { 0, 3, 1, 1 } };

    public static String[] mapPaths = { "/village.map", "/cave.map" };
    public static int[] mapMusic = { 0, 1 };

    // Per tileset, where its block starts in walkFlags; 0 walkable, else blocked.
    public static int[] tileFlags = { 0, 8 };
    public static int[] walkFlags = { 0, 1, 0, 1, 1, 1, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1 };

    public static int varCount = 50;
    public static byte[] vars = new byte[varCount];
}
