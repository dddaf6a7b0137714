package app.settings;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import app.garteren.RiosSiteClient;
import app.log.AppLog;

import com.cyrevia.rioslite.RIOSLiteApp;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers for the app's file locations under "RIOSLite", crash reports, timestamped names
 * and raw file reads and writes.
 */
public class FileUtils
{
	public static class ReportInfo
	{
		public String rootPath;
		public String absolutePath;
		public String name;
	}
	
	
	/**
	 * Orders entries by absolute path, so sorting groups files by directory.
	 */
	public static class FileEntry implements Comparable<FileEntry>
	{
		private File file;
		private boolean selected;
		public boolean directory;
		public String path;
		public String name;
		public String parentPath;
		
		
		public int compareTo(FileEntry fe)
		{
			return file.getAbsolutePath().compareTo(fe.getFile().getAbsolutePath());
		}
		
		
		public boolean isSelected() { return selected; }
		public File   getFile()     { return this.file; }
		
		
		public FileEntry(File f)
		{
			this.file = f;
			this.path = f.getAbsolutePath();
			this.name = f.getName();
			
			// A path with no separator gets the separator itself as its parent.
			int last = path.lastIndexOf(File.separatorChar);
			if (last == -1) parentPath = ""+File.separatorChar;
			else parentPath = path.substring(0,last);
			
			this.directory = f.isDirectory();
		}
		
		
		public void setSelected(boolean sel) { this.selected = sel; }
		
		
		public String toString()
		{
			if (! directory) return name;
			return String.format(Locale.US,"<%s>", path);
		}
		
		
		/**
		 * Builds an entry from a backslash-separated path string only. No File is attached here,
		 * so getFile returns null for such entries.
		 */
		public FileEntry(String path)
		{
			this.path = path;
			this.directory = false;
			
			int l = path.lastIndexOf("\\");
			if (l == -1) this.name = this.path;
			else this.name = this.path.substring(l+1);
		}
	}
	
	
	public static String buildDeviceInfo(Context context)
	{
		StringBuilder sb = new StringBuilder();
		// Every line ends with CRLF, whatever the platform separator is.
		sb.append(String.format(Locale.US,"Date/Time: %s\r\n", Calendar.getInstance().getTime().toString()));
		sb.append(String.format(Locale.US,"App Version: %s\r\n", Utils.getVersionName(context)));
		sb.append(String.format(Locale.US,"OS Version: %s\r\n", Build.VERSION.RELEASE));
		sb.append(String.format(Locale.US,"Device: %s\r\n", Build.DEVICE));
		sb.append(String.format(Locale.US,"ID: %s\r\n", Build.ID));
		sb.append(String.format(Locale.US,"Board: %s\r\n", Build.BOARD));
		sb.append(String.format(Locale.US,"Manufacturer: %s\r\n", Build.MANUFACTURER));
		sb.append(String.format(Locale.US,"Model: %s\r\n", Build.MODEL));
		return sb.toString();
	}
	
	
	/** Writes a crash report with device, session and exception details into the crash report directory */
	public static boolean writeCrashReport(Context context, Throwable t, StringBuilder sb)
	{
		boolean result = false;
		try
		{
			File dir = new File(getAppFilesDir(),"RIOSLite/CrashReport");
			dir.mkdirs();
			// If the directory can't be written, nothing is appended to sb and false is returned.
			if (dir.canWrite())
			{
				sb.append(buildDeviceInfo(context));
				RiosSiteClient client = RiosSiteClient.getInstance();
				if (client != null)
				{
					sb.append(String.format(Locale.US,"Username: %s\r\n", client.getUsername()));
					sb.append(String.format(Locale.US,"Network: %s\r\n", client.getNetworkName()));
					sb.append(String.format(Locale.US,"Reconnects: %d\r\n", client.getReconnectCount()));
				}
				String message = t.getMessage();
				// Some throwables carry no message, so their toString is used instead.
				String text = (message == null ? t.toString() : message);
				sb.append(String.format(Locale.US,"Exception: %s\r\n", text));
				sb.append(Utils.stackTraceToString(t));
				
				// The name is built from the current time down to the millisecond.
				File f = new File(dir,newTimestampedFileName("txt"));
				FileOutputStream fout = new FileOutputStream(f);
				try
				{
					fout.write(sb.toString().getBytes());
					fout.flush();
				}
				finally
				{
					fout.close();
				}
				
				result = true;
			}
		}
		catch (IOException e1) { e1.printStackTrace(); }
		return result;
	}
	
	
	public static File getAppFilesDir()
	{
		return RIOSLiteApp.getInstance().getFilesDir();
	}
	
	
	public static File getMapsDir()
	{
		// Maps live on external storage, while profiles, certs and crash reports live in the app
		// files dir.
		File dir = new File(Environment.getExternalStorageDirectory(),"RIOSLite/maps");
		if (! dir.exists()) dir.mkdirs();
		
		return dir;
	}
	
