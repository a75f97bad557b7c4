// Mod menu state: window.BelnevioMod (toggle, getState, addItem...). Tells the app through
// BelnevioModBridge when the menu opens or closes.
(function () {
  if (window.BelnevioMod) return;
  var open = false, items = [], listeners = [];
  function changed() {
    try { if (window.BelnevioModBridge) window.BelnevioModBridge.onModMenuVisibilityChanged(open); } catch (e) {}
    listeners.forEach(function (fn) { try { fn(open); } catch (e) { console.error('[BelnevioMod]', e); } });
  }
  var mod = window.BelnevioMod = {
    gameType: window.__BELNEVIO_GAME_TYPE__ || '',
    getState: function () { return { open: open, items: items.length }; },
    open: function () { if (!open) { open = true; changed(); } },
    close: function () { if (open) { open = false; changed(); } },
    toggle: function () { if (open) mod.close(); else mod.open(); },
    onChange: function (fn) { listeners.push(fn); },
    addItem: function (label, action) { items.push({ label: label, action: action }); },
    items: function () { return items.slice(); },
    run: function (index) {
      var item = items[index];
      if (item) { try { item.action(); } catch (e) { console.error('[BelnevioMod]', item.label, e); } }
    },
    openUrl: function (url) { if (window.BelnevioModBridge) window.BelnevioModBridge.openUrl(String(url)); }
  };
})();
