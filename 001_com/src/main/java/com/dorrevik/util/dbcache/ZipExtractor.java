/*
 * Unpacks a zip archive from a file path into a target directory, one entry at a time, and reports
 * progress through a callback. extract checks the path, opens the archive and passes each entry to
 * extractEntry. extractEntry first uses isWithin to make sure the entry resolves inside the
 * target, then creates the entry's directories or copies its bytes. Any failure inside an entry
 * throws, and extract turns that into RESULT_ERROR.
 */
package com.dorrevik.util.dbcache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractor {

    private Context context;

    public static int RESULT_EMPTY_PATH = 0;
    public static int RESULT_FILE_NOT_FOUND = 1;
    public static int RESULT_BUSY = 2;
    public static int RESULT_OK = 3;
    public static int RESULT_CANCELLED = 4;
    public static int RESULT_ERROR = 5;
    
    public ZipExtractor(Context context) {
        this.context = context;
    }

    /**
     * 解压包
     */
	public int extract (String archivePath, String extractToPath, UnzipCallBack callback)
	{        
	    // A null, empty or whitespace-only archive path returns RESULT_EMPTY_PATH before anything
	    // is created on disk.
	    if (archivePath != null && !"".equals(archivePath.trim())) {
	        // The target directory is created before the archive's existence is checked, so it
	        // exists even when RESULT_FILE_NOT_FOUND is returned.
	        File dir = new File(extractToPath);
	        if (!dir.exists()) {
	            dir.mkdirs();
	        }
	        
	        File archiveFile = new File(archivePath);
	        if (!archiveFile.exists()) {
	            return RESULT_FILE_NOT_FOUND;
	        }
	        
	        ZipFile zipFile = null;
	        try {
	        	zipFile = new ZipFile(archiveFile);
	        } catch (IOException e) {
	            e.printStackTrace();
	            return RESULT_ERROR;
	        }
			
	        int count = 0;
	        Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
	        // size() is the total entry count handed to the callback, so after the second of five
	        // entries it receives (5, 2).
	        int totalCount = zipFile.size();

	        try {
	            while (enumeration.hasMoreElements()) {
	                ZipEntry zipEntry = enumeration.nextElement();
	                // A rejected or failed entry throws and ends the loop with RESULT_ERROR, and
	                // entries already written stay on disk.
	                extractEntry(zipFile, zipEntry, extractToPath);
                    callback.run(totalCount, ++count);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            return RESULT_ERROR;
	        } finally {
	            try {
	                zipFile.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
			return RESULT_OK;
	    } else {
	        return RESULT_EMPTY_PATH;
	    }
	}
	
	/**
	 * 解压文件
	 */
	private void extractEntry (ZipFile zipFile, ZipEntry zipEntry, String path) {

		byte[] buffer = new byte[1024];
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		String name = zipEntry.getName();
		// A name that resolves outside the target, such as ../x, is rejected before anything is
		// created for it.
		if (!isWithin(path, new File(path + File.separator + name))) {
			throw new IllegalStateException("Entry outside target directory: " + name);
		}
		if (zipEntry.isDirectory()) {
			File dir = new File(path + File.separator + name);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			return;
		}
		else {
			String fileName = "";
			// For an entry named a/b.txt, pos is 1, fileName becomes /b.txt with its separator and
			// name becomes a, so the parent a is made and the output is path/a/b.txt.
			int pos = name.lastIndexOf(File.separator);
			if (pos != -1) {
				fileName = name.substring(pos, name.length());
				
				String dirName = name.substring(0, pos);
				File dir = new File(path + File.separator + dirName);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				name = dirName;
			}
			else {
				// A top-level entry needs only the target directory, and name is cleared so the
				// joined path is the target plus the bare file name.
				File dir = new File(path + File.separator);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				fileName = name;
				name = "";
			}
			
			File file = new File(path + File.separator + name + fileName);
			try {
				inputStream = zipFile.getInputStream(zipEntry);
				
				if (!file.exists()) {
					file.createNewFile();
				}
				outputStream = new FileOutputStream(file);
				
				// Copies in 1024-byte chunks until read returns a count that is not positive.
				while (true) {
					int len = inputStream.read(buffer);
					if (len > 0) {
						outputStream.write(buffer, 0, len);
					}
					else {
						break;
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				// Rethrown unchecked so that the catch in extract maps it to RESULT_ERROR.
				throw new IllegalStateException("Failed to extract entry: " + zipEntry.getName(), e);
			} finally {
				try {
					if (inputStream != null)
						inputStream.close();
					if (outputStream != null)
						outputStream.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 判断目标文件是否位于解压目录之内
	 */
	private static boolean isWithin(String path, File target) {
		try {
			// Canonical paths resolve .. segments and links, so the comparison is between real
			// locations.
			String base = new File(path + File.separator).getCanonicalPath();
			String dest = target.getCanonicalPath();
			// Appending the separator stops a sibling such as /data/outx from counting as inside
			// /data/out.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return dest.equals(base) || dest.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

}
