// Caps the page's animation frames (and so RPG Maker's update/render loop) at __FPS_LIMIT__ per second.
(function () {
  var limit = Number('__FPS_LIMIT__');
  if (!(limit > 0) || window.__belnevioFpsLimit) return;
  window.__belnevioFpsLimit = limit;
  var raf = window.requestAnimationFrame.bind(window);
  var caf = window.cancelAnimationFrame.bind(window);
  var interval = 1000 / limit;
  var last = -Infinity, tick = -1, nextId = 1, pending = {};
  window.requestAnimationFrame = function (callback) {
    var id = nextId++;
    var step = function (time) {
      if (!(id in pending)) return;
      if (time !== tick) {
        if (time - last < interval - 1) { pending[id] = raf(step); return; }
        last = time;
        tick = time;
      }
      delete pending[id];
      callback(time);
    };
    pending[id] = raf(step);
    return id;
  };
  window.cancelAnimationFrame = function (id) {
    if (id in pending) { caf(pending[id]); delete pending[id]; }
  };
})();
