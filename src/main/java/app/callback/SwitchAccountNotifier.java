package app.callback;

/**
 * Tag interface for the switch-account callback the game registers; nothing in the SDK calls it.
 */
public interface SwitchAccountNotifier {
}
