/*
 * Opens the speed dialog with empty text. Its positive button takes the full app's next step,
 * using the dialog's Context and marking this caller as 1.
 */
package tmsdkobf;

import android.content.Context;

import com.raltara.ui.view.dialog.DialogFactory;
import com.raltara.ui.view.dialog.IDialog;

/**
 * The speed test is the full app's: the speed dialog offers it by its state, and its button takes
 * the next step (download, install or open).
 */
public class SpeedTestTask {
    public void start() {
        DialogFactory.startDialog(DialogFactory.TYPE_SPEED, new IDialog() {
            public void onPositive(Object[] params) {
                new WifiAppInstaller((Context) params[0]).nextStep(1);
            }

            public void onNagtive(Object[] params) {
            }
        }, "");
    }
}
