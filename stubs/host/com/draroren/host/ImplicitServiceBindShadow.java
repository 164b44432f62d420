/*
 * Stand-in for the phone's own rule on implicit service intents (Android's ContextImpl): Android
 * refuses them only for apps that target 5.0 or later, and lets older apps bind with a warning.
 * Robolectric refuses them always; this shadow puts the phone's rule back, so that EzLGPurchase's
 * bind reaches the billing socket stand-in. The host installs it (PhoneLauncher, and the tests).
 */
package com.draroren.host;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ImplicitServiceBindShadow extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent intent) {
		// Below Lollipop targets no check runs and nothing is logged here, unlike Android, which
		// logs a warning for an implicit service intent before binding.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(intent);
		}
	}
}
