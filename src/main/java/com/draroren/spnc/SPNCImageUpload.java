/*
 * Background task that turns one captured bitmap into two square PNGs (140 and 80 pixels) and
 * uploads both, for a profile number, in one EzHttpRequest call. onPreExecute runs on the UI
 * thread and builds the progress dialog and the request. The request's per-chunk callback goes
 * through publishProgress into onProgressUpdate, which moves the dialog bar. doInBackground scales
 * and uploads, and onPostExecute closes the dialog and tells the web page to refresh. The task
 * recycles the bitmap it was given once the upload ends.
 */
package com.draroren.spnc;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;

public class SPNCImageUpload extends AsyncTask<Object, Object, Object>
{
	/**
	 * The profile number is appended to this prefix as is, without encoding.
	 */
	private final String mUploadURL = "http://profileup.example/uploader.jsp?user_profile_no=";
	private String mUserProfileNo = null;
	private Bitmap mCapturedBitmap = null;
	private EzHttpRequest mRequest = null;
	private Context mCtx = null;
	ProgressDialog mProgress = null;

	/**
	 * Rejects a null bitmap up front, so the background step always has a source to scale.
	 */
	public SPNCImageUpload(Context Ctx, String userProfileNo, String[] userImageID, Bitmap bmp) throws Exception
	{
		mCtx = Ctx;
		mUserProfileNo = userProfileNo;
		mCapturedBitmap = bmp;
		
		if( mCapturedBitmap == null )
		{
			throw new Exception("Not Exist Bitmap Image");
		}
	}
	
	private void executeInBackground()
	{
		String szUrl = null;
		String szResponse = null;
		Bitmap bitmapSrc = mCapturedBitmap;
		Bitmap bitmapThumb = null;
		// Each entry is {width, height}, and its index matches sParamNames: 0 is "user_image" at
		// 140x140, 1 is "user_thumb_image" at 80x80. Only two names are filled in, so a new size
		// also needs a new name.
		int[][] arrImageSize = new int[][]{ {140,140}, { 80,80} };
		String[] sFileNames = new String[arrImageSize.length];
		String[] sParamNames = new String[sFileNames.length];
		sParamNames[0] = "user_image";
		sParamNames[1] = "user_thumb_image";
		byte[][] imageRawData = new byte[sFileNames.length][];
		
		if( mCapturedBitmap == null )
			return;
		
		for( int i = 0; i < arrImageSize.length; i++ ){
			int width = arrImageSize[i][0];
			int height = arrImageSize[i][1];

			// Passing true turns on filtering, which smooths the result when scaling.
			bitmapThumb = Bitmap.createScaledBitmap(bitmapSrc, width, height, true );
				
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument 90 has no effect on the output.
				bitmapThumb.compress(Bitmap.CompressFormat.PNG, 90, baos);
				imageRawData[i] = baos.toByteArray();
				baos.close();
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			// Scaling to the bitmap's own size hands back the source itself, which the next size still needs.
			if( bitmapThumb != bitmapSrc ){
				bitmapThumb.recycle();
			}
			// For profile number "123" the names are "123_140_140.png" and "123_80_80.png".
			sFileNames[i] = mUserProfileNo+"_"+width+"_"+height+".png";
		}
		
	    try {                                     
	    	szUrl = mUploadURL + mUserProfileNo;
			// mRequest was created in onPreExecute, which always runs before doInBackground.
			szResponse = mRequest.getWebResponseWithUpload( szUrl, imageRawData, sFileNames, sParamNames);
			if( szResponse.equalsIgnoreCase("false") ) {
				//TODO 서버 업로드 처리가 실패했을때 처리 알려줘야함.
			}
		} catch (Exception e) {
			e.printStackTrace();
			//TODO 서버에게 실패를 알려야함
		} finally{
			sFileNames = null;
			// The source is the activity's captured bitmap, so it must not be used once this point
			// is reached.
			if( bitmapSrc != null ){
				bitmapSrc.recycle();
			}
			if( bitmapThumb != null ){
				bitmapThumb.recycle();
			}
		}

		return;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		try {
			// Any exception is only printed, and the task result is always null.
			executeInBackground();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return null;
	}	
	
	@Override
	protected void onPostExecute(Object result) {
		// Runs on the UI thread after doInBackground, whether or not the upload succeeded.
		if( mProgress != null ){
			mProgress.dismiss();
		}
		// The upload is over and the server has answered, so the page shows the new image.
		SPNCWebActivity.getInstance().refreshProfile();
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		// The dialog's default maximum of 100 matches the percentages from EzHttpRequest.
		mProgress = new ProgressDialog(mCtx);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setTitle("이미지 업로드");
		mProgress.setMessage("진행중...");
		mProgress.setCancelable(false);
		mProgress.setProgress(0);
		mProgress.show();
		
		try {
			mRequest = new EzHttpRequest();
			mRequest.setOnProgressListener(new EzHttpRequest.OnProgressListener() {
				@Override
				public void onProgressListener(int nProgress) {
					// Called on the background thread from the upload loop; publishProgress passes
					// the value to onProgressUpdate on the UI thread.
					SPNCImageUpload.this.publishProgress(nProgress);
				}
			});
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if( mProgress != null ){
			// values[0] is the boxed int from publishProgress above.
			mProgress.setProgress((Integer)values[0]);
		}
		super.onProgressUpdate(values);
	}
	
	protected void finalize() throws Throwable {
		if( mCapturedBitmap != null ){
			// Recycling a bitmap that is already recycled has no further effect, so this is
			// harmless after the upload.
			mCapturedBitmap.recycle();
		}
		super.finalize();
	}
}
