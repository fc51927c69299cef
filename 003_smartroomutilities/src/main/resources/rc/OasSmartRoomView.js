/**
 * Web view of a smart room folder: the folder's display name, then one line for each child
 * component with its display name.
 */
define(['bajaux/Widget'], function (Widget) {
  'use strict';

  class OasSmartRoomView extends Widget {
    doLoad(folder) {
      const names = [folder].concat(folder.getChildren()).map(function (component) {
        return component.getDisplayName();
      });
      this.dom.style.whiteSpace = 'pre-line';
      this.dom.textContent = names.join('\n');
    }
  }

  return OasSmartRoomView;
});
