/**
 * The app is made from the manifest on its first use in a test, after @Before has cleared the
 * process-wide BasicEnvironment that an earlier test's launch left behind.
 */
@LazyApplication(LazyLoad.ON)
package com.misarel.gsp.android;

import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
