// Stand-in for the wakelock_plus plugin's pigeon API type (the api a PigeonMessageHandler serves).
package unnamed;

public interface PluginHandle {
}
