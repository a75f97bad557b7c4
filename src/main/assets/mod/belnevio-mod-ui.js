// Mod menu panel: one button per BelnevioMod item and a close button, shown while the menu is open.
(function () {
  var mod = window.BelnevioMod;
  if (!mod || mod.ui) return;
  var panel = document.createElement('div');
  panel.style.cssText = 'position:fixed;top:10%;left:50%;transform:translateX(-50%);z-index:2147483647;' +
    'display:none;min-width:240px;max-height:80%;overflow:auto;padding:12px;border-radius:8px;' +
    'background:rgba(20,30,60,.92);color:#fff;font:16px sans-serif;';
  function button(label, onClick) {
    var b = document.createElement('button');
    b.textContent = label;
    b.style.cssText = 'display:block;width:100%;margin:6px 0;padding:8px;font:inherit;color:#fff;' +
      'background:#2d64c8;border:0;border-radius:4px;';
    b.addEventListener('click', function (e) { e.stopPropagation(); onClick(); });
    return b;
  }
  function render(open) {
    panel.style.display = open ? 'block' : 'none';
    if (!open) return;
    panel.innerHTML = '';
    var title = document.createElement('div');
    title.textContent = 'MOD';
    title.style.fontWeight = 'bold';
    panel.appendChild(title);
    mod.items().forEach(function (item, i) { panel.appendChild(button(item.label, function () { mod.run(i); })); });
    panel.appendChild(button('Close', mod.close));
  }
  ['touchstart', 'mousedown', 'keydown'].forEach(function (type) {
    panel.addEventListener(type, function (e) { e.stopPropagation(); });
  });
  (document.body || document.documentElement).appendChild(panel);
  mod.onChange(render);
  mod.ui = panel;
  render(mod.getState().open);
})();
