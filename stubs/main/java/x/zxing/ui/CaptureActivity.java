// Stand-in for the zxing-based QR scanner activity (x.zxing.ui.CaptureActivity). With no camera
// to scan from it reads no code: it ends at once, cancelled and without result data, so
// MainDeviceListActivity adds no device, as when the user backs out of the scanner.
package x.zxing.ui;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
