/*
 * Maps string paths onto either an internal directory or a fixed subfolder of an external
 * directory, and offers C-style file calls on them. fsOpen hands back a RandomAccessFile as a
 * plain Object, which fsRead, fsWrite, fsSeek and fsClose cast back. Failures come back as
 * negative ints: -2 for a null handle, -1 for an I/O failure, -12 when the path is missing and -5
 * when a rename target exists. fsFileAttri stores what it finds in two fields, so it must run
 * before fsIsDirectory or fsFileSize read them.
 */
package com.draroren.jlet;

import com.draroren.util.EzLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class DrarorenFile {
	/**
	 * Results of the latest fsFileAttri call, for whatever path it was given, read back by
	 * fsIsDirectory and fsFileSize.
	 */
	private boolean m_bDirectory = false;
	private int m_nFileSize = 0;
	File mInternalFile;
	File mExternalFile;
	private EzLog mLog;
	
	/**
	 * _file is the root for aMode 1 paths and _exFile for every other aMode, as chosen in
	 * getFilePath.
	 */
	public DrarorenFile ( File _file, File _exFile )
	{
		mInternalFile = _file;
		mExternalFile = _exFile;
		mLog = new EzLog();
	}
	
	/**
	 * flag 1 opens read-only; 2 and 8 open read-write with each content update written
	 * synchronously; 4 empties the file by deleting and re-creating it, then falls into case 8.
	 * The parent folder of name is made first through CreatePath. On failure the Integer -1 is
	 * returned in place of a handle, so callers must check the type before casting.
	 */
	public Object fsOpen(String name, int flag, int aMode) {
		CreatePath(name, aMode);
		File hFile = getFilePath(name, aMode);

		Object dhFile = null;
		try {
			switch (flag) {
			case 1: {
				// Mode "r" throws when the file is missing, which lands in the catch below and
				// yields -1.
				dhFile = new RandomAccessFile(hFile.getAbsolutePath(), "r");
				break;
			}
			case 2: {
				// Mode "rwd" creates the file if it does not exist.
				dhFile = new RandomAccessFile(hFile.getAbsolutePath(), "rwd");
				break;
			}
			case 4: {
				// recreate the file empty, then open it like case 8
				if (hFile.exists()) {
					hFile.delete();
				}

				try {
					hFile.createNewFile();
				} catch (Exception e) {
					return -1;
				} 
			}
			case 8: 
			{
				dhFile = new RandomAccessFile(hFile.getAbsolutePath(), "rwd");
				break;
			}
			}
		} catch (Exception e) 
		{
			mLog.e("[DrarorenFile.java]", "[fsOpen()][Exception:"+e.toString()+"] 1");
			return -1;
		}
		
		// file을 열면 그 file의 맨 처음으로 seek를 이동
		try {

			((RandomAccessFile)dhFile).seek(0);
		} catch (IOException e) {
			mLog.e("[DrarorenFile.java]", "[fsOpen()][Exception:"+e.toString()+"] 2");
			e.printStackTrace();
			return -1;
		}

		
		return dhFile;
	}
	/**
	 * Reads at most buf.remaining() bytes into buf from the file's current position and moves that
	 * position forward; len is only logged. The channel reports -1 at end of file, the same value
	 * returned for an exception.
	 */
	public int fsRead(Object fd, ByteBuffer buf, int len) {
		
		mLog.d("DrarorenFile.java", "fsRead([fd:"+fd+"], [buf:"+buf+"], [len:"+len+"]");
		
		int num = 0;
		
		if (fd == null)
		{
			return -2;
		}

		if (buf == null) 
		{
			return -1;
		}
		
		try {
			RandomAccessFile raf = (RandomAccessFile)fd;
			mLog.d("DrarorenFile.java", "raf="+raf);
			FileChannel ch = raf.getChannel();
			mLog.d("DrarorenFile.java", "ch="+ch);
			num = ch.read(buf);
			mLog.d("DrarorenFile.java", "readLength="+num);
		} catch (Exception e) {
			
			mLog.e("tagFILE", e.toString());
			num = -1;
		}
		
		return num;
	}
	/**
	 * Writes the bytes between buf's position and limit at the file's current position; len is
	 * only logged. Returns the count the channel wrote, or -1 on error.
	 */
	public int fsWrite(Object fd, ByteBuffer buf, int len) {
		
		mLog.d("DrarorenFile.java", "fsWrite([fd:"+fd+"], [buf:"+buf+"], [len:"+len+"]");
		int num = 0;
		
		if (fd == null) 
		{
			return -2;
		}

		if (buf == null) 
		{
			return -1;
		}
		
		try {
			num = ((RandomAccessFile) fd).getChannel().write(buf);
		} catch (Exception e) {
			mLog.e("tagFILE", e.toString());
			num = -1;
		}
		
		return num;
	}
	/**
	 * Returns 0 only when close succeeds; an exception from close leaves the -2 preset in nRet.
	 */
	public int fsClose(Object fd) 
	{
		mLog.d("DrarorenFile.java", "fsClose([fd:"+fd+"]");
		int nRet = -2;
		
		if( fd == null )
			return -2;
		
		if( fd.hashCode() < 0 ) 
			return -2;
		
		
		RandomAccessFile clsFile = (RandomAccessFile)fd;
		try 
		{
			clsFile.close();
			nRet = 0;
		} catch (Exception e) {}
		
		return nRet;
	}
	
	/**
	 * Moves the file pointer and returns the new offset cut to int. Mode 0 goes to pos, mode 1 to
	 * the current offset plus pos, and mode 2 to the file length itself with pos ignored. On a
	 * 100-byte file at offset 40, (10, 1) gives 50 and (10, 2) gives 100.
	 */
	public int fsSeek(Object fd, int pos, int where) 
	{
		int nPos = 0;
		if( fd == null ){
			return -2;
		}
		else
		{
			RandomAccessFile dhFile = (RandomAccessFile)fd;
			long newPos = 0;
			
			switch (where) {
				case 0: { // SEEK_SET
					newPos = pos;
					break;
				}
				case 1: { // SEEK_CUR
					try {
						newPos = dhFile.getFilePointer() + pos;
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
				case 2: { // SEEK_END
					try {
						newPos = dhFile.length();
					} catch (IOException e) {
						
						
						e.printStackTrace();
						
						mLog.e("tagFile", e.toString());
						
						return -1;
					}
					break;
				}
			}

			try {
				dhFile.seek(newPos);
			} catch (IOException e) {
				
				
				e.printStackTrace();
				
				mLog.e("tagFile", e.toString());
				
				return -1;
			}
			
			nPos = (int) newPos;
			
		}
		
		return nPos;
	}
	
	/**
	 * Returns -12 when nothing exists at the path and -1 when delete refuses; File.delete also
	 * removes a directory, but only an empty one.
	 */
	public int fsRemove(String name, int aMode) {
		int nRet = 0;
		
		File hFile = getFilePath(name, aMode);
		if( !hFile.exists() )
		{
			return -12;
		}
		
		try{
			nRet = hFile.delete() ? 0 : -1;
		} catch (Exception e) {
			mLog.e("tagFILE", e.toString());
			nRet = -1;
		} finally {
		}
		
		return nRet;
	}
	/**
	 * Both names resolve under the same aMode root, so a file can't be moved between the internal
	 * and external roots.
	 */
	public int fsRename(String oldname, String newname, int aMode) {
		int nRet = 0;
		
		File hOldFile = getFilePath(oldname, aMode);
		File hNewFile = getFilePath(newname, aMode);
		
		// 기존 이름이 존재하는 경우..
		if( !hOldFile.exists() )
		{
			return -12;
		}
		
		// 새로운 이름이 이미 존재하는 경우
		if( hNewFile.exists() )
		{
			return -5;
		}			
		
		try{
			nRet = hOldFile.renameTo(hNewFile) ? 0 : -1;
		} catch (Exception e) {
			mLog.e("tagFILE", e.toString());
			nRet = -1;
		} finally {
		}
		
		return nRet;
	}
	/**
	 * mkdir makes only the last folder, so this returns -1 when the parent is missing or the
	 * folder already exists.
	 */
	public int fsMkDir(String dirName, int aMode) {
		File hFile = getFilePath(dirName, aMode);
		
		// 실패 여부만 분류한다.
		if( !hFile.mkdir() )
			return -1;
		
		return 0;
	}
	/**
	 * Returns -12 when the path isn't a directory and -1 when the directory still has entries,
	 * since File.delete removes only empty directories.
	 */
	public int fsRmDir(String dirName, int aMode) {
		int nRet = 0;
		
		File hFile = getFilePath(dirName, aMode);
		
		if( !hFile.isDirectory() )
		{
			return -12;
		}
		
		try{
			nRet = hFile.delete() ? 0 : -1;
		} catch (Exception e) {
			mLog.e("tagFILE", e.toString());
			nRet = -1;
		} finally {
		}
		
		return nRet;
	}
	public int fsTotalSpace() {
		return 0;
	}
	
	public boolean fsIsDirectory()
	{
	    return m_bDirectory;
	}
	
	public int fsFileSize()
	{
	    return m_nFileSize;
	}
	
	/**
	 * Returns 0 for a directory, with size 0, or for an existing file, with its length cut to int.
	 * A missing path returns -1 after both fields are reset.
	 */
	public int fsFileAttri(String name, int aMode)
	{
	    try
	    {
			File hFile = getFilePath(name, aMode);		

	        m_bDirectory = false;
	        m_nFileSize = 0;
	        
	        if( hFile.isDirectory() )
	        {
	            m_bDirectory = true;
	            m_nFileSize = 0;
	            
	            mLog.v("FILE", name + " Size  [" + m_nFileSize + "]");
	            
	            return 0;
	        }
	        else
	        {
	            m_bDirectory = false;
	            
	            if( hFile.exists() )
	            {
	                m_nFileSize = (int)hFile.length();
	                
	                mLog.v("FILE", name + " Size  [" + m_nFileSize + "]");
	                
	                return 0;
	            }
	        }
	    }
	    catch(Exception ex)
	    {
	        mLog.e("fsFileAttri", ex.toString());
	        return -1;
	    }
	    return -1;
	}
	public int fsGetCounts(String dirName) {
		return	1;
	}
	public int fsIsExist(String name, int aMode) {
		File hFile = getFilePath(name, aMode);
		
		if( !hFile.exists() )
		{
			return -12;
		}
		return 0;
	}

	
	/**
	 * aMode 1 resolves under the internal root; any other value resolves under a fixed subfolder
	 * of the external root, built by joining strings onto the File's path.
	 */
	private File getFilePath( String aPath, int aMode )
	{
		File hFile = null;
		if( aMode == 1 )
			hFile = new File( mInternalFile, aPath );
		else
			hFile = new File( mExternalFile + "/entaz/Baseball2011/commonfiles/", aPath );
		
		return hFile;
	}
	
	/**
	 * Makes only the folder just above the last slash: for "a/b/c.dat" it calls fsMkDir on "a/b",
	 * which fails quietly if "a" does not exist yet. The result is not checked, so a folder that
	 * already exists does no harm.
	 */
	private void CreatePath( String a_strPath, int aMode ) {
    	// Directory 인 경우를 분석
    	if( a_strPath.indexOf( "/" ) != -1 )
    	{
    		int idx = a_strPath.lastIndexOf( "/" );
    		String dir = a_strPath.substring( 0, idx );
    		fsMkDir(dir, aMode);
    	}
		return;
	}
}
