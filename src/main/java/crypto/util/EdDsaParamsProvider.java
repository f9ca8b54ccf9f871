/*
 * Declares one source for an EdDSAParameterSpec, chosen by implementers.
 */
package crypto.util;

import net.i2p.crypto.eddsa.spec.EdDSAParameterSpec;

public interface EdDsaParamsProvider {
    EdDSAParameterSpec getParams();
}
