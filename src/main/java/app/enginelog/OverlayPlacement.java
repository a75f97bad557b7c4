package app.enginelog;

/**
 * EngineLogOverlay 浮窗的挂载方式。
 */
public enum OverlayPlacement {
   /**
    * 添加到 Activity 的视图层级中。
    */
   DECOR,
   /**
    * 通过 WindowManager 添加的独立窗口。
    */
   WINDOW,
}
