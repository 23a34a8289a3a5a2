/*
 * Native code feeds a download into an instance of this class in several steps. First the start is
 * reported to the user. Then each data chunk is appended to a temporary file. At the end the file
 * gets its final name and the code tries to open it. The URL and MIME type used for naming and
 * opening come from the native methods gu and gmt. The final name is derived from the URL, then
 * passed to LemonUtilities.checkSaveToFile. A viewer is started only when some activity resolves
 * an ACTION_VIEW intent for that file and type.
 */
package com.fenvoro.lemon_java;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.DialogBuilder;
import unnamed.StringRes;

/**
 * Receives a download stream from native code into a temporary file, then moves it into Downloads
 * and tries to open it. If the constructor cannot open the stream, or a write fails, outputStream
 * is null and every later callback checks for that.
 */
public class ExternalObject
{
    private int mNativeClass;
    /**
     * Target of every chunk write. It stays null when storage is not mounted, and its file is
     * deleted after a write failure.
     */
    private File tempFile = null;
    private FileOutputStream outputStream = null;

    public ExternalObject() {
        // When storage is not mounted, both fields stay null. didSetParentFrameNativeCallback then
        // shows the error dialog, and the other callbacks do nothing.
        if (!Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() )) { // check sdcard
            return;
        }
        
        // The temporary file is created in the Downloads folder, the same folder that receives the
        // final file.
        String dir = Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_DOWNLOADS+"/";
        String fileName = "puffinTmpFile";
        try{
            File file = new File(dir);
            // mkdir creates only the last directory level. If the folder still cannot be used,
            // FileOutputStream below throws and the catch leaves outputStream null.
            if (!file.exists())
                file.mkdir();

            tempFile = new File(dir, fileName);
            // Tries "puffinTmpFile", then "puffinTmpFile_1", "puffinTmpFile_2" and so on until a
            // name does not exist. A leftover file is therefore not overwritten.
            int i = 1;
            while (tempFile.exists()) {
                tempFile = new File(dir, fileName + "_" + i);
                i = i + 1;
            }
            
            outputStream = new FileOutputStream(tempFile);
            
        } catch( Exception e ){
            // Any failure in the block above leaves outputStream null, which every callback treats
            // as a failed start.
            Log.e( "lemon_java", "new File Exception dir="+dir+" fileName="+fileName+" mFile.path="+tempFile.getAbsolutePath() );
            e.printStackTrace();
        }
    }

    public static ExternalObject createNativeCallback(){
        return new ExternalObject();
    }
    
    /**
     * Shows a toast when the temporary file opened. Otherwise it shows a dialog whose title tells
     * shared storage apart from any other storage state.
     */
    void didSetParentFrameNativeCallback(Context context) {
        if( outputStream==null ){
            String url = getUrl();
            String message = context.getString(StringRes.cannot_start_downloading) + ( url==null ? "" : " "+ url.substring(url.lastIndexOf("/")+1) );
            String title = Environment.MEDIA_SHARED.equals( Environment.getExternalStorageState() )? context.getString(StringRes.sd_card_busy) : context.getString(StringRes.no_sd_card);
            new DialogBuilder(context).setTitle( title ).setMessage( message ).setPositiveButton( StringRes.alert_dialog_ok, null).show();
            return;
        }
        Toast.makeText(context, StringRes.start_downloading, Toast.LENGTH_LONG ).show();
    }

    /**
     * Chunks are appended in call order. After one failed write the stream is null, so later
     * chunks are dropped and completion returns at once.
     */
    void didReceiveDataNativeCallback(byte[] data) {
        try{
            if( outputStream!=null ) {
                outputStream.write(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
            try{
                // A close failure is ignored because the partial file is deleted anyway.
                outputStream.close();
            } catch (IOException ignored){
            }
            outputStream = null;
            tempFile.delete();
        }
    }

    void didCompleteDataNativeCallback(Context context) {
        if( outputStream==null ){
            return;
        }
        try{
            // A close failure is only printed; naming and moving still go ahead.
            outputStream.close();
        } catch (IOException e){
            e.printStackTrace();
        }

        String mimetype = getMimeType();
        
        String fileName;
        String url = getUrl();
        if( url!=null && url.length()!=0 ){
          Uri uri = Uri.parse( url );
          fileName = uri.getLastPathSegment();
          if( fileName==null || fileName.length()==0 ){
            fileName = uri.getHost() +"."+ MimeTypeMap.getSingleton().getExtensionFromMimeType( mimetype );
          }
        }else{
          fileName = "download."+ MimeTypeMap.getSingleton().getExtensionFromMimeType( mimetype );
        }
        
        // A null result skips moving and opening, so the temporary file stays under its temporary
        // name.
        String saveToFileName = LemonUtilities.checkSaveToFile( context, fileName );
        if( saveToFileName!=null ){
            File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File toFile = new File( downloadFolder, saveToFileName );
            tempFile.renameTo( toFile );
            
            String message = context.getString(StringRes.cannot_open_file) +" "+ saveToFileName;
            boolean openable = true;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(toFile), mimetype);
            // A null resolveActivity means no installed app handles this URI and MIME type, so a
            // dialog replaces the launch.
            if ( context.getPackageManager().resolveActivity( intent, 0) == null ){
              openable = false;
              Log.e( "lemon_java", "ask user to download pdf viewer" );
              new DialogBuilder(context).setTitle( context.getString(StringRes.application_not_available) ).setMessage( message ).setPositiveButton( StringRes.alert_dialog_ok, null).show();    
            }
            if( openable ){
              try {
                context.startActivity(intent);
              } catch (ActivityNotFoundException e){
              }
            }
        }
    }

    
    public String getUrl() {
        return gu();
    }
    public String getMimeType(){
        return gmt();
    }
    public native String gmt();
    public native String gu();
}
