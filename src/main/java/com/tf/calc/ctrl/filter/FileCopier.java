package com.tf.calc.ctrl.filter;

import com.tf.io.XFUtil;
import com.tf.io.XFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The file Copier.
 *
 */
public class FileCopier
{
	/**
	 * @param srcPath the path of source file
	 * @param dstPath the path of destination file
	 * @throws IOException if an exception occurs
	 */
	public static final void copyFile(File srcPath, XFile dstPath) throws IOException
	{
		BufferedInputStream	in	= null;
		BufferedOutputStream out = null;
		
		try {
			// Copies in 4096-byte chunks. Each write passes only the count actually read, and read
			// returns -1 only at end of input.
			byte buf[] = new byte[4096];
			int readByte;
			
			in = new BufferedInputStream(new FileInputStream(srcPath));
			// The input stream is opened before the output, so a missing source file fails before
			// the destination stream is created.
			out = new BufferedOutputStream(XFUtil.getOutputStream(dstPath));
			
			while((readByte = in.read(buf)) != -1){
				out.write(buf, 0, readByte);
			}
			
			out.flush();
        } finally {
			if(in != null){
				in.close();
			}
			
			if(out != null){
				out.close();
			}
        }
	}
}
