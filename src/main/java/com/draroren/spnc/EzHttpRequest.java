/*
 * Sends a batch of in-memory files to one URL as a single multipart/form-data POST and returns the
 * server's reply body as trimmed text. Each file becomes one part, written in chunks, and the
 * listener set through setOnProgressListener is called after every chunk, so a caller sets it
 * before uploading. Connect timeouts and refused connections are rethrown to the caller. Any other
 * failure is printed and the method returns null.
 */
package com.draroren.spnc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;

public class EzHttpRequest {
	
	private boolean mRequestedStopImageUpload = false;

	/**
	 * Connect timeout in milliseconds (5000 = five seconds); it covers only opening the
	 * connection, since no read timeout is set.
	 */
	public static final int CONNECTION_TIME_OUT = 5000;
	/**
	 * Starting capacity of the response buffer below, 2048 bytes, which doubles whenever a read
	 * fills it.
	 */
	private static int BUFFERSIZE = 1024*2;
	private static byte[] mBuffer = new byte[BUFFERSIZE];
	private final static String TWOHYPENS = "--";  
    private final static String LINEEND = "\r\n";   
    /**
     * The same string goes into the Content-Type header, before each part with "--" in front, and
     * after the last part with "--" on both sides. The file bytes must not contain it.
     */
    private final static String BOUNDARY = "*****"; //구분자. 별로 중요하지 않음
    
	private OnProgressListener mOnProgressListener = null;
	
	/**
	 * Receives the percentage (0 to 100) of the file currently being written, not of the whole
	 * batch, so it restarts for each file.
	 */
	public interface OnProgressListener {
		  public void onProgressListener ( int nProgress );
	}
	
	public void setOnProgressListener(OnProgressListener listener ) {
		mOnProgressListener = listener;
	}
	
	public void requestStopImageUpload(boolean isStop) {
		mRequestedStopImageUpload = isStop;
	}
	

	/**
	 * The three arrays are parallel: index i of imageRawData, saveFileName and paramName describes
	 * one part. The two name arrays need at least as many entries as imageRawData. An empty
	 * imageRawData sends only the closing boundary.
	 */
	public String getWebResponseWithUpload(String szUrl, byte[][] imageRawData, String[] saveFileName, String[] paramName ) throws SocketTimeoutException, ConnectException {
		String szResponse = null;
		HttpURLConnection connection = null;
		DataOutputStream dos = null;        
	    DataInputStream dis = null;  
		try 
		{
			// Internet 연결
		    URL url_web = new URL(szUrl);
		    connection = (HttpURLConnection)url_web.openConnection();
		    connection.setConnectTimeout(CONNECTION_TIME_OUT);
		    connection.setDoInput(true);         
		    connection.setDoOutput(true);       
		    connection.setUseCaches(false);   
		   
		    //데이터를 쓸수 있는 스트림을 오픈한다. 즉,서버에 던져준다.
		    //Header 부분을 설정합니다.
		    connection.setRequestMethod("POST"); 
		    connection.setRequestProperty("Connection", "Keep-Alive");   
		    // The boundary declared here must match the one written between the parts below, or
		    // the server cannot split the body.
		    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);   
	
		    // Opening the output stream connects, so every header and the request method must
		    // already be set at this point.
		    dos = new DataOutputStream(connection.getOutputStream());   
	
		    for( int i = 0; i < imageRawData.length; i++ )
		    {
			    dos.writeBytes(TWOHYPENS + BOUNDARY + LINEEND);  
			    dos.writeBytes("Content-Disposition: form-data; name=\"" + paramName[i] + "\";filename=\"" + saveFileName[i] + "\"" + LINEEND);   
			  	// An empty line ends the part's headers; the file bytes follow directly after it.
			  	dos.writeBytes(LINEEND);   
				
				// 등록할 파일 첨부
			    int bytesAvailable = imageRawData[i].length;
			    int byteWrited = 0;
			    int currentWrite = 0;
			    while ( byteWrited < bytesAvailable ) 
			    {
			        // Writes at most 1024 bytes per step so progress fires per chunk; for a
			        // 3000-byte file the steps end at 1024, 2048 and 3000, reporting 34, 68 and
			        // 100. A zero-length file writes nothing and reports nothing.
			        currentWrite = Math.min( 1024, bytesAvailable - byteWrited );
			        dos.write(imageRawData[i], byteWrited, currentWrite);   
			        byteWrited += currentWrite;
					
				    //프로그레스 상태 변경 콜백
					int nProgress = (int) (byteWrited / (float) bytesAvailable * 100);
					mOnProgressListener.onProgressListener(nProgress);
			    }
	
			    // Ends this part's body before the next boundary or the closing boundary.
			    dos.writeBytes(LINEEND);     
		    }
		    
		    // 서버로부터 받은 메세지를 읽는다.
		    dos.writeBytes(TWOHYPENS + BOUNDARY + TWOHYPENS + LINEEND);   	  
		    // The closing boundary has just been written. getInputStream sends the request and
		    // waits for the reply; for an error status it throws an IOException, which ends in the
		    // generic catch.
		    dis = new DataInputStream(connection.getInputStream());   
	
		    int index = 0;
		    byte[] response_chars = new byte[BUFFERSIZE];
		    
		    //메세지를 정상적으로 다 읽었을때 루프를 빠져 나간다.
		    while(true)
		    {
			    // Doubles the buffer once it is full, e.g. 2048 to 4096 to 8192, so each read
			    // always has room left.
			    if( index == response_chars.length )
			    	response_chars = Arrays.copyOf(response_chars, index * 2);
			    int n = dis.read(response_chars, index, response_chars.length - index );
			    
			    // At end of stream read returns -1, which ends the loop; every read gets a nonzero
			    // length, because the buffer grows first.
			    if( n <= 0 )
			    	break;
			    
			    index += n;
		    }
		    
		    //서버로 부터 받은 메세지를 출력한다.
		    szResponse = new String(response_chars, 0, index);
		    szResponse = szResponse.trim();
		} 
		catch (SocketTimeoutException e) {
			// Timeouts and refused connections reach the caller after the finally block has run.
			throw e;
		}
		catch ( ConnectException e ) {
			throw e;
		}
		catch ( Exception e )
		{
			// Any other failure, including a bad URL or an HTTP error status, is only printed, and
			// szResponse stays null.
			e.printStackTrace();
		} finally {
			// Errors during cleanup are printed rather than thrown, so they never replace the
			// result or a rethrown exception.
			try {
		        if( connection != null ){
		        	connection.disconnect();   
		        }
		        if( dis != null ){
		        	dis.close();	
		        }
		        if(dos != null) {
				    dos.flush();   
				    dos.close();   
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    
		// Null whenever a non-rethrown exception occurred before the reply was read.
		return szResponse;
	}

}
