// Replaces Robolectric's own SigningInfo shadow, whose getters ignore the signing details that the
// framework's APK parser fills in: with no @Implementation here, SigningInfo runs its real code.
package standin;

import android.content.pm.SigningInfo;

import org.robolectric.annotation.Implements;

@Implements(SigningInfo.class)
public class ShadowRealSigningInfo {
}
