package app.util;

import android.util.Base64;

import net.i2p.crypto.eddsa.EdDSAEngine;
import net.i2p.crypto.eddsa.EdDSAPrivateKey;
import net.i2p.crypto.eddsa.spec.EdDSANamedCurveTable;
import net.i2p.crypto.eddsa.spec.EdDSAParameterSpec;
import net.i2p.crypto.eddsa.spec.EdDSAPrivateKeySpec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * The bearer token of the weather API: a JSON Web Token {alg EdDSA, kid} {sub, iat, exp} signed
 * with the project's Ed25519 key. The key id, the project id and the key's 32-byte seed (base64)
 * are settings (system properties weather.key.id, weather.project.id, weather.key.seed); without a
 * seed the token is signed with a key made for this run.
 */
public class JwtSigner {

    private static byte[] seed;

    public static String createToken() {
        try {
            long now = System.currentTimeMillis() / 1000;
            String header = "{\"alg\":\"EdDSA\",\"kid\":\"" + System.getProperty("weather.key.id", "YOUR_WEATHER_KEY_ID") + "\"}";
            String claims = "{\"sub\":\"" + System.getProperty("weather.project.id", "YOUR_WEATHER_PROJECT_ID")
                    + "\",\"iat\":" + (now - 30) + ",\"exp\":" + (now + 900) + "}";
            String signingInput = encode(header.getBytes(StandardCharsets.UTF_8)) + "."
                    + encode(claims.getBytes(StandardCharsets.UTF_8));
            EdDSAParameterSpec spec = EdDSANamedCurveTable.getByName(EdDSANamedCurveTable.ED_25519);
            EdDSAEngine engine = new EdDSAEngine(MessageDigest.getInstance(spec.getHashAlgorithm()));
            engine.initSign(new EdDSAPrivateKey(new EdDSAPrivateKeySpec(keySeed(), spec)));
            engine.update(signingInput.getBytes(StandardCharsets.UTF_8));
            return signingInput + "." + encode(engine.sign());
        } catch (Exception e) {
            throw new IllegalStateException("cannot sign the weather token", e);
        }
    }

    private static synchronized byte[] keySeed() {
        if (seed == null) {
            String setting = System.getProperty("weather.key.seed");
            if (setting != null) {
                seed = Base64.decode(setting, Base64.DEFAULT);
            } else {
                seed = new byte[32];
                new SecureRandom().nextBytes(seed);
            }
        }
        return seed;
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
