package com.hihonor.emailcommon.encrypt;

import android.util.Base64;

import com.android.baseutils.LogUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtil
{
	private static final String ALGORITHM = "RSA";

	private static final String MAP_PUBLIC_KEY = "RSAPublicKey";

	private static final String MAP_PRIVATE_KEY = "RSAPrivateKey";

	private static final String ENCODING = "UTF-8";

	private static final int KEY_LENGTH = 3072;
	
	private static final int BASE64_FLAG = Base64.DEFAULT;

	private RsaUtil()
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * 生成密钥对
	 *
	 * @return Map<String, Object>
	 * @throws IOException {@link IOException}
	 */
	public static Map<String, Object> generateKeyPair() throws IOException {
		Map<String, Object> keyMap = null;
		try {
		    LogUtils.i("RsaUtil", "init begin.");
			KeyPairGenerator generator = KeyPairGenerator.getInstance(ALGORITHM);
			generator.initialize(KEY_LENGTH);
			KeyPair keyPair = generator.genKeyPair();
			LogUtils.i("RsaUtil", "get Pair end.");
			RSAPublicKey publicKey = keyPair.getPublic() instanceof RSAPublicKey
								? (RSAPublicKey) keyPair.getPublic()
								: null;
			LogUtils.i("RsaUtil", "get public end.");
			RSAPrivateKey privateKey = keyPair.getPrivate() instanceof RSAPrivateKey
								? (RSAPrivateKey) keyPair.getPrivate() 
								: null;
			LogUtils.i("RsaUtil", "get private end.");
			if (publicKey == null || privateKey == null)
			{
		          LogUtils.w("RsaUtil", "get failed.");
		          return keyMap;
		        }
			keyMap = new HashMap<>(2);

			keyMap.put(MAP_PUBLIC_KEY, publicKey);
			keyMap.put(MAP_PRIVATE_KEY, privateKey);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IOException("initKey NoSuchAlgorithmException" + e.getMessage());
		}
		LogUtils.i("RsaUtil", "init end.");
		return keyMap;
	}

	/**
	 * getString the private key
	 * 
	 * @param keyMap
	 *            the key Map containing public key and private key
	 * @return getString the private key
	 */
	public static String encodePrivateKey(Map<String, Object> keyMap)
	{
		if (keyMap == null || keyMap.isEmpty())
		{
			return "";
		}
		Key privateKey = keyMap.get(MAP_PRIVATE_KEY) instanceof Key
							? (Key) keyMap.get(MAP_PRIVATE_KEY)
							: null;
		return privateKey == null ? "" : base64Encode(privateKey.getEncoded());
	}

	/**
	 * getString the public key
	 * 
	 * @param keyMap
	 *            the key Map containing public key and private key
	 * @return getString the public key
	 */
	public static String encodePublicKey(Map<String, Object> keyMap)
	{
		if (keyMap == null || keyMap.isEmpty())
		{
			return "";
		}
		Key publicKey = keyMap.get(MAP_PUBLIC_KEY) instanceof Key
							? (Key) keyMap.get(MAP_PUBLIC_KEY)
							: null;
		return publicKey == null ? "" : base64Encode(publicKey.getEncoded());
	}

	/**
	 * private key decrypt
	 * 
	 * @param content
	 *            the await decrypt content, base64 string
	 * @param privateKeyValue
	 *            private key, base64 string
	 * @return empty string if an argument is empty or the result cannot be decoded, else the decrypted content
	 * @throws BadPaddingException {@link BadPaddingException}
	 * @throws InvalidKeyException {@link InvalidKeyException}
	 * @throws InvalidKeySpecException {@link InvalidKeySpecException}
	 * @throws NoSuchPaddingException {@link NoSuchPaddingException}
	 * @throws NoSuchAlgorithmException {@link NoSuchAlgorithmException}
	 * @throws IllegalBlockSizeException {@link IllegalBlockSizeException}
	 */
	public static String decryptRsa(String content, String privateKeyValue)
			throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		String decrypted = "";
		if (content != null && !content.isEmpty() && privateKeyValue != null && !privateKeyValue.isEmpty())
		{
			byte[] decrypt = decryptWithPrivateKey(base64Decode(content), base64Decode(privateKeyValue));
			try
			{
				decrypted = new String(decrypt, ENCODING);
			}
			catch (UnsupportedEncodingException e)
			{
				LogUtils.w("RsaUtil", e.getMessage());
			}
		}
		return decrypted;
	}

	/**
	 * public key encrypt
	 * 
	 * @param content
	 *            the content await to encrypt
	 * @param publicKeyValue
	 *            public key string
	 * @return encrypt content encoding base64 string
	 */
	public static String encryptRsa(String content, String publicKeyValue)
	{
		if (content == null || content.isEmpty() || publicKeyValue == null || publicKeyValue.isEmpty())
		{
			return "";
		}
		try
		{
			byte[] bytes = encryptWithPublicKey(content.getBytes(ENCODING), base64Decode(publicKeyValue));
			return base64Encode(bytes);
		}
		catch (UnsupportedEncodingException e)
		{
		    String errorData = "unSupported encoding";
			LogUtils.e("RsaUtil", errorData);
			return "";
		}
		catch (Exception e)
		{
			LogUtils.e("RsaUtil", "encrypt failed: " + e);
			return "";
		}
	}

	private static byte[] encryptWithPublicKey(byte[] data, byte[] privateKey)
			throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(privateKey);
		KeyFactory keyFact = KeyFactory.getInstance(ALGORITHM);
		Key key = keyFact.generatePublic(x509EncodedKeySpec);
		Cipher cipher = Cipher.getInstance(keyFact.getAlgorithm());
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	private static byte[] decryptWithPrivateKey(byte[] data, byte[] privateKey)
			throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privateKey);
		KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
		Key key = keyFactory.generatePrivate(pkcs8KeySpec);
		Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	private static byte[] base64Decode(String base64String)
	{
	    return Base64.decode(base64String, BASE64_FLAG);
	}

	private static String base64Encode(byte[] bytes)
	{
		return Base64.encodeToString(bytes, BASE64_FLAG);
	}
}
