package com.pridanix.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ptft0820.kovhw.R;

import org.junit.Test;

public class MainActivityTest extends ShellTestBase {

    @Test
    public void startLoadsTheGamePageWithTheBridge() throws Exception {
        MainActivity activity = startShell();
        assertTrue(page(activity), page(activity).startsWith(product.gamePage + "?lang=en-us&product_code=kovhw&t="));
        assertTrue(bridge(activity) != null);
        callBridge(activity, "h5init");
        waitFor("splash hidden", () -> activity.findViewById(R.id.iv).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
    }
}
