/*
 * Copies an asset into the SD card path held by S.sdCardService, in 10 KB chunks; downLoad2SD and
 * upLoad4SD have empty bodies.
 */
package fay.frame.service;

import fay.frame.debug.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileService {

	public void copyAsset2SD(String exportFileName,String importName){
        
        InputStream is = IOService.ass_load_inputstream(exportFileName);
        // Plain concatenation, so the path must end with a separator or importName must start with
        // one; for example, a path /sdcard/ and a.db give /sdcard/a.db.
        String filePath = S.sdCardService.sdCardPath+importName;
        FileOutputStream fos  = null;
        try {
            fos = new FileOutputStream(new File(filePath));
            byte[] buffer = new byte[10*1024];
            while(true){
                int len = is.read(buffer);
                // read returns -1 at end of stream, which ends the loop; any failure is logged,
                // and both streams are still closed in finally.
                if(len<=0){
                    break;
                }
                fos.write(buffer, 0, len);
            }
            fos.flush();
        } catch(Exception e){
        	Debug.out(e);
        }finally{
            if(fos!=null){
                try {
                    fos.close();
                } catch (IOException e) {
                	Debug.out(e);
                }
            }
            if(is!=null){
                try {
                    is.close();
                } catch (IOException e) {
                	Debug.out(e);
                }
            }
        }
	}
	
	public void downLoad2SD(){
		
	}
	
	public void upLoad4SD(){
		
	}
	
}
