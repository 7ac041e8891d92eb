/*
 * Single action NetworkTipDialog runs when its confirm button is tapped.
 */
package sdk.ui.dialog;

public interface ConfirmCallback {

	void onClick();

}
