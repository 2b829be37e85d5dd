package app.loader;

import java.security.PublicKey;
import java.util.HashSet;

/**
 * Stand-in for the licence checker of the paid edition, which this free edition never starts. It
 * verifies nothing: no target is ever in verifiedTargets, so ReflectiveInvokeTask does nothing.
 */
final class ContentManager {
    final HashSet<Object> verifiedTargets = new HashSet<Object>();
    PublicKey publicKey;

    static void recordVerified(ContentManager manager, Object target) {
        manager.verifiedTargets.remove(target);
    }

    static final class KeyVerifierState {
        ContentManager outer;

        static Object resolveTarget(KeyVerifierState state) {
            return state;
        }

        static void prepareTarget(KeyVerifierState state) {
        }
    }
}
