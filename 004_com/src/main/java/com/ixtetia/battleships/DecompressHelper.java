/*
 * Unpacks zip archives bundled in the app's assets into a directory on disk and counts finished
 * archives for a caller that polls. init must be given a Context before any unpacking, because the
 * archives are opened through its asset manager. decompressAllZip starts one worker thread that
 * unpacks each listed archive in turn with decompress and calls setCount after each one. Another
 * thread can then call getCount to learn how many archives finished since its last call.
 */
package com.ixtetia.battleships;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DecompressHelper{

	/**
	 * Archives finished since the last getCount; it is written by the worker thread and read by
	 * other threads, so both accessors are synchronized.
	 */
	private static int decompressCount = 0;
	private static int decompressNowCount = 0;

	public static synchronized void setCount(){
		decompressCount++;
		decompressNowCount++;
	}
	
	/**
	 * Returns the count and resets it to zero in one locked step, so no increment is lost between
	 * the read and the reset.
	 */
	public static synchronized int getCount(){
		int temp = decompressCount;
		decompressCount = 0;
		return temp;
	}
	
	private static Context activity;
	
	public static void init(Context activity){
		DecompressHelper.activity = activity;
	}
	
	/**
	 * 解压缩功能. 将assets中的zip文件解压到指定路径
	 * 
	 * @param writePath 解压目标路径
	 * @param filepath assets中的zip文件名
	 */
	public static void decompress(String writePath, String filepath) {
		int ret = 0;
		try (InputStream is = activity.getAssets().open(filepath);
				ZipInputStream zis = new ZipInputStream(is)) {
		    ZipEntry entry = zis.getNextEntry();
			final byte[] buf = new byte[1024 * 1024];
			// Entries are written under the parent folder of writePath + filepath, so writePath
			// must end with a separator; for example "/data/x/" with "res/a.zip" gives
			// "/data/x/res/".
			String filePath = new File(writePath + filepath).getParent() + File.separator;
			while (entry != null) {
				File newFile = new File(filePath + entry.getName());
				if (!entry.isDirectory()) { // 不是文件夹
					File path = newFile.getParentFile();
					if (!path.exists()) {
						path.mkdirs();
					}
					newFile.createNewFile();

					try (FileOutputStream fos = new FileOutputStream(newFile)) {
						while (true) {
							// The stream returns -1 at the end of the current entry only, so this
							// loop copies one entry; the 1 MB buffer is reused for every entry.
							ret = zis.read(buf);
							if (ret <= 0) {
								break;
							}
							fos.write(buf, 0, ret);
						}
					}
				} else {
					newFile.mkdirs();
				}
				entry = zis.getNextEntry();
			}
		} catch (final IOException e) {
			// An error stops this archive at the failing entry; files already written stay on
			// disk, and the caller still counts the archive as done.
			e.printStackTrace();
		}
	
	}



	
	public static void decompressAllZip(final String zipList,final String strSeq,final String dstPath) {

        System.out.println("DecompressHelper.decompressAllZip");
        new Thread() {
        	
            @Override
            public void run() {
                // split takes a regular expression, and empty pieces such as the leading one in
                // ",a.zip,,b.zip" are skipped below, so that list unpacks two archives.
                String[] zipArray = zipList.split(strSeq);
                for (String str : zipArray) {
                    if (!str.equals(""))
                    {
                    	decompress(dstPath, str);
                    	setCount();
                    }
                }
            }
        }.start();
	}
	
}
