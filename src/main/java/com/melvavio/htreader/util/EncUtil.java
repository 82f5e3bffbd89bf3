/*
 * Unpacks, AES-decrypts and repacks archives laid out with an OEBPS folder. unzip extracts a zip
 * into a folder, decFile decrypts every file under OEBPS/Text in place, and zip writes a folder
 * back out as a zip in the app's private files directory; decryptFile chains these three steps for
 * one archive. Encryption is AES in ECB mode with PKCS5 padding, keyed from the bytes of the
 * static password, and encrypted payloads are stored Base64-encoded, so encrypt and decrypt undo
 * each other.
 */
package com.melvavio.htreader.util;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncUtil {
    public static final String AES = "AES";
    public static final String AES_MODE_ECB = "AES/ECB/PKCS5Padding";
    /**
     * Its bytes are the AES key, so their count sets the key size and must be 16, 24 or 32.
     */
    private static String password = "YOUR_AES_KEY_16B";

    // 解压文件
    public static void unzip(File fileIn, File fileOut) throws IOException
    {
        ZipInputStream zip = new ZipInputStream(new FileInputStream(fileIn));
        BufferedInputStream bis = new BufferedInputStream(zip);
        FileOutputStream fos;
        BufferedOutputStream bos;
        ZipEntry entry;
        // Directory entries are skipped; parent folders are created as needed for each file entry
        // instead.
        while ((entry = zip.getNextEntry()) != null)
        {
            if (entry.isDirectory())
            {
                continue;
            }
            File file = new File(fileOut, entry.getName());
            // Rejects any entry whose resolved path would land outside fileOut, such as a name
            // containing "../", closing the zip stream before throwing.
            if (!file.getCanonicalPath().startsWith(fileOut.getCanonicalPath() + File.separator))
            {
                zip.close();
                throw new IOException("Invalid zip entry: " + entry.getName());
            }
            if (!file.exists())
            {
                (new File(file.getParent())).mkdirs();
            }
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            int b;
            // bis wraps the zip stream, so reading until -1 yields only the current entry's bytes
            // before the next getNextEntry call.
            while ((b = bis.read()) != -1)
            {
                bos.write(b);
            }
            bos.close();
            fos.close();
        }
        bis.close();
        zip.close();
        System.out.println(fileIn.getPath() + " 解压完成");
    }

    // 压缩文件
    public static void zip(Context context, File fileIn, File fileOut) throws Exception {
        // Only fileOut's name is used: the archive is written into the app's private files
        // directory through openFileOutput, whatever fileOut's parent folder is.
        ZipOutputStream zip = new ZipOutputStream(context.openFileOutput(fileOut.getName(), Context.MODE_PRIVATE));
        // Starting with an empty name makes the top folder's children root entries, so fileIn's
        // own name never appears in the archive.
        compress(fileIn, zip, "");
        System.out.println(fileOut.getPath() + " 压缩完成");
        zip.close();
    }

    public static void compress(File sourceFile, ZipOutputStream zos, String name) throws Exception {
        byte[] buf = new byte[2048];
        if (sourceFile.isFile()) {
            zos.putNextEntry(new ZipEntry(name));
            int len;
            FileInputStream in = new FileInputStream(sourceFile);
            while ((len = in.read(buf)) != -1) {
                zos.write(buf, 0, len);
            }
            zos.closeEntry();
            in.close();
        } else {
            // Recurses into folders, joining entry names with "/"; an empty folder adds no entry.
            File[] files = sourceFile.listFiles();
            for (File file : files) {
                compress(file, zos, name.isEmpty() ? file.getName() : name + "/" + file.getName());
            }
        }
    }

    public static String encryptTest(String content) {
        String result = null;
        try {
            SecretKeySpec key = new SecretKeySpec(password.getBytes(), AES);
            Cipher cipher = Cipher.getInstance(AES_MODE_ECB);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // getBytes uses the platform default charset, and Base64.DEFAULT output contains line
            // breaks.
            byte[] encryptResult = cipher.doFinal(content.getBytes());
            result = Base64.encodeToString(encryptResult, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] encrypt(byte[] content) {
        byte[] result = null;
        try {
            SecretKeySpec key = new SecretKeySpec(password.getBytes(), AES);
            Cipher cipher = Cipher.getInstance(AES_MODE_ECB);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encryptResult = cipher.doFinal(content);
            // The ciphertext is returned Base64-encoded, not raw; any failure is printed and
            // yields null.
            result = Base64.encode(encryptResult, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] decrypt(byte[] content) {
        byte[] result = null;
        try {
            SecretKeySpec key = new SecretKeySpec(password.getBytes(), AES);
            Cipher cipher = Cipher.getInstance(AES_MODE_ECB);
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Expects Base64 text as produced by encrypt; bad Base64, a wrong key or bad padding
            // makes this return null.
            byte[] encryptResult = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
            result = encryptResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void encFile(File file) throws IOException {
        String pathFile = file.getPath() + "\\OEBPS\\Text";
        File textFile = new File(pathFile);
        File[] listFiles = textFile.listFiles();
        // Each file is read whole, encrypted and overwritten in place with the Base64 ciphertext.
        for (File f : listFiles) {
            byte[] contentsAll = encrypt(read(f));
            write(contentsAll, f);
        }
        System.out.println(file.getPath() + " 加密完成");
    }

    public static void decFile(File file) throws IOException {
        String pathFile = file.getPath() + "/OEBPS/Text";
        File textFile = new File(pathFile);
        File[] listFiles = textFile.listFiles();
        for (File f : listFiles) {
            // decrypt returns null for a file it cannot decrypt, and writing that null throws, so
            // one bad file stops the loop.
            byte[] contentsAll = decrypt(read(f));
            write(contentsAll, f);
        }
        System.out.println(file.getPath() + " 解密完成");
    }

    public static void addLine(File file) {
        String opf = file.getPath() + "/OEBPS/content.opf";
        try {
            FileReader fileReader = new FileReader(opf);
            BufferedReader bf = new BufferedReader(fileReader);
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = bf.readLine()) != null) {
                // The cover meta line goes before any line ending in </metadata>, so it lands
                // inside the metadata block; running this twice adds it twice.
                if (line.endsWith("</metadata>")) {
                    sb.append("<meta name=\"cover\" content=\"cover.png\" />\n");
                }
                sb.append(line + "\n");
            }
            bf.close();

            // The whole file is held in sb first because opening a FileWriter on the same path
            // truncates it.
            FileWriter fw = new FileWriter(opf);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(sb.toString());
            bw.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static byte[] read(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        // For a local file, available() gives the remaining length, so one read is expected to
        // fill the array.
        byte[] bytes = new byte[fis.available()];
        fis.read(bytes);
        fis.close();
        return bytes;
    }

    public static void write(byte[] bytes, File file) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(bytes);
        fos.close();
    }

    public static void decryptFile(Context context, File fileDecrypt, File fileZip){
        String name = fileDecrypt.getName().substring(0, fileDecrypt.getName()
                .lastIndexOf("."));
        // The work folder sits next to the archive and is named after it without the extension,
        // e.g. book.epub unpacks into book; a name with no dot makes substring throw before the
        // try.
        File decryptParent = new File(fileDecrypt.getParent(), name);
        try {
            unzip(fileDecrypt, decryptParent);
            decFile(decryptParent);
            zip(context, decryptParent, fileZip);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Desktop entry point that unzips and decrypts every archive in fixed drive folders, without
     * re-zipping.
     */
    public static void main(String[] args) {
        if (!new File("E:\\decypt").exists()) {
            new File("E:\\decypt").mkdirs();
        }
        try {
            File target = new File("E:\\encypt");
            File dest = new File("E:\\unzip");
            File[] files = target.listFiles();
            for (File f : files) {
                File file = new File(dest, f.getName());
                unzip(f, file);
                decFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
