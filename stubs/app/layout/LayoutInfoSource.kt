// Stand-in for androidx.window's window-layout info source (TaskCallCoroutine kind 15): the backend
// that reports an activity's window layout to registered listeners.
package app.layout

class LayoutInfoSource(val backend: Any)