	public static String getMapsRelativePath()
	{
		return "RIOSLite/maps";
	}
	
	
	/** Adds every map directory under the given root to the list and returns how many were found, or -1 */
	public static int listMapDirs(String rootPath, ArrayList<ReportInfo> list)
	{
		// -1 means the maps directory was missing (it is then created) or listing failed. 0 means
		// it exists but holds no map directories.
		int count = -1;
		try
		{
			File dir = new File(rootPath,"RIOSLite/maps");
			if (dir.exists())
			{
				File[] files = dir.listFiles();
				count = 0;
				for (int i=0;i<files.length;i++)
				{
					// Plain files and directories whose names start with "_rlm_" are not counted.
					if (files[i].isDirectory() && !files[i].getName().startsWith("_rlm_"))
					{
						count++;
						ReportInfo info = new ReportInfo();
						info.absolutePath = files[i].getAbsolutePath();
						info.name = files[i].getName();
						info.rootPath = rootPath;
						list.add(info);
					}
				}
				return count;
			}
			dir.mkdirs();
		}
		catch (Exception e) { AppLog.error("FILEUtils","Error getting report count"); }
		return count;
	}
	
	
	public static String getTimestamp()
	{
		return formatTimestamp(Calendar.getInstance());
	}
	
	
	public static String formatTimestamp(Calendar c)
	{
		// Calendar months are zero-based, hence the +1. Milliseconds are unpadded, so 5 ms adds
		// one digit and 123 ms adds three, and the length of the result varies.
		return String.format(Locale.US,"%04d%02d%02d_%02d%02d%02d%d",
				c.get(Calendar.YEAR),
				c.get(Calendar.MONTH)+1,
				c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE),
				c.get(Calendar.SECOND),
				c.get(Calendar.MILLISECOND));
	}
	
	
	/** Overwrites every file in the directory with zeros and then deletes it */
	public static void wipeDirectory(String dirPath)
	{
		AppLog.debug("RIOSLite-Secure",String.format(Locale.US,"Wiping: %s",dirPath));
		// A null suffix accepts every name in the directory.
		String[] names = listFilesWithSuffix(dirPath,null);
		if (names != null)
		{
			for (int i=0;i<names.length;i++)
			{
				AppLog.debug("RIOSLite-Secure",String.format(Locale.US,"file: %s",names[i]));
				File tf = new File(dirPath,names[i]);
				// The contents are zeroed before deletion, so the old bytes are overwritten, not
				// just unlinked.
				wipeFileContents(tf.toString());
				tf.delete();
			}
		}
	}
	

	public static void copyFile(File src,File dst) throws IOException
	{
		// Make sure the destination and its directory exist before copying
		if (! dst.getParentFile().exists()) dst.getParentFile().mkdirs();
		if (! dst.exists()) dst.createNewFile();
		
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try
		{
			AppLog.info("FILEUTILS", String.format("Copying File: %s To %s ",src,dst));
			inChannel = new FileInputStream(src).getChannel();
			outChannel = new FileOutputStream(dst).getChannel();
			// Copies the whole source from position 0. dst was created above, so it exists even if
			// the copy fails.
			outChannel.transferFrom(inChannel,0,inChannel.size());
		}
		catch (Exception e) 
		{ 
			// Copy errors are logged and then passed on to the caller.
			AppLog.error("FILEUTILS",e.getMessage()); 
			if (e instanceof IOException) throw (IOException) e;
			throw new IOException(e.getMessage(), e);
		}
		finally
		{
			if (inChannel != null) inChannel.close();
			if (outChannel != null) outChannel.close();
		}
	}


    /**
     * Read by the filter inside list(), so it holds the suffix of the most recent call.
     */
    private static String fileFilterSuffix = "";

	/** Generic abstraction that accepts a path + suffix filter and returns a list of the file names
	 * @param dirPath The path to the directory
	 * @param suffix an optional filter string to apply (can be null)
     */
	public static String[] listFilesWithSuffix(String dirPath, String suffix)
	{
		fileFilterSuffix = suffix;
		String[] entries = new File(dirPath).list( new FilenameFilter()
		{
			public boolean accept(File f, String name)
			{
				if (fileFilterSuffix != null) return name.endsWith(fileFilterSuffix);
				return true;
			}
		});

		// Never returns null: a missing or unreadable directory yields an empty array.
		if (entries == null) entries = new String[0];
		return entries;
	}


	public static File getProfileFile(String profileName)
	{
	    File dir = new File(getAppFilesDir(),"RIOSLite/profiles/");
	    if (! dir.exists()) dir.mkdirs();
	    return new File(dir,profileName);
	}


    public static File getFtsDir()
    {
        File dir = new File(getAppFilesDir(),"RIOSLite/fts/");
        if (! dir.exists()) dir.mkdirs();
        return dir;
    }


    public static String getCertPath(String certName)
    {
        File dir = new File(getAppFilesDir(),"RIOSLite/certs/");
        if (! dir.exists()) dir.mkdirs();
        File cert = new File(dir,certName);
        return cert.getAbsolutePath();
    }


	public static File getCertsDir()
	{
	    File dir = new File(getAppFilesDir(),"RIOSLite/certs/");
	    if (! dir.exists()) dir.mkdirs();
	    return dir;
	}


	public static File getReceivedSnapshotDir()
	{
		File dir = new File(getAppFilesDir(),"RIOSLite/Snapshot/Received");
		if (!dir.exists()) dir.mkdirs();
		return dir;
	}

	public static File getSentSnapshotDir()
	{
		File dir = new File(getAppFilesDir(),"RIOSLite/Snapshot/Sent");
		if (!dir.exists()) dir.mkdirs();
		return dir;
	}
	
	
	public static long getFileModified(String path)
	{
	    File f = new File(path);
	    if (f.exists() && f.isFile())
		{
			return f.lastModified();
	    }

		// -1 for a missing path or a directory.
		return -1;
	}
	
	
	public static long getFileLength(String path)
	{
	    File f = new File(path);
	    if (f.exists() && f.isFile())
		{
			return f.length();
	    }

		return -1;
	}
	
	
	/** Should return the resulting file extension without the . 
	 * @param name The file-name of the file
	 */
	public static String getFileExtension(String name)
	{
		String ext = "";
		try
		{
			// With no dot the result stays empty: "README" gives "" and "a.TXT" gives "txt".
			int dot = name.lastIndexOf(".");
			if (dot > -1) ext = name.substring(dot+1);
			ext = ext.toLowerCase(Locale.US);
		}
		catch(Exception e) { AppLog.error("FTS-Transport","could not identify file extension: " + name); }
		
		return ext;
	}

	public static void writeErrorRecord(int c)
	{
		File f = getErrorRecordFile();
		try
		{
			FileOutputStream o = new FileOutputStream(f);
			// write(int) keeps only the low 8 bits, so 300 is stored as 44.
			o.write(c);
			o.flush();
			o.close();
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	
	public static int readErrorRecord()
	{
		int count = 0;
		File f = getErrorRecordFile();
		// A missing record reads as 0. An empty file reads as -1 from read().
		if (! f.exists()) return 0;
		try
		{
			FileInputStream i = new FileInputStream(f);
			count = i.read();
			i.close();
		}
		catch (Exception e) { e.printStackTrace(); }
	
		return count;
	}
	
	
	public static File getErrorRecordFile()
	{
		return new File(getAppFilesDir(),"RIOSLite/errec");
	}
	
	public static File getCrashReportFile(String path)
	{
		// Resolves under the app files dir used by writeCrashReport.
		File dir = new File(getAppFilesDir(),"RIOSLite/CrashReport");
		return new File(dir,path);
	}
	
	
	public static int countCrashReports()
	{
		int count = 0;
		try
		{
			File dir = new File(getAppFilesDir(),"RIOSLite/CrashReport");
			dir.mkdirs();
			File f[] = dir.listFiles();
			
			// If listFiles returns null, the exception is caught and the count stays 0.
			count = f.length;
		}
		catch (Exception e) { AppLog.error("FILEUtils","Error getting report count"); }
		return count;
	}
	
	
	/**
	 * Returns null when listing fails.
	 */
	public static File[] listCrashReports()
	{
		File files[] = null;
		try
		{
			File dir = new File(getAppFilesDir(),"RIOSLite/CrashReport");
			dir.mkdirs();
			files = dir.listFiles();
		}
		catch (Exception e) { AppLog.error("FILEUtils","Error getting report count"); }
		return files;
	}
	
	public static void deleteCrashReports()
	{
		try
		{
			File dir = new File(getAppFilesDir(),"RIOSLite/CrashReport");
			dir.mkdirs();
			File f[] = dir.listFiles();
			for (int i=0;i<f.length;i++)
			{
				f[i].delete();
			}
		}
		catch (Exception e) { AppLog.error("FILEUtils","Error getting report count"); }
	}
	
	
	public static boolean deleteFilesIn(File dir)
	{
		boolean v = false;
		try
		{

			File[] f = dir.listFiles();
			// Returns false when the directory can't be listed. Failures to delete single files
			// are ignored.
			for (int i=0;i<f.length;i++)
			{
				f[i].delete();
			}

			v = true;
		}
		catch (Exception e) { AppLog.error("FILEUtils","Error getting report count"); }

		return v;
	}
	
	
	public static int zipCrashReports()
	{
		int numReports = 0;
		
		try
		{
			File dir = new File(getAppFilesDir(),"RIOSLite/CrashReport");
			dir.mkdirs();
			File f[] = dir.listFiles();
			
			// A fixed name at the external storage root, so each call replaces the previous
			// archive.
			File zip = new File(Environment.getExternalStorageDirectory(), "RIOSReports.zip");
			FileOutputStream fout = new FileOutputStream(zip);
			ZipOutputStream zout = new ZipOutputStream(fout);
			boolean complete = false;
			
			try
			{
				for (int j=0;j<f.length;j++)
				{
					zout.putNextEntry(new ZipEntry(f[j].getName()));
					byte[] b = FileUtils.readFileBytes(f[j]);
					zout.write(b,0,b.length);
					zout.closeEntry();
				}
				zout.flush();
				zout.close();
				complete = true;
			}
			finally
			{
				fout.close();
				if (! complete) zip.delete();
			}
			
			// Set only after the archive is closed. Any failure returns 0.
			numReports = f.length;
		}
		catch (Exception e) { AppLog.error("FILEUtils","Error created reports package."); }
		
		return numReports;
	}
	
	
	public static boolean writeChatSession(Context ctx,String fileName,ChatSession cs)
	{
		boolean result = false;
		try
		{
			File dir = new File(getAppFilesDir(),"RIOSLite/chats/");
			dir.mkdirs();
			File f = new File(dir,fileName);
			FileOutputStream fout = new FileOutputStream(f);
			String newline = System.getProperty("line.separator");
			
			try
			{
				fout.write("Chat Session:".getBytes());
				fout.write(cs.name.getBytes());
				// The header is followed by two CRLF pairs. Entries use the platform line separator.
				fout.write(13);
				fout.write(10);
				fout.write(13);
				fout.write(10);
				for (int i=0;i<cs.entryCount();i++)
				{
					fout.write(cs.getEntry(i).toString().getBytes());
					fout.write(newline.getBytes());
				}
			}
			finally
			{
				fout.close();
			}
			
			result = true;
		}
		catch (IOException e1){ e1.printStackTrace(); }
		return result;
	}
	
	
	public static String getBaseName(String filePath)
	{
		int last = filePath.lastIndexOf("/");
		// The result keeps the slash: "/a/b.txt" gives "/b.txt".
		if (last > -1) return filePath.substring(last,filePath.length());

		return filePath;
	}
	
	
	/** This function returns the timestamped file name with the given extension */
	public static String newTimestampedFileName(String extension)
	{
		return String.format(Locale.US,"%s.%s",FileUtils.getTimestamp(),extension);
	}


    public static void removeDirectory(String path)
    {
        try
        {
            // Starts an external process and returns without waiting for it to finish.
            Runtime.getRuntime().exec(new String[] {"rm","-r",path});
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
	
	
	/** Returns the contents of the file as text including a header indicating
	 * where the text came from.
	 * @return The text of the file.
	 */
	public static String readFileAsText(File file)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("--------------------------------------------------------------\n");
		sb.append(file.toString());
		sb.append("--------------------------------------------------------------\n");
	    try
		{
			if (file.exists())
			{
	            FileInputStream in = new FileInputStream(file);
	            try
	            {
	            DataInputStream dis = new DataInputStream(in);
	            boolean eof = false;
	            byte[] buf = new byte[5000];
	            int n = 0;
	            while (eof == false)
				{
	            	n = in.read(buf,0,buf.length);
	            	if (n != -1)
					{
	            		// Each chunk is decoded with the platform default charset.
	            		sb.append(new String(buf,0,n));
	            	}
					else
					{
	            		eof = true;
		            }
	            }
	            }
	            finally
	            {
	            	in.close();
	            }
	        }
	    }
		catch(IOException e)
		{
	        e.printStackTrace();
			sb.append("I/O error while sending report file");
	    }
	    return sb.toString();
	}
	
	
	public static byte[] readFileBytes(File file)
	{
		byte[] data = null;
		
		long len = FileUtils.getFileLength(file.getAbsolutePath());

		// null for a missing path or a directory.
		if (len == -1) return null;
		
		// The array is sized from the length measured before reading.
		data = new byte[(int) len];
		byte[] buf = new byte[5000];
		boolean eof = false;
		
	    try
		{
			if (file.exists())
			{
	            FileInputStream in = new FileInputStream(file);
	            try
	            {
	            int n = 0;
	            int startPos = 0;
	            
	            while (eof == false)
				{
	            	n = in.read(buf,0,buf.length);
	            	if (n != -1)
					{
	            		System.arraycopy(buf, 0, data, startPos, n);
	            		startPos+=n;
	            	}
					else
					{
	            		eof = true;
		            }
	            }
	            }
	            finally
	            {
	            	in.close();
	            }
	        }
	    }
		catch(IOException e)
		{
	        e.printStackTrace();
	        AppLog.error("FileUtils", "I/O error while sending report file");
	    }
	    
	    return data;
	}
	
	
	public static void wipeFileContents(String fileName)
	{
		File f = new File(fileName);
		long len = f.length();
		final int testingFileBufferSize = 8096;
	    // With 20000 bytes this gives 2 full writes of 8096 plus a remainder of 3808, so the same
	    // length of zeros is written back.
	    int loops  = (int)(len / testingFileBufferSize);
	    int remain = (int)(f.length() % testingFileBufferSize);
        byte[] cleanBuffer = new byte[testingFileBufferSize];
        try
        {
	        // Opening keeps the file at its length, and the loop then overwrites it in place with
	        // zeros.
	        RandomAccessFile fout = new RandomAccessFile(f,"rw");
	        for (int i=0;i<loops;i++) fout.write(cleanBuffer,0,testingFileBufferSize);
	        fout.write(cleanBuffer,0,remain);
	        fout.close();
        }
        catch (Exception e)
        {
			String message = e.getMessage();
	        AppLog.error("FileCleanup",(message != null ? message : e.toString()));
        }
	}
}
