/*
 * Turns text into Base64-encoded AES ciphertext and back, using one fixed key built from a
 * constant string and a cipher name assembled from the algorithm, mode and padding constants.
 * Decryption reverses encryption step by step: Base64-decode, decrypt with the same key, then turn
 * the bytes back into text with the given character encoding, so both calls must use the same
 * encoding.
 */
package com.ixleria.kooreader.bookmodel;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCBCUtil {
     private static final String PSW_AES_KEY = "YOUR_AES_KEY_16B";
     private static final String SLASH = "/";
     private static final String mode = "ECB";
     private static final String padding = "PKCS7Padding";
     private static final String alg = "AES";
     /**
      * Joined with slashes into the algorithm/mode/padding transformation string that
      * Cipher.getInstance expects.
      */
     private static final String fullCipherName = alg + SLASH + mode + SLASH + padding;
     private static final String IV_STRING = "16-Bytes--String";

     /**加密
      * @param content 明文数据
      * @param characterEncoding 编码方式
      * @return Base64 编码的密文
      */
     public static String encryptData(String content, String characterEncoding) throws Exception {
          Cipher cipher = Cipher.getInstance(fullCipherName);
          byte[] ivByte = IV_STRING.getBytes();
          IvParameterSpec ivParameter = new IvParameterSpec(ivByte);
          // ECB 模式不使用初始化向量
          cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PSW_AES_KEY.getBytes(), alg));
          // Padding rounds the output up to whole 16-byte blocks, so 5 input bytes give 16 and 16
          // give 32.
          byte[] result = cipher.doFinal(content.getBytes(characterEncoding));

          return Base64.getEncoder().encodeToString(result);
     }

     /**
      *
      * @param content 加密数据
      * @param characterEncoding  编码方式
      */
     public static String ssdecryptData(String content, String characterEncoding) throws Exception {
          // Throws IllegalArgumentException when content is not valid Base64, before any cipher is
          // created.
          byte[] encryption = Base64.getDecoder().decode(content);
          Cipher cipher = Cipher.getInstance(fullCipherName);
          byte[] ivByte = IV_STRING.getBytes();
          IvParameterSpec ivParameter = new IvParameterSpec(ivByte);
          cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PSW_AES_KEY.getBytes(), alg));
          byte[] result = cipher.doFinal(encryption);
          return new String(result, characterEncoding);
     }

     public static void main(String[] args) throws Exception {
     }
}
