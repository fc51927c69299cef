const test = require('node:test');
const assert = require('node:assert');
const path = require('node:path');
const { load, Component } = require('../../../../stubs/js/browser.js');

test('the view shows the folder and each child by display name', function () {
  const View = load(path.join(__dirname, '../../main/resources/rc/OasSmartRoomView.js'));
  const view = new View();
  const dom = { style: {} };
  view.initialize(dom);
  view.load(new Component('Floor 1', [new Component('Room 1'), new Component('Room 2')]));
  assert.deepStrictEqual(dom.textContent.split('\n'), ['Floor 1', 'Room 1', 'Room 2']);
});
