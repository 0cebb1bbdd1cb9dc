/*
 * Checks that asking SPUtil for its instance before any init throws NullPointerException.
 */
package com.drararix.x3dgame;

import com.drararix.platform.SPUtil;

import org.junit.Test;

/** Outside Robolectric, where nothing has run SPUtil.init in this class loader. */
public class SPUtilTest {
    @Test(expected = NullPointerException.class)
    public void getInstanceBeforeInitThrows() {
        SPUtil.getInstance();
    }
}
