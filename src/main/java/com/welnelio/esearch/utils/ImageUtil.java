/*
 * Loads images for the app from assets or from the local picture directory given by
 * UnZip.getPicDataBasePath, either plain or XOR-scrambled. In scrambled data every byte is XORed
 * with XOR_CONST. XOR with the same constant is its own inverse, so one operation both reads
 * scrambled files and, in localUnEncryPic, rewrites each ".dat" file as a plain ".png" beside it.
 * The readers catch IOException and return null, which callers must handle. decodeBitmap
 * downsamples a file so that neither side exceeds 200 pixels.
 */
package com.welnelio.esearch.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welnelio.esearch.utils.data.UnZip;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageUtil {

    /**
     * 异或常量
     */
    public static final int XOR_CONST = 0x88;

    // 得到本地解密文件全路径名
    public static String getLocalPicFullPath(Context context, String picName) {
        // For picName "a" the result is the base path plus "/a.png", wrapped by the image loader's
        // FILE scheme as a file URI; it points to the kind of file localUnEncryPic writes.
        String picPath = UnZip.getPicDataBasePath(context);
        picPath = ImageDownloader.Scheme.FILE.wrap(picPath + "/" + picName + ".png");
        return picPath;
    }

    // 降低图片内存
    public static Bitmap decodeBitmap(String imgFile) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the dimensions and decodes no pixels.
        o.inJustDecodeBounds = true;
        // 得到原始图片
        BitmapFactory.decodeFile(imgFile, o);
        int scale = 0;
        // Finds the smallest power of two that brings both sides to 200 or less. For 1000 by 600,
        // scale 1 gives 500 by 300, scale 2 gives 250 by 150 and scale 3 gives 125 by 75, so
        // inSampleSize is 8. The single | evaluates both sides but gives the same result as ||.
        while ((o.outWidth >> scale) > 200 | (o.outHeight >> scale) > 200) {
            scale++;
        }

        // 缩小比例图片
        BitmapFactory.Options o1 = new BitmapFactory.Options();
        o1.inSampleSize = (1 << scale);
        Bitmap bitmap = BitmapFactory.decodeFile(imgFile, o1);
        return bitmap;
    }

    // 非加密的assets目录获得图片
    public static Bitmap readAssetsBitmap(Context context, String bitmapName) {
        Bitmap bitmap = null;
        try {
            InputStream is = context.getAssets().open(bitmapName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    // 加密的assets目录获得图片
    public static Bitmap readAssetsEncryBitmap(Context context, String bitmapName) {
        Bitmap bitmap = null;
        InputStream is;
        // Each byte is unscrambled as it is read, one at a time, then boxed into the list and
        // copied into an array for decoding; decodeByteArray returns null if the bytes are not an
        // image, including when the asset is empty.
        List<Byte> list = new ArrayList<Byte>();
        try {
            is = context.getAssets().open(bitmapName);
            int i;
            while ((i = is.read()) > -1) {
                list.add((byte) (i ^ XOR_CONST));
            }
            byte[] imgBytes = new byte[list.size()];
            int k = 0;
            for (Byte b : list) {
                imgBytes[k++] = b;
            }
            bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, list.size());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    // 非加密的本地目录获得图片
    public static Bitmap readLocalBitmap(Context context, String bitmapName) {
        Bitmap bitmap = null;
        // bitmapName must include its extension here, unlike the scrambled reader, which appends
        // ".dat" itself.
        String picPath = UnZip.getPicDataBasePath(context) + "/" + bitmapName;
        try {
            FileInputStream fis = new FileInputStream(picPath);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    // 加密的本地目录获得图片
    public static Bitmap readLocalEncryBitmap(Context context, String bitmapName) {
        Bitmap bitmap = null;
        String picPath = UnZip.getPicDataBasePath(context) + "/" + bitmapName + ".dat";
        FileInputStream is;
        List<Byte> list = new ArrayList<Byte>();
        try {
            is = new FileInputStream(picPath);
            int i = 0;
            while ((i = is.read()) > -1) {
                list.add((byte) (i ^ XOR_CONST));
            }
            is.close();
            byte[] imgBytes = new byte[list.size()];
            int k = 0;
            for (Byte b : list) {
                imgBytes[k++] = b;
            }
            bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, list.size());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;

    }
    // 对本地加密的文件进行解密，并删除原文件
    public static boolean localUnEncryPic(Context context) {
    	 String picPath = UnZip.getPicDataBasePath(context);
         File file = new File(picPath);
         for(File pic: file.listFiles()){
             // Only encrypted files are decrypted; a decrypted one would be its own target.
             if (!pic.getName().endsWith(".dat")) {
                 continue;
             }
             InputStream in = null;
             OutputStream out = null;
             try {
                 // 把源文件改成目标文件
            	 File unEncryFile=new File(picPath, pic.getName().replace(".dat", ".png"));
                 in = new BufferedInputStream(new FileInputStream(pic));
                 out = new BufferedOutputStream(new FileOutputStream(unEncryFile));
                 int c;
                 while ((c = in.read()) > -1) {
                     out.write(c ^ XOR_CONST);
                 }
                 out.flush();
                 // The scrambled source is deleted only after the whole output has been written
                 // and flushed; the result of delete is not checked.
                 pic.delete();
             } catch (Exception e) {
                 e.printStackTrace();
                 return false;
             } finally {
                 try {
                     if (out != null) {
                         out.close();
                     }
                     if (in != null) {
                         in.close();
                     }
                 } catch (IOException e) {
                     e.printStackTrace();
                 }
             }
             
         }
        return true;

    }
}
