// Stand-in for Lunar Client, a game client that can't be had here. It is not the real client: it
// joins a Minecraft 1.8.8 server offline with minecraft-protocol, registers the "Lunar-Client"
// plugin channel (unless --vanilla) and prints each Lunar packet it gets, decoded by
// @minecraft-js/lunarbukkitapi, with chat and opened windows.
//   node stubs/lunar-client NAME [--vanilla] [--port N]
// Lines on standard input: /command, swing, hit (left-clicks the block under the player),
// click N (left-clicks slot N of the open window), use (uses the held item), quit.
process.noDeprecation = true; // the decoder warns about packets it calls unused
const mc = require('minecraft-protocol');
const readline = require('readline');
const { LunarClientPacketReader } = require('@minecraft-js/lunarbukkitapi');

const args = process.argv.slice(2);
const portAt = args.indexOf('--port');
const client = mc.createClient({
  host: '127.0.0.1',
  port: portAt >= 0 ? Number(args[portAt + 1]) : 25565,
  username: args[0] || 'Steve',
  version: '1.8.8',
  auth: 'offline'
});

const reader = new LunarClientPacketReader();
// The reader emits every packet under the name undefined; the packet's class says which it is.
reader.on(undefined, (packet) => {
  console.log(`[lunar] ${packet.constructor.name.replace(/^_/, '')} ${JSON.stringify(packet.data, (key, value) =>
    value && value.constructor && value.constructor.name === 'UUID' ? value.toString(true) : value)}`);
});

const plain = (text) => text.replace(/\u00a7./g, '');
const chatText = (c) => typeof c === 'string' ? c
  : (c.text || '') + (c.translate ? c.translate + ' ' + (c.with || []).map(chatText).join(' ') : '') + (c.extra || []).map(chatText).join('');
const itemName = (item) => {
  const display = item.nbtData && item.nbtData.value.display;
  return `${item.blockId}:${item.itemDamage} ${display && display.value.Name ? plain(display.value.Name.value) : ''}`;
};

let position = null;
let window = { id: 0, items: [] };
let action = 1;

client.on('login', () => {
  console.log(`[joined] as ${client.username}`);
  if (!args.includes('--vanilla')) {
    client.write('custom_payload', { channel: 'REGISTER', data: Buffer.from('Lunar-Client') });
  }
  // A real client reports its position every tick; the server ticks the player (potions, item use) on it.
  setInterval(() => position && client.write('position', { ...position, onGround: true }), 50);
});
client.on('position', (p) => {
  position = { x: p.x, y: p.y, z: p.z };
  client.write('position_look', { ...position, yaw: p.yaw, pitch: p.pitch, onGround: true });
});
client.on('custom_payload', (p) => {
  if (p.channel !== 'Lunar-Client') return;
  try {
    reader.read(p.data, 'Lunar-Client');
  } catch (e) {
    console.log(`[lunar] undecoded ${p.data.toString('hex')}: ${e.message}`);
  }
});
client.on('chat', (p) => console.log(`[chat] ${plain(chatText(JSON.parse(p.message)))}`));
client.on('open_window', (p) => {
  window = { id: p.windowId, items: [] };
  console.log(`[window] ${plain(chatText(JSON.parse(p.windowTitle)))}`);
});
client.on('window_items', (p) => {
  if (p.windowId !== window.id || p.windowId === 0) return;
  window.items = p.items;
  p.items.forEach((item, slot) => item.blockId !== -1 && slot < p.items.length - 36
    && console.log(`[slot ${slot}] ${itemName(item)}`));
});
client.on('close_window', () => console.log('[window closed]'));
client.on('kick_disconnect', (p) => console.log(`[kicked] ${plain(chatText(JSON.parse(p.reason)))}`));
client.on('end', () => { console.log('[disconnected]'); process.exit(0); });
client.on('error', (e) => console.log(`[error] ${e.message}`));

readline.createInterface({ input: process.stdin }).on('line', (line) => {
  const [word, value] = line.trim().split(/\s+/);
  if (line.startsWith('/')) {
    client.write('chat', { message: line.trim() });
  } else if (word === 'swing') {
    client.write('arm_animation', {});
  } else if (word === 'hit' && position) {
    const location = { x: Math.floor(position.x), y: Math.floor(position.y) - 1, z: Math.floor(position.z) };
    client.write('block_dig', { status: 0, location, face: 1 });
  } else if (word === 'click') {
    const slot = Number(value);
    client.write('window_click', { windowId: window.id, slot, mouseButton: 0, action: action++, mode: 0,
      item: window.items[slot] || { blockId: -1 } });
  } else if (word === 'use') {
    client.write('block_place', { location: { x: -1, y: -1, z: -1 }, direction: -1, heldItem: { blockId: -1 },
      cursorX: 0, cursorY: 0, cursorZ: 0 });
  } else if (word === 'quit') {
    client.end();
  }
});
