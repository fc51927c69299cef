// Stand-in for the host: the browser side (AMD define, the bajaux/Widget base class, a component's names and children).
'use strict';

class Widget {
  initialize(dom) { this.dom = dom; }
  load(value) { this.doLoad(value); }
}

class Component {
  constructor(displayName, children = []) {
    this.displayName = displayName;
    this.children = children;
  }
  getDisplayName() { return this.displayName; }
  getChildren() { return this.children; }
}

const modules = { 'bajaux/Widget': Widget };
let defined;
globalThis.define = function (dependencies, factory) {
  defined = factory(...dependencies.map(function (name) { return modules[name]; }));
};

/** Runs the AMD module in file and returns what it defines. */
function load(file) {
  require(file);
  return defined;
}

module.exports = { load, Component };
